/*
 * Screen where a user sends a diamond red packet to a chat group and pays for it through Alipay or
 * WeChat. On creation it reads the group from the intent, registers the WeChat API and a broadcast
 * receiver, wires the views and loads the list of purchasable packages. The user enters a packet
 * count, picks a package from a dialog and a payment method, and the send button requests an order
 * from the server. Server replies arrive through despatch and are replayed on the UI thread by the
 * handler. The handler then starts the Alipay screen or hands the WeChat order to the WeChat app.
 * A success broadcast or the Alipay result closes the screen.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChatGroupInfo;
import com.cn.nortenex.andengine.model.PayInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import os.android.alipay.Alipay;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.ChooseCountDialog;
import os.xiehou360.im.mei.widget.CommDialog;

//支付相关
public class BriberyMoneySendActivity extends BaseActivity implements
        HttpMsg, View.OnClickListener, IBroadcastReceiveListener{
    /**
     * Message codes, matched in the handler's switch; the first three also go to the server
     * operations as the command id echoed back through despatch, while the last two are only
     * posted locally.
     */
    private static final int RESPONSE_PAY_LIST = 6005;
    private static final int RESPONSE_WECHAT_PAY_ORDER = 6006;
    private static final int RESPONSE_ALI_PAY_ORDER = 6025;
    private static final int RESPONSE_WECHAT_PAY = 10110;
    private static final int RESPONSE_TOAST = 100000;

    private EditText bribery_money_count_et;
    private TextView diamond_count_tv;
    private LinearLayout diamond_count_ll;
    private ImageView wechat_pay_img,alipay_pay_img;
    /**
     * Packages returned by the server; starts empty, so tapping the diamond row fetches the list
     * before any dialog can open.
     */
    private List<PayInfo> payInfos = new ArrayList<PayInfo>();
    private LinearLayout wechat_pay_ll,alipay_ll,parent_ll;
    private Button btn_send;
    private ChooseCountDialog chooseCountDialog;
    /**
     * Decides which order request the send button makes: 0 builds an Alipay order, 1 a WeChat
     * order; defaults to Alipay to match the tick first shown on the Alipay row.
     */
    private int payMode=0;/* 0:支付宝,1:微信 */
    private TextView money_tv,tip_tv;
    /**
     * Package picked in the dialog; stays null until a pick, and the send button does nothing
     * while it is null.
     */
    private PayInfo payInfo;
    private ChatGroupInfo chatGroupInfo;
    private CommDialog commDialog;
    private TextView member_count_tv;
    private EditText bless_tv;// 祝福语

    /**
     * WeChat API handle created in onCreate and used both for the supported-version check and for
     * sending the pay request.
     */
    private IWXAPI api;

    /**
     * Listens for the WeChat success broadcast; kept as a field so onDestroy can unregister it.
     */
    private BaseReceiver baseReceiver;

    /**
     * Unregisters the receiver so the destroyed activity is no longer called back; the null check
     * covers a create that failed before registration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(baseReceiver!=null)
            unregisterReceiver(baseReceiver);
    }

    /**
     * Order matters here: findWidget must run before initWidget, which uses the views, and
     * initHandler must run before getPayList, since the reply is posted through the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatgroup_sendbrberymoney);
        // The caller must put a ChatGroupInfo under this key; initWidget and both order requests
        // read it without a null check.
        chatGroupInfo = (ChatGroupInfo) getIntent().getExtras().get("chatGroupInfo");

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Only this action reaches onReceive, where it closes the screen after a WeChat payment
        // succeeds.
        String[] fiter = new String[]{"com.xiehou.buyprop.wechat_success"};
        baseReceiver = new BaseReceiver(this,this);
        baseReceiver.register(fiter);

        findWidget();
        initWidget();
        initHandler();
        // The first fetch sends no dialog flag of its own; if the reply's flag is zero the list is
        // only stored for a later tap on the diamond row.
        getPayList(0);
    }

    /**
     * Binds the layout's views to fields; the title views come from the inherited findTitleView
     * call.
     */
    private void findWidget() {
        findTitleView();
        bribery_money_count_et = (EditText) findViewById(R.id.bribery_money_count_et);
        diamond_count_tv = (TextView) findViewById(R.id.diamond_count_tv);
        diamond_count_ll = (LinearLayout) findViewById(R.id.diamond_count_ll);
        member_count_tv = (TextView) findViewById(R.id.member_count_tv);
        bless_tv = (EditText) findViewById(R.id.bless_tv);
        wechat_pay_ll = (LinearLayout) findViewById(R.id.wechat_pay_ll);
        wechat_pay_img = (ImageView) findViewById(R.id.wechat_pay_img);
        alipay_ll = (LinearLayout) findViewById(R.id.alipay_ll);
        alipay_pay_img = (ImageView) findViewById(R.id.alipay_pay_img);
        money_tv = (TextView) findViewById(R.id.money_tv);
        btn_send = (Button) findViewById(R.id.btn_send);
        tip_tv = (TextView) findViewById(R.id.tip_tv);
        parent_ll = (LinearLayout) findViewById(R.id.parent_ll);
    }

    /**
     * Sets the title bar, the initial price text and all click listeners, and attaches the count
     * validator that keeps the send button in step with the input.
     */
    private void initWidget() {

        title_left_tv.setText(R.string.back);
        title_right_tv.setVisibility(View.GONE);
        title_left_tv.setOnClickListener(this);
        title_tv.setText("发红包");
        money_tv.setText("￥0");
        // Recomputes the tip and the send button after every edit of the packet count.
        bribery_money_count_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input hides the tip but keeps sending disabled; non-numeric input shows
                // the tip.
                if (Commtool.stringValid(bribery_money_count_et.getText()
                        .toString().trim())) {

                    if (Commtool.isNumeric(bribery_money_count_et.getText()
                            .toString().trim())) {
                        int entry = Integer
                                .valueOf(bribery_money_count_et.getText()
                                        .toString().trim());
                        // Valid counts are 1 to 100 inclusive: 100 passes, while 0 or 101 show the
                        // tip and disable sending.
                        if (entry <= 0 || entry >= 101) {
                            tip_tv.setVisibility(View.VISIBLE);
                            btn_send.setEnabled(false);
                        } else {
                            tip_tv.setVisibility(View.GONE);
                            // A valid count enables sending only once the diamond text is numeric,
                            // which the dialog's click listener ensures by writing the chosen
                            // package's diamonds there.
                            btn_send.setEnabled(Commtool.isNumeric(diamond_count_tv.getText().toString().trim()));
                        }

                    } else {
                        tip_tv.setVisibility(View.VISIBLE);
                        btn_send.setEnabled(false);
                    }
                } else {
                    tip_tv.setVisibility(View.GONE);
                    btn_send.setEnabled(false);
                }

            }
        });
        diamond_count_ll.setOnClickListener(this);
        wechat_pay_ll.setOnClickListener(this);
        alipay_ll.setOnClickListener(this);
        // Shows the group's member count so the user can size the packet count against it.
        member_count_tv.setText("本群共"+chatGroupInfo.getChatGroupMemberCount()+"人");
        btn_send.setOnClickListener(this);
        parent_ll.setOnClickListener(this);
        // Puts the cursor in the count field on entry.
        bribery_money_count_et.setFocusable(true);
        bribery_money_count_et.setFocusableInTouchMode(true);
        bribery_money_count_et.requestFocus();
    }

    /**
     * Created in initHandler on the UI thread, so messages posted from despatch or handleErrorInfo
     * run there.
     */
    private Handler handler;

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Drops replies that arrive while the activity is closing, so no dialog or screen
                // is started on a dying activity.
                if (isFinishing()) {
                    return;
                }
                // Clears the loading state on every message, including the delayed WeChat pay
                // message posted below.
                setUnloading();
                switch (msg.what) {
                    case RESPONSE_WECHAT_PAY_ORDER:
                        String info = (String) msg.obj;
                        // The WeChat app's supported API level is compared with a fixed minimum to
                        // decide whether to open WeChat before paying.
                        boolean isPaySupported = api
                                .getWXAppSupportAPI() >= 570425345;
                        if(!isPaySupported){
                            // When the level is too low, WeChat is launched first and the pay
                            // request follows 200 ms later; if it cannot be launched the order is
                            // dropped.
                            if(Commtool.openGame(BriberyMoneySendActivity.this, "com.tencent.mm")){
                                Message message = handler.obtainMessage();
                                message.obj = info;
                                message.what = RESPONSE_WECHAT_PAY; //打开微信后延迟发起支付
                                handler.sendMessageDelayed(message, 200);
                            }
                        }else{
                            // With a supported version the pay request is sent after a 10 ms delay
                            // through the same RESPONSE_WECHAT_PAY path.
                            Message message = handler.obtainMessage();
                            message.obj = info;
                            message.what = RESPONSE_WECHAT_PAY;
                            handler.sendMessageDelayed(message, 10);
                        }
                        break;
                    case RESPONSE_WECHAT_PAY:
                        String wechatInfo = (String) msg.obj;
                        paraseWechatInfo(wechatInfo);
                        break;
                    case RESPONSE_PAY_LIST:
                        // Replaces the stored package list; a positive flag from the server reply
                        // opens the picker straight away.
                        payInfos = (List<PayInfo>) msg.obj;
                        if(msg.arg1>0){
                            showDialog();
                        }
                        break;
                    case RESPONSE_ALI_PAY_ORDER:
                        // A non-null order string goes to the Alipay screen, which reports back
                        // through onActivityResult.
                        if (msg.obj != null) {
                            Intent intent = new Intent(BriberyMoneySendActivity.this, Alipay.class);
                            intent.putExtra("info", String.valueOf(msg.obj));
                            intent.putExtra("buyProp",true);
                            startActivityForResult(intent, 1325);
                        }
                        break;
                    case RESPONSE_TOAST:
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * WeChat order fields copied out of the server reply by paraseWechatInfo and read by
     * sendPayReq, so the parse must run first.
     */
    private String entity;
    private String partnerId;
    private String sign;
    private String nonceStr;
    private String timeStamp;
    private String prepayId;
    /**
     * Parses the server's WeChat order JSON into the fields above and then sends the pay request.
     */
    private void paraseWechatInfo(String info) {

        try {
            JSONObject payObject  = new JSONObject(info);
            // The package value is optional and becomes an empty string when absent; every other
            // key is required, and a missing one throws JSONException, which is caught and
            // printed, so no request is sent.
            entity = payObject.optString("package");
            partnerId =payObject.getString("partnerId");
            sign =payObject.getString("sign");
            nonceStr = payObject.getString("nonceStr");
            timeStamp = payObject.getString("timeStamp");
            prepayId = payObject.getString("prepayId");

            sendPayReq();

        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a WeChat PayReq from the parsed fields and hands it to the WeChat app through the
     * registered API.
     */
    private void sendPayReq() {

        PayReq req = new PayReq();
        req.appId			= "YOUR_WECHAT_APP_ID";
        req.partnerId		= partnerId;
        req.prepayId		= prepayId;
        req.nonceStr		= nonceStr;
        req.timeStamp		= timeStamp;
        req.packageValue	= entity;
        req.sign			= sign;
        api.sendReq(req);
    }


    /**
     * Closes the soft keyboard before finishing so it does not stay open over the previous screen.
     */
    private void backAction() {
        // 隐藏软键盘
        Commtool.closeKeybord(BriberyMoneySendActivity.this,bribery_money_count_et);
        finish();
    }

    // 获取支付列表
    private void getPayList(int isShowLoading) {
        // Skipped while a load is in progress; setLoading here and setUnloading in the handler
        // bracket each request, so only one runs at a time.
        if (!loading) {
            setLoading(R.string.loading_data, null);
            ChatGroupOperation operation = new ChatGroupOperation(
                    BriberyMoneySendActivity.this,
                    this,
                    "https://api.example/call.do?cmd=mobileTrade.redPackageList",
                    RESPONSE_PAY_LIST);
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("uid", getMyUid());
            parameters.put("loginKey", getLoginKey());
            operation.requestActions(parameters, 0, null);
        }
    }

    /**
     * Creates the picker once and reuses it, refreshing its list from payInfos each time it opens.
     */
    private void showDialog() {
        if(chooseCountDialog==null){
            chooseCountDialog = new ChooseCountDialog(this);
            chooseCountDialog.setOnitemClick(onItemClickListener);
        }
        chooseCountDialog.showDialogList(payInfos);
    }


    /**
     * Applies a package choice: stores it, shows its diamonds and price, and re-runs the count
     * checks because the diamond text just changed.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The row id is used as the index into payInfos, so the dialog's adapter must report
            // ids that match list positions.
            if (id >= 0) {
                chooseCountDialog.dismiss();
                payInfo = payInfos.get((int) id);
                diamond_count_tv.setText(payInfo.getDiamond() + "");
                money_tv.setText("￥"+payInfo.getPrice());

                // Same count rules as the text watcher, but the tip's visibility is left as it is.
                if (Commtool.stringValid(bribery_money_count_et.getText()
                        .toString().trim())) {

                    if (Commtool.isNumeric(bribery_money_count_et.getText()
                            .toString().trim())) {
                        int entry = Integer
                                .valueOf(bribery_money_count_et.getText()
                                        .toString().trim());
                        if (entry <= 0 || entry >= 101) {
                            btn_send.setEnabled(false);
                        } else {
                            btn_send.setEnabled(Commtool.isNumeric(diamond_count_tv.getText().toString().trim()));
                        }

                    } else {
                        btn_send.setEnabled(false);
                    }
                } else {
                    btn_send.setEnabled(false);
                }

            }

        }

    };

    // 获取订单
    private void getWechatPayOrder() {
        // Requests a WeChat order for the chosen package; the reply comes back as
        // RESPONSE_WECHAT_PAY_ORDER.
        if (!loading) {
            setLoading(R.string.loading_data, null);
            ChatGroupOperation chatGroupOperation = new ChatGroupOperation(
                    this, this, "https://api.example/call.do?cmd=mobileTrade.redPackageCharge",
                    RESPONSE_WECHAT_PAY_ORDER);
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            // A blank blessing falls back to a default greeting, while a non-blank one is sent
            // untrimmed.
            String bodyString = bless_tv.getText().toString().trim().equals("") ? "恭喜发财，大吉大利！" : bless_tv.getText().toString();
            String chargeType = "ZWEIXING";
            parameters.put("body", bodyString);
            parameters.put("chargeType", chargeType);
            parameters.put("uid", getMyUid());
            parameters.put("loginKey", getLoginKey());
            parameters.put("code",payInfo.getCode());
            // The count is parsed again here; onClick has already checked it is numeric and no
            // larger than the diamond count.
            parameters.put("userNum", Integer.valueOf(bribery_money_count_et.getText().toString().trim()));
            parameters.put("groupId", chatGroupInfo.getChatGroupId());
            chatGroupOperation.requestActions(parameters, 0, null);
        }
    }

    /**
     * Same request as the WeChat order except for the charge type and reply code, which routes the
     * reply to the Alipay branch of the handler.
     */
    private void getAliPayOrder() {
        if (!loading) {
            setLoading(R.string.loading_data, null);
            ChatGroupOperation chatGroupOperation = new ChatGroupOperation(
                    this, this, "https://api.example/call.do?cmd=mobileTrade.redPackageCharge",
                    RESPONSE_ALI_PAY_ORDER);
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            String bodyString = bless_tv.getText().toString().trim().equals("") ? "恭喜发财，大吉大利！" : bless_tv.getText().toString();
            String chargeType = "ALIPAY";
            parameters.put("body", bodyString);
            parameters.put("chargeType", chargeType);
            parameters.put("uid", getMyUid());
            parameters.put("loginKey", getLoginKey());
            parameters.put("code",payInfo.getCode());
            parameters.put("userNum", Integer.valueOf(bribery_money_count_et.getText().toString().trim()));
            parameters.put("groupId", chatGroupInfo.getChatGroupId());
            chatGroupOperation.requestActions(parameters, 0, null);
        }

    }

    /**
     * Back key presses close the keyboard and finish the screen.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backAction();
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Routes taps on the title back button, send button, background, diamond row and the two
     * payment rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:
                backAction();
                break;
            case R.id.btn_send:
                // Sending needs a chosen package and numeric count and diamond texts; otherwise
                // the tap does nothing.
                if (payInfo!=null&&Commtool.isNumeric(bribery_money_count_et.getText().toString().trim())&&Commtool.isNumeric(diamond_count_tv.getText().toString().trim())){
                    int redbagCount = Integer.valueOf(bribery_money_count_et.getText().toString().trim());
                    int diamondCount = Integer.valueOf(diamond_count_tv.getText().toString().trim());
                    // Each packet needs at least one diamond: 10 packets with 5 diamonds shows the
                    // dialog, while 10 with 10 goes on to order.
                    if (redbagCount > diamondCount) {// 每个红包至少需要1钻石
                        String okTip = "单个红包钻石数不可低于1钻石，请重新填写钻石数";
                        String spText = "确定";
                        if (commDialog == null) {
                            commDialog = new CommDialog(this);
                        }
                        commDialog.showOneButtonDialog(okTip, spText, null, null);
                    } else {
                        if (payMode == 0) {
                            getAliPayOrder();
                        } else {
                            getWechatPayOrder();
                        }
                    }
                }

                break;

            case R.id.parent_ll:
                // 隐藏软键盘
                Commtool.closeKeybord(BriberyMoneySendActivity.this,bribery_money_count_et);
                break;
            case R.id.diamond_count_ll:
                // With no packages loaded yet the list is fetched first; otherwise the picker
                // opens at once.
                if (payInfos.size() < 1) {
                    getPayList(1);
                } else{
                    showDialog();
                }
                break;
            case R.id.alipay_ll:
                // Switching method only updates payMode and the two tick images; the order is
                // built from payMode when send is tapped.
                payMode = 0;
                alipay_pay_img.setImageResource(R.drawable.icon_tick_circle_red);
                wechat_pay_img.setImageResource(R.drawable.icon_tick_circle_un);

                break;
            case R.id.wechat_pay_ll:
                payMode = 1;
                alipay_pay_img.setImageResource(R.drawable.icon_tick_circle_un);
                wechat_pay_img.setImageResource(R.drawable.icon_tick_circle_red);
                break;
            default:
                break;
        }
    }

    /**
     * Network callback for all server operations; it repackages the command as what, the flag as
     * arg1 and the reply as obj, and posts them to the UI-thread handler.
     */
    @Override
    public void despatch(Object response, Object extra1, Object extra2, int cmd,
                         int flag, int extra3) {
        Message msg = new Message();
        msg.what = cmd;
        msg.arg1 = flag;
        msg.obj = response;
        handler.sendMessage(msg);
    }

    /**
     * Server errors are shown as a toast on the UI thread; the toast message also clears the
     * loading state through the handler.
     */
    @Override
    public void handleErrorInfo(String str, int cmd, int code) {
        Message msg = new Message();
        msg.what = RESPONSE_TOAST;
        msg.obj = str;
        handler.sendMessage(msg);
    }

    /**
     * Closes the screen when the WeChat success broadcast registered in onCreate arrives.
     */
    @Override
    public void onReceive(Intent intent) {
        if("com.xiehou.buyprop.wechat_success".equals(intent.getAction())){
            finish();
        }
    }

    /**
     * Finishes only when the returned result code is 1325.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1325){
            finish();
        }
    }

}
