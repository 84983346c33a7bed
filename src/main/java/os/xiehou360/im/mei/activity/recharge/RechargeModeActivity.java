/*
 * Lets the user pick a way to pay for a diamond package passed in as a PayInfo extra, and shows
 * the package name, bonus, price and image. Each payment button asks RechargeOperation for an
 * order under a numeric code, while the loading flag blocks repeat taps. Results come back through
 * despatch or handleErrorInfo, which post a Message whose what is that code. The main-thread
 * Handler then clears the loading state and opens the Alipay screen, starts UnionPay, sends a
 * WeChat PayReq or loads an H5 pay page in the WebView.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RechargeOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.PayInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

import os.android.alipay.Alipay;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * @ClassName: RechargeModeActivity
 * @Description: 选择充值方式
 */
public class RechargeModeActivity extends BaseActivity implements View.OnClickListener, HttpMsg {


    /**
     * WeChat SDK entry point, created and registered in onCreate; used to check whether the client
     * is installed and to send PayReq.
     */
    private IWXAPI api;

    private ImageLoader imageLoader;

    /**
     * Created in onCreate on the main thread, so it runs message handling on the main looper
     * whatever thread despatch is called from.
     */
    private Handler handler;
    private TextView recharge__name_tv, recharge_detail_tv, price_tv;
    private LinearLayout recharge_mode_alipay, recharge_mode_unionpay, recharge_mode_wechat, recharge_mode_card;
    private ImageView head_img;
    private PayInfo payInfo;
    /**
     * Holds the "package" value from the WeChat order; it and the fields below keep the parsed
     * parameters from paraseWechatInfo until sendPayReq reads them.
     */
    private String entity;
    private String partnerId;
    private String sign;
    private String nonceStr;
    private String appId;
    private String timeStamp;
    private String prepayId;
    /**
     * Shows the H5 WeChat payment page; it stays hidden until a 1920 result arrives and hides
     * again on any touch.
     */
    private WebView wv_h5_pay;


    @Override
    protected void onDestroy() {
        // Drops queued order results so no message touches the views or starts a payment screen
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_mode);
        // payInfo must be set before initWidget, which reads its diamond count, bonus, price,
        // image and code.
        payInfo = (PayInfo) getIntent().getExtras().get("payInfo");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        // The handler has to exist before any click can start a request whose result is posted to
        // it.
        initHandler();
        initWidget();
    }

    /**
     * @Title: initWidget
     * @Description: 初始化控件
     * @return: void
     */
    private void initWidget() {
        findTitleView();
        wv_h5_pay = (WebView) findViewById(R.id.wv_h5_pay);
        recharge__name_tv = (TextView) findViewById(R.id.recharge__name_tv);
        recharge_detail_tv = (TextView) findViewById(R.id.recharge_detail_tv);
        price_tv = (TextView) findViewById(R.id.price_tv);
        recharge_mode_alipay = (LinearLayout) findViewById(R.id.recharge_mode_alipay);
        recharge_mode_unionpay = (LinearLayout) findViewById(R.id.recharge_mode_unionpay);
        recharge_mode_wechat = (LinearLayout) findViewById(R.id.recharge_mode_wechat);
        recharge_mode_card = (LinearLayout) findViewById(R.id.recharge_mode_card);
        head_img = (ImageView) findViewById(R.id.head_img);

        title_left_tv.setOnClickListener(this);
        recharge_mode_alipay.setOnClickListener(this);
        recharge_mode_unionpay.setOnClickListener(this);
        recharge_mode_wechat.setOnClickListener(this);
        recharge_mode_card.setOnClickListener(this);

        title_right_tv.setVisibility(View.GONE);

        title_tv.setText(R.string.recharge_mode);
        title_left_tv.setText(R.string.back);
        recharge__name_tv.setText(payInfo.getDiamond() + "钻石");

        // Only a positive bonus shows the extra line; zero or negative clears and hides it.
        if (payInfo.getExtra_diamond() > 0) {
            recharge_detail_tv.setVisibility(View.VISIBLE);
            recharge_detail_tv.setText(Html.fromHtml("额外赠送<font color='#53d769'>" + payInfo.getExtra_diamond() + "</font>钻石"));
        } else {
            recharge_detail_tv.setText("");
            recharge_detail_tv.setVisibility(View.GONE);
        }
        price_tv.setText("￥" + payInfo.getPrice());
        imageLoader.download(payInfo.getImage(), head_img,
                R.drawable.ic_diamond);

        //h5支付
        wv_h5_pay.setBackgroundColor(0);
        // Together with the transparent colour above, this keeps the WebView invisible behind the
        // pay page until the page draws.
        wv_h5_pay.getBackground().setAlpha(0);
        wv_h5_pay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wv_h5_pay.setVisibility(View.GONE);
                // Returning false leaves the touch unconsumed, so the WebView still receives it
                // after being hidden.
                return false;
            }
        });
    }

    /**
     * @Title: initHandler
     * @Description: 初始化消息处理
     * @return: void
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs for every message, errors included, so the loading state set in onClick
                // always ends when a reply arrives.
                setUnloading();
                switch (msg.what) {
                    // Each case number matches the code given to RechargeOperation in onClick or
                    // sendGetZXWPay, because despatch copies that code into msg.what.
                    case 1908:
                        if (msg.obj != null) {//阿里支付宝支付
                            Intent aliKV = new Intent(RechargeModeActivity.this, Alipay.class);
                            aliKV.putExtra("info", String
                                    .valueOf(msg.obj));
                            RechargeModeActivity.this.startActivity(aliKV);
                        }
                        break;
                    case 1909:
                        if (msg.obj != null) {//银联支付
                            String tn = (String) msg.obj;
                            pay(tn);
                        }
                        break;
                    // Parses the reply as native WeChat pay parameters and sends a PayReq.
                    case 10110:
                        //微信支付
                        String wechatInfo = (String) msg.obj;
                        paraseWechatInfo(wechatInfo);
                        break;
                    case 1920:
                        //H5 微信支付
                        String temp = (String) msg.obj;
                        wv_h5_pay.setVisibility(View.VISIBLE);
                        Log.i("Recharge", "handleMessage: temp = " + temp);
                        try {
                            JSONObject Obj = new JSONObject(temp);
                            String result = Obj.optString("result");
                            JSONObject resultObj = new JSONObject(result);
                            String pay_info = resultObj.optString("pay_info");
                            wv_h5_pay.loadUrl(pay_info);
                        } catch (JSONException e) {
                            Log.i("Recharge", "handleMessage: MOBILE_TRADE_CODE");
                        }
                        break;
                    // Error code used by handleErrorInfo; the message text is shown as a toast.
                    case 100000:
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        break;

                }
            }
        };
    }

    private void paraseWechatInfo(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            // optString gives an empty string when "package" is missing, but the getString calls
            // below throw, and that skips sendPayReq.
            entity = jsonObject.optString("package");
            partnerId = jsonObject.getString("partnerId");
            sign = jsonObject.getString("sign");
            nonceStr = jsonObject.getString("nonceStr");
            timeStamp = jsonObject.getString("timeStamp");
            prepayId = jsonObject.getString("prepayId");
            sendPayReq();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送微信支付请求
     */
    private void sendPayReq() {
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = entity;
        req.sign = sign;
        // Hands the request to the installed WeChat client.
        api.sendReq(req);
    }

    /**
     * 银联
     *
     * @param tn 由后台返回的订单号
     */
    private void pay(String tn) {
        // Passes the order number tn from the server to the UnionPay SDK; the result returns
        // through onActivityResult under the "pay_result" extra.
        UPPayAssistEx.startPay(this,
                null, null, tn, "00");// 银联
    }

    @Override
    public void despatch(Object data, Object status, Object httpCode, int code, int id, int op) {

        // Only code and data are used; status, httpCode, id and op are ignored.
        Message message = new Message();
        message.what = code;
        message.obj = data;
        handler.sendMessage(message);
    }

    @Override
    public void handleErrorInfo(String info, int code, int id) {

        Message message = new Message();
        // Every error becomes code 100000, so the handler only toasts the text and never runs a
        // payment branch.
        message.what = 100000;
        message.obj = info;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:
                finish();
                break;
            case R.id.recharge_mode_alipay:
                // loading is set by setLoading and cleared by setUnloading in the handler, so only
                // one order request is in flight at a time.
                if (!loading) {
                    setLoading(R.string.loading_data, "正在加载数据，请稍后...");
                    RechargeOperation rechargeOperation1 = new RechargeOperation(getApplicationContext(), this, 1908);
                    rechargeOperation1.getAlipayOrder(SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), payInfo.getCode(), SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), Commtool.getChannel(this));
                }
                break;
            case R.id.recharge_mode_unionpay:
                if (!loading) {
                    setLoading(R.string.loading_data, "正在加载数据，请稍后...");
                    RechargeOperation rechargeOperation2 = new RechargeOperation(getApplicationContext(), this, 1909);
                    rechargeOperation2.getUnionpayOrder(SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), payInfo.getCode(), SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), Commtool.getChannel(this));
                }
                break;
            case R.id.recharge_mode_wechat:
                // The install check comes first, so a missing client shows the toast even while a
                // request is loading.
                if (api.isWXAppInstalled()) {
                    if (!loading) {
                        // This button asks for the H5 order (code 1920), so payment goes through
                        // the WebView page rather than sendPayReq.
                        sendGetZXWPay();
                    }
                } else {
                    XiehouApplication.getInstance().showToast("请先安装微信客户端");
                }
                break;
            case R.id.recharge_mode_card:
                // Opens the card screen directly, without the loading guard or a server request.
                Intent itIntent = new Intent(this, RechargeModeCardActivity.class);
                startActivity(itIntent);
                break;
            default:
                break;
        }
    }

    //获取微信H5信息
    private void sendGetZXWPay() {
        // Sets loading here because the WeChat branch in onClick only checks the flag.
        setLoading(R.string.loading_data, "正在加载数据，请稍后...");
        RechargeOperation rechargeOperation = new RechargeOperation(getApplicationContext(), this, 1920);
        rechargeOperation.getWechatByZWX(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), payInfo.getCode(), Commtool.getChannel(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked; any returned Intent is read for
        // "pay_result".
        if (data != null) {
            String result = data.getExtras().getString("pay_result");
            // Compared case-insensitively; a value other than success, fail or cancel shows no
            // toast.
            if (result.equalsIgnoreCase("success")) {
                // 成功
                XiehouApplication.getInstance().showToast("支付成功");
            } else if (result.equalsIgnoreCase("fail")) {
                XiehouApplication.getInstance().showToast("支付失败");
            } else if (result.equalsIgnoreCase("cancel")) {
                XiehouApplication.getInstance().showToast("用户取消了支付");
            }
        }

    }

    /**
     * Dialog cancel listener that treats cancelling as a Back press on the stored activity.
     */
    public static class AlixOnCancelListener implements
            DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        public void onCancel(DialogInterface dialog) {
            // Passes a null KeyEvent, so the activity's onKeyDown gets only the key code.
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

}
