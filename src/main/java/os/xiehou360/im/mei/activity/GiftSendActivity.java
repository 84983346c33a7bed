/*
 * Shows the picker for sending a gift or prop to another user, whose uid, name, head and dis
 * arrive in the launching Intent. Three tabs (gifts, luxury items, props) each keep their own
 * cached list, fetched through GiftPropOperation with this activity as the callback. The despatch,
 * handleErrorInfo and handlerTradeError callbacks each wrap a reply in a Message for the single
 * Handler, so UI updates happen in handleMessage. A tap in GiftNewAdapter reaches click, which
 * opens SendGiftDialog with a listener that stores currentGiftInfo and starts the send. A send
 * reply then turns currentGiftInfo into a NotificationIQ chat message, stores it through the two
 * DAOs and broadcasts it.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GiftPropOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeBuyPropActivity;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.adapter.GiftNewAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.interfaces.ItrGift;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.SendGiftDialog;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class GiftSendActivity extends BaseActivity implements View.OnClickListener,HttpMsg_Gift_Trade, ItrGift {
    private PullToRefreshListView mListView;
    private UniqueRadioGroup gift_rb;
    // Set while a reply checks its tab, so the tab listener does not request the same data again.
    private boolean checkingFromReply;
    private Button btn_recharge;
    private TextView bean_tv;
    private TextView diamond_tv;
    /**
     * Created in initHandler; every callback of this activity posts to it, so it must exist before
     * the first request is made.
     */
    private Handler handler;
    private GiftNewAdapter mAdapter;
    /**
     * Tab of the last tapped item as passed to click (1 gifts, 2 luxury, 3 props); the send reply
     * reads it to pick msgType, giftType and whether to decrement the owned count.
     */
    private int which;
    private SendGiftDialog sendGiftDialog;
    /**
     * selfPsw holds the stored "loginCode" value and is passed as the password argument of every
     * sendGift call.
     */
    private String selfUid, selfPsw;
    private String uid, head, name, dis;
    // 礼物数据
    private List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
    // 奢侈品数据
    private List<GiftInfo> superGiftInfos = new ArrayList<GiftInfo>();
    // 道具数据
    private List<GiftInfo> propgGiftInfos = new ArrayList<GiftInfo>();
    // 取出数据
    private List<GiftInfo> mData = new ArrayList<>();
    /**
     * Both are filled from the 1601 reply bundle; click offers a free send only while the tapped
     * gift code equals mFreeCode and mFreeCnt is above zero.
     */
    private int mFreeCode = 0; // 免送的礼物ID
    private int mFreeCnt = 0; // 免送的礼物数量
    private MessageDao messageDao;
    private RemoteMessageDao remoteMessageDao;
    /**
     * Read from the "other_msg" extra, default false; when true a send reply that records a
     * message also finishes the activity.
     */
    private boolean mNeedClose = false;
    private int vip_type;//充值会员类型
    /**
     * Set by each send listener just before its request, because the reply builds the chat message
     * from it; while it is null a send reply only shows its toast.
     */
    private GiftInfo currentGiftInfo;
    /**
     * Set by sendGiftOnclick, cleared by sendPropOnclick and left as it was by resend; when true
     * the send reply uses up one free gift.
     */
    private boolean mIsSendFree = false;

    @Override
    protected void onDestroy() {
        // Drops queued replies so none is handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift);
        uid = getIntent().getStringExtra("uid");
        head = getIntent().getStringExtra("head");
        name = getIntent().getStringExtra("name");
        dis = getIntent().getStringExtra("dis");
        mNeedClose = getIntent().getBooleanExtra("other_msg", false);
        // 实例化message信息DAO
        messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
        // Both DAOs work on the application's shared SQLite instance.
        remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(), this);
        selfUid = SharedPreEditor.getUserInfo(this, "Uid");
        selfPsw = SharedPreEditor.getUserInfo(this, "loginCode");

        // Views must be found before initWidget attaches listeners, and the handler must exist
        // before getData, since the callbacks post to it.
        findWidget();
        initWidget();
        initHandler();
        // Puts the list in its refreshing state; handleMessage ends it on the first reply of any
        // kind.
        mListView.fresh();
        // The gifts tab is loaded first with list type 1 and reply code 1601.
        getData(1, 1601);
    }

    /**
     * Each call makes a new GiftPropOperation. type picks the list on the server side (1, 2 or 3
     * in the callers) and myType is the code the handler matches the reply on.
     */
    private void getData(int type, int myType) {
        GiftPropOperation giftPropOperation = new GiftPropOperation(getApplicationContext(), this, myType);
        giftPropOperation.getGiftList(selfUid, Commtool.getVersionCode(this), type, 1);
    }

    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message, errors and balance included, ends the pull-to-refresh and the
                // loading view, so no case has to do it itself.
                mListView.onRefreshComplete();
                hideLoading();
                switch (msg.what){
                    // 礼物列表
                    case 1601:
                        giftInfos = (List<GiftInfo>) msg.obj;
                        Bundle bundle = msg.getData();
                        // These keys are set by despatch only for 1601 and default to 0 when
                        // absent, which means no free gift.
                        mFreeCode = bundle.getInt("id", 0);
                        mFreeCnt = bundle.getInt("info", 0);
                        mAdapter.setFreeInfo(mFreeCode, mFreeCnt);
                        // arg1 carries the flag argument of despatch.
                        mAdapter.setFreeNext(msg.arg1 == 1);
                        mAdapter.setData(giftInfos);
                        mAdapter.setWhich(1);
                        mAdapter.notifyDataSetChanged();
                        // Checking the radio button fires onCheckedChanged. checkingFromReply keeps
                        // that handler from requesting the list again, also when the reply is empty.
                        checkingFromReply = true;
                        gift_rb.check(R.id.contacts_rb_1);
                        checkingFromReply = false;
                        break;

                    // 奢侈品列表
                    case 1602:
                        // Replaces the luxury cache and shows it, like the gifts case but without
                        // free-gift data.
                        superGiftInfos = (List<GiftInfo>) msg.obj;
                        mAdapter.setData(superGiftInfos);
                        mAdapter.setWhich(2);
                        mAdapter.notifyDataSetChanged();
                        checkingFromReply = true;
                        gift_rb.check(R.id.contacts_rb_2);
                        checkingFromReply = false;
                        break;
                    // 道具列表
                    case 1603:
                        propgGiftInfos= (List<GiftInfo>) msg.obj;
                        mAdapter.setData(propgGiftInfos);
                        mAdapter.setWhich(3);
                        mAdapter.notifyDataSetChanged();
                        checkingFromReply = true;
                        gift_rb.check(R.id.contacts_rb_3);
                        checkingFromReply = false;
                        break;
                    // 礼物或道具赠送回调
                    case 1604:
                    // 1614 is treated the same as 1604, which is the code every send listener here
                    // passes.
                    case 1614:
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        // A successful free send uses up one: with mFreeCnt 1 it drops to 0 and
                        // click then offers that gift at normal price.
                        if(mIsSendFree) {
                            mFreeCnt --;
                            mAdapter.setFreeInfo(mFreeCode, mFreeCnt);
                        }

                        if(currentGiftInfo!=null) {
                            // Only luxury items track an owned count; it is lowered by one but
                            // never below zero, so 3 becomes 2 and 0 stays 0.
                            if(which == 2) {
                                int count = currentGiftInfo.getCount();
                                if(count > 0)
                                    count--;
                                currentGiftInfo.setCount(count);
                                mAdapter.notifyDataSetChanged();
                            }

                            NotificationIQ notificationIQ = new NotificationIQ();
                            notificationIQ.setDection(1);
                            notificationIQ.setM_id(Commtool.getRanUUID());
                            notificationIQ.setSendTime(Commtool.getCurrentdate());
                            notificationIQ.setFromUid(selfUid);
                            notificationIQ.setFromUsername(SharedPreEditor.getUserInfo(
                                    getApplicationContext(), "username"));
                            notificationIQ.setToUid(uid);
                            notificationIQ.setToUsername(name);
                            notificationIQ.setDis(dis);
                            notificationIQ.setHead(head);
                            // Props tab sends message type "28"; gifts and luxury items send "16".
                            notificationIQ.setMsgType(which == 3 ? "28" : "16");

                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The icon prefers gift3Icon when Commtool.stringValid accepts it,
                                // otherwise the gift image.
                                jsonObject.put("icon", Commtool.stringValid(currentGiftInfo.getGift3Icon())?currentGiftInfo.getGift3Icon()
                                        :currentGiftInfo.getGiftImage());
                                jsonObject.put("name", currentGiftInfo.getGiftName());
                                // giftType is 1 only for the gifts tab; luxury items and props
                                // both send 2.
                                jsonObject.put("giftType", which == 1 ? 1 : 2);
                                jsonObject.put("glamour", currentGiftInfo.getAddGlamour());// 魅力值
                                jsonObject.put("marryValue", currentGiftInfo.getAddCloseValue());// 亲密度
                                jsonObject.put("price", currentGiftInfo.getGiftPrice());// 礼物价格
                                jsonObject.put("costType", currentGiftInfo.getGiftUnit());// 礼物类型
                                jsonObject.put("backBeans", currentGiftInfo.getAddIntegral());// 奖励的豆子
                                jsonObject.put("coin", currentGiftInfo.getMobileCoin());//奖励的钻石
                                // gift描述
                                jsonObject.put("detail", currentGiftInfo.getGiftDes() != null ?
                                        currentGiftInfo.getGiftDes().replace("送出后", "") : "");
                                if(which == 3) { //道具
                                    // JSONObject.put replaces the key, so for props backBeans ends
                                    // up as the gift price rather than the integral reward.
                                    jsonObject.put("backBeans", currentGiftInfo.getGiftPrice());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            notificationIQ.setBody(jsonObject.toString());

                            // The message is saved first, then the chat entry for this uid is
                            // updated, then one broadcast asks the message list to refresh and the
                            // other carries the NotificationIQ itself in the "message" extra.
                            messageDao.insertMessage(notificationIQ, false);
                            remoteMessageDao
                                    .checkChattingMessageByuid(notificationIQ);
                            Intent it = new Intent(
                                    "com.xiehou.action.message_list");
                            sendBroadcast(it);
                            Intent itIntent = new Intent("com.xiehou.gift_send");
                            itIntent.putExtra("message", notificationIQ);
                            sendBroadcast(itIntent);


                            // Closing happens only after the message has been recorded and
                            // broadcast.
                            if(mNeedClose){

                                finish();
                            }

                        }

                        break;
                    // 错误回调
                    case 100000:
                        // Error codes 600 and 601 open the account dialog; any other error just
                        // shows the server text.
                        if(msg.arg2==601
                                ||msg.arg2==600){
                            showAccountDialog(msg.arg2);
                        }else{
                            XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        }
                        break;
                    // 钻石和豆子余额
                    case 100100:
                        // arg1 is the diamond balance and arg2 the bean balance from the
                        // four-argument despatch; both views stay hidden until this first arrives.
                        diamond_tv.setText(msg.arg1+"");
                        bean_tv.setText(msg.arg2+"");
                        bean_tv.setVisibility(View.VISIBLE);
                        diamond_tv.setVisibility(View.VISIBLE);
                        break;

                    // 余额不足
                    case 1000001:

                        // -1 marks a key that handlerTradeError did not put.
                        int costJewel = msg.getData().getInt("costJewel", -1);
                        int costBean = msg.getData().getInt("costBean", -1);

                        // A negative jewel cost opens the account dialog as if error 601 had been
                        // returned; otherwise the bean dialog offers a resend.
                        if(costJewel<0){

                            showAccountDialog(601);
                        }else{
                            GiftInfo giftInfo = null;
                            // With no object in the reply the retry falls back to the item last
                            // sent.
                            if(msg.obj==null){
                                giftInfo = currentGiftInfo;
                            }else{
                                giftInfo = (GiftInfo) msg.obj;
                            }
                            // The resend listener repeats the send passing costJewel instead of
                            // -1.
                            showBeanDialog(costJewel, costBean, resend(giftInfo, costJewel));
                        }

                        break;
                    default:
                        break;
                }
            }
        };
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 52106 comes from sendPropOnclick; whatever the result, the luxury list (type 2,
        // code 1602) is reloaded so owned counts are fresh.
        if(requestCode == 52106){
            getData(2, 1602);
        }else if(resultCode == 1325){
            // Guards against a null Intent, missing extras or a missing giftInfo extra, any of
            // which skips recording.
            if(data!=null&&data.getExtras()!=null && data.getExtras().get("giftInfo")!=null) {
                GiftInfo giftInfo = (GiftInfo) data.getExtras().get("giftInfo");
                NotificationIQ notificationIQ = new NotificationIQ();
                notificationIQ.setDection(1);
                notificationIQ.setM_id(Commtool.getRanUUID());
                notificationIQ.setSendTime(Commtool.getCurrentdate());
                notificationIQ.setFromUid(selfUid);
                notificationIQ.setFromUsername(SharedPreEditor.getUserInfo(
                        getApplicationContext(), "username"));
                notificationIQ.setToUid(uid);
                notificationIQ.setToUsername(name);
                notificationIQ.setDis(dis);
                notificationIQ.setHead(head);
                notificationIQ.setMsgType("28");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("icon", Commtool.stringValid(giftInfo.getGift3Icon())?giftInfo.getGift3Icon()
                            :giftInfo.getGiftImage());
                    jsonObject.put("name", giftInfo.getGiftName());
                    jsonObject.put("glamour", giftInfo.getAddGlamour());// 魅力值
                    jsonObject.put("marryValue", giftInfo.getAddCloseValue());// 亲密度
                    jsonObject.put("price", giftInfo.getGiftPrice());// 礼物价格
                    jsonObject.put("costType", giftInfo.getGiftUnit());// 礼物类型
                    // gift描述
                    jsonObject.put("detail", giftInfo.getGiftDes() != null ?
                            giftInfo.getGiftDes().replace("送出后", "") : "");
                    // which is still the tab of the last click; here backBeans takes the mobile
                    // coin value, unlike the handler path.
                    if (which == 3) { //道具
                        jsonObject.put("backBeans", giftInfo.getMobileCoin());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notificationIQ.setBody(jsonObject.toString());

                messageDao.insertMessage(notificationIQ, false);
                remoteMessageDao
                        .checkChattingMessageByuid(notificationIQ);
                Intent it = new Intent(
                        "com.xiehou.action.message_list");
                sendBroadcast(it);
                Intent itIntent = new Intent("com.xiehou.gift_send");
                itIntent.putExtra("message", notificationIQ);
                sendBroadcast(itIntent);
            }
        }
    }

    /**
     * findTitleView must run first because the title views used below are filled in by it.
     */
    private void findWidget() {
        findTitleView();
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        gift_rb = (UniqueRadioGroup) findViewById(R.id.contracts_rg);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        bean_tv = (TextView) findViewById(R.id.bean_tv);
        diamond_tv = (TextView) findViewById(R.id.diamond_tv);
        title_left_tv.setText(R.string.close);
        // Clearing all compound drawables leaves the left title as plain "close" text.
        title_left_tv.setCompoundDrawables(null,null,null,null);
        title_left_tv.setOnClickListener(this);
        title_right_tv.setVisibility(View.GONE);
        title_tv.setText(R.string.gift);
        title_split.setVisibility(View.GONE);
    }

    private void initWidget(){
        // Pull-to-refresh reloads whichever tab the adapter shows; with which still 0, before any
        // reply, it only ends the refresh.
        mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(mAdapter.getWhich()== 1){
                    getData(1, 1601);
                }else if(mAdapter.getWhich()== 2){
                    getData(2, 1602);
                }
                else if(mAdapter.getWhich()== 3){
                    getData(3, 1603);
                }
                else {
                    mListView.onRefreshComplete();
                }
            }
        });
        btn_recharge.setOnClickListener(this);
        gift_rb.setOnCheckedChangeListener(new UniqueRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(UniqueRadioGroup group, int checkedId) {
                // Switching tabs cancels any refresh shown for the previous tab.
                mListView.onRefreshComplete();
                switch (checkedId) {
                    case R.id.contacts_rb_1:
                        mAdapter.setData(giftInfos);
                        mAdapter.setWhich(1);
                        mAdapter.notifyDataSetChanged();
                        // A user switch to an empty tab loads it; a check made from a reply skips
                        // the load, so an empty reply cannot start a request loop.
                        if(giftInfos.size()==0 && !checkingFromReply){
                            mListView.fresh();
                            getData(1, 1601);
                        }
                        break;
                    case R.id.contacts_rb_2:
                        mAdapter.setData(superGiftInfos);
                        mAdapter.setWhich(2);
                        mAdapter.notifyDataSetChanged();
                        if(superGiftInfos.size()==0 && !checkingFromReply){
                            mListView.fresh();
                            getData(2, 1602);
                        }
                        break;

                    case R.id.contacts_rb_3:
                        mAdapter.setData(propgGiftInfos);
                        mAdapter.setWhich(3);
                        mAdapter.notifyDataSetChanged();
                        if(propgGiftInfos.size() == 0 && !checkingFromReply) {
                            mListView.fresh();
                            getData(3, 1603);
                        }

                        break;

                    default:
                        break;
                }
            }
        });

        // giftInfos is still empty here, so the adapter starts empty and later gets each list
        // through setData.
        mData.clear();
        mData.addAll(giftInfos);
        // Passing this as the ItrGift makes item taps come back to click.
        mAdapter = new GiftNewAdapter(GiftSendActivity.this, mData, screenWidth, which, this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Dismisses the dialog, stores giftInfo and the free flag before requesting, since the 1604
     * reply reads both; -1 is the cost value used for a normal send.
     */
    public View.OnClickListener sendGiftOnclick(final GiftInfo giftInfo,
                                                final boolean free) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGiftDialog.dismiss();
                showLoading();
                currentGiftInfo = giftInfo;
                mIsSendFree = free;
                GiftPropOperation giftPropOperation = null;
                giftPropOperation = new GiftPropOperation(getApplicationContext(), GiftSendActivity.this, 1604);
                giftPropOperation.sendGift(selfUid, uid, giftInfo.getGiftCode(),
                        selfPsw, sendGiftDialog.isSendbroadcast(), giftInfo.getType(), -1, giftInfo, null, mIsSendFree);
            }
        };

        return listener;
    }

    /**
     * Retry after an insufficient balance reply: beanDialog may be null and is only dismissed when
     * present, and sendGiftDialog is the one created by click before any send.
     */
    private View.OnClickListener resend(final GiftInfo giftInfo,
                                        final int costJewel) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(beanDialog!=null){

                    beanDialog.dismiss();
                }
                showLoading();
                currentGiftInfo = giftInfo;
                GiftPropOperation giftPropOperation = null;
                giftPropOperation = new GiftPropOperation(getApplicationContext(), GiftSendActivity.this, 1604);
                giftPropOperation.sendGift(selfUid, uid, giftInfo.getGiftCode(),
                        selfPsw, sendGiftDialog.isSendbroadcast(), giftInfo.getType(), costJewel, giftInfo, null, false);
            }
        };

        return listener;
    }

    /**
     * Listener for luxury items. With a count of zero no request is sent: codes 10101 to 10104
     * open ManitoPublishActivity (10100 and 10105 fall outside that range), 10105 opens
     * ManitoMainActivity, and any other code does nothing. Both screens return with request 52106.
     */
    private View.OnClickListener sendPropOnclick(final GiftInfo giftInfo) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGiftDialog.dismiss();
                mIsSendFree = false;
                int left = giftInfo.getCount();
                if(left == 0) {
                    int giftcode = giftInfo.getGiftCode();
                    Intent it = null;
                    if(giftcode > 10100 && giftcode < 10105) { // 跳转发布盘
                        it = new Intent(GiftSendActivity.this, ManitoPublishActivity.class);
                        startActivityForResult(it, 52106);
                    } else if(giftcode == 10105) { // 捉妖
                        it = new Intent(GiftSendActivity.this, ManitoMainActivity.class);
                        startActivityForResult(it, 52106);
                    }
                } else {
                    // With items owned the send goes out like a normal gift, never free.
                    showLoading();
                    currentGiftInfo = giftInfo;
                    GiftPropOperation giftPropOperation = null;
                    giftPropOperation = new GiftPropOperation(getApplicationContext(), GiftSendActivity.this, 1604);
                    giftPropOperation.sendGift(selfUid, uid, giftInfo.getGiftCode(),
                            selfPsw, sendGiftDialog.isSendbroadcast(), giftInfo.getType(), -1, giftInfo, null, false);
                }
            }
        };

        return listener;
    }




    /**
     * showLoading and hideLoading wrap the loading view of the base activity.
     */
    private void showLoading(){
        setLoading(0, "正在加载中，请稍候...");
    }
    private void hideLoading(){
        setUnloading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.title_left_tv:
                backtion();
                break;
            case R.id.btn_recharge:
                Intent it = new Intent(this, RechargeMainActivity.class);
                startActivity(it);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean fal;
        if(event.getAction()==KeyEvent.ACTION_DOWN &&
                event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            backtion();
            fal = false;
        }else{
            fal =super.dispatchKeyEvent(event);
        }
        return fal;
    }
    private void backtion(){
        finish();
    }

    @Override
    public void despatch(Object obj, Object free, Object count, int type, int flag, int ishaveGift) {
        Message message = new Message();
        message.what = type;
        message.arg1 = flag;
        message.arg2 = ishaveGift;
        message.obj = obj;
        if (type == 1601) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", (Integer) free);
            bundle.putInt("info", (Integer) count);
            message.setData(bundle);
        }
        handler.sendMessage(message);
    }

    @Override
    public void handleErrorInfo(String msg, int error_code, int type) {
        Message message = new Message();
        message.what = 100000;
        message.obj = msg;
        message.arg1 = type;
        message.arg2 = error_code;
        handler.sendMessage(message);
    }

    @Override
    public void despatch(int diamond, int bean, int funs, int type) {
        Message message = new Message();
        message.what = 100100;
        message.arg1 = diamond;
        message.arg2 = bean;
        handler.sendMessage(message);
    }


    @Override
    public void click(GiftInfo giftInfo, int which) {
        this.which = which;
        if (sendGiftDialog == null)
            sendGiftDialog = new SendGiftDialog(this);

        boolean isFree = false;
        if((giftInfo.getGiftCode() == mFreeCode) && mFreeCnt > 0)
            isFree = true;
        if (which == 1) {
            sendGiftDialog.showGiftDialog(sendGiftOnclick(giftInfo, isFree), 1,
                    giftInfo,
                    giftInfo.getDiscount(), giftInfo.getVipLevel(),
                    vip_type, isFree);
        } else if (which == 2) {
            // Luxury items go through sendPropOnclick, which handles a zero count by navigating
            // away instead of sending.
            sendGiftDialog.showGiftDialog(sendPropOnclick(giftInfo), 2,
                    giftInfo, giftInfo.getDiscount(), giftInfo.getVipLevel(), vip_type, false);
        } else if(which == 3) {
            if(giftInfo.getGiftUnit() == 4) { // 需要兑换的道具
                sendGiftDialog.showPropDialog(getBuyOnClickListener(giftInfo), giftInfo);
            } else {
                sendGiftDialog.showGiftDialog(sendGiftOnclick(giftInfo, false), 3,
                        giftInfo, giftInfo.getDiscount(), giftInfo.getVipLevel(), vip_type, false);
            }
        }
    }

    /**
     * The purchase screen gets the item and the target uid and is started with request code 1325;
     * its return is handled in onActivityResult.
     */
    private View.OnClickListener getBuyOnClickListener(final GiftInfo giftInfo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGiftDialog.dismiss();
                Intent it = new Intent(GiftSendActivity.this, RechargeBuyPropActivity.class);
                it.putExtra("giftInfo", giftInfo);
                it.putExtra("uid", uid);
                startActivityForResult(it, 1325);
            }
        };
    }

    @Override
    public void handlerTradeError(Object data, int type, int tip, int costJewel, int costBean) {

        Message message = new Message();
        message.what = 1000001;
        message.obj = data;
        message.arg1 = type;
        message.arg2 = tip;
        message.getData().putInt("costJewel", costJewel);
        message.getData().putInt("costBean", costBean);
        handler.sendMessage(message);
    }
}
