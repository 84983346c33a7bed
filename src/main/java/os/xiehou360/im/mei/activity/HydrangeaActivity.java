/*
 * Shows a grid of hydrangea balls that the user can throw, and tracks who catches one. initView
 * requests the list under code 6030. Clicking an item opens a dialog whose listener sends the ball
 * under code 6036. HydrangeaOperation reports back through despatch, handleErrorInfo and
 * handlerTradeError, which wrap each result in a Message for mHandler, so all UI updates run in
 * one place. When a throw gets no catcher yet, a chat notification caught by onReceive triggers a
 * 6037 profile fetch that fills the user panel. A failed trade reopens payment through the resend
 * listener.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.entity.HydrangeaOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.model.HydrangeaFreeInfo;
import com.cn.nortenex.andengine.model.HydrangeaListInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.adapter.HydrangeaAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.HydrangeaDialog;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class HydrangeaActivity extends BaseActivity implements
        HttpMsg_Gift_Trade, OnClickListener, OnItemClickListener,
        IBroadcastReceiveListener {

    /**
     * Starts empty and is replaced wholesale by the 6030 result, which is then handed to the
     * adapter again through setData.
     */
    private List<HydrangeaListInfo> mData = new ArrayList<HydrangeaListInfo>();
    /**
     * Every network callback is posted here, so views are only touched on the thread that created
     * the handler.
     */
    private Handler mHandler;

    private HydrangeaAdapter mAdapter;

    private MyGridView gd_hydrangea;

    private TextView bean_tv, diamond_tv;

    /**
     * A new dialog is built on every grid click; the send listener dismisses whichever one is
     * current.
     */
    private HydrangeaDialog hydrangeaDialog;

    private Button btn_recharge;

    private ImageLoader mLoader;

    /**
     * Removing all callbacks drops a pending "no match yet" message (what 100), so it cannot toast
     * after the screen is gone.
     */
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mBaseReceiver != null) {
            unregisterReceiver(mBaseReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hydrangea);
        mLoader = ImageLoader.getInstance(this);

        // Listens only for the chat notification action; onReceive can fire any time after this
        // until onDestroy unregisters it.
        mBaseReceiver = new BaseReceiver(this, this);
        mBaseReceiver.register(new String[] { "cn.elderen.client.NOTIFICATION_CHAT" });
        userconfigShareprefence = new UserconfigShareprefence(this);
        // initHandler must run before initView, because initView's first request can call
        // despatch, which posts to mHandler.
        initHandler();
        initView();
    }

    /**
     * The what code is carried through HydrangeaOperation back into despatch as message.what, so
     * the result reaches the matching handler case.
     */
    private void getData(int what) {
        setLoading(R.string.loading_data, null);
        HydrangeaOperation hydrangeaOperation = new HydrangeaOperation(
                getApplicationContext(), this, what);
        hydrangeaOperation.getHydrangeaList(getMyUid(), getLoginKey());

    }

    private void initHandler() {
        // Built without a Looper argument, so it binds to the thread running onCreate, the main
        // thread.
        mHandler = new Handler() {

            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs before the switch, so every result, success or error, hides the loading
                // indicator.
                setUnloading();
                XiehouApplication mApplication = XiehouApplication.getInstance();
                switch (msg.what) {
                // The list result carries the diamond balance in arg1 and the bean balance in
                // arg2, the page and count slots of despatch. "other_msg" equal to 1 sets
                // hasFreeNext; 0 or 2 would clear it.
                case 6030:
                    mData = (ArrayList<HydrangeaListInfo>) msg.obj;

                    mFreeInfo = (HydrangeaFreeInfo) msg.getData()
                            .getSerializable("info");
                    mAdapter.setFreeInfo(mFreeInfo);

                    mAdapter.setData(mData);
                    boolean hasFreeNext = (((Integer) msg.getData()
                            .getSerializable("other_msg")) == 1) ? true : false;
                    mAdapter.setHasFreeNext(hasFreeNext);
                    mAdapter.notifyDataSetChanged();
                    diamond_tv.setText(msg.arg1 + "");
                    bean_tv.setText(msg.arg2 + "");
                    bean_tv.setVisibility(View.VISIBLE);
                    diamond_tv.setVisibility(View.VISIBLE);
                    break;
                // For a send result, despatch stores the two Integers under "id" and "info".
                // getInt reads them back as bean and diamond, defaulting to 0 if absent.
                case 6036:
                    if (mIsFree) {
                        Intent intent1 = new Intent(
                                "com.lianlian.send.free.hydrangea.success");
                        sendBroadcast(intent1);
                    }
                    mReciveUser = (UserInfo) msg.obj;
                    int bean = msg.getData().getInt("id", 0);
                    int diamond = msg.getData().getInt("info", 0);
                    mAdapter.setFreeCntMilt();
                    mAdapter.notifyDataSetChanged();
                    diamond_tv.setText(diamond + "");
                    bean_tv.setText(bean + "");
                    // If a catcher came back with the result, a success toast is shown. Otherwise
                    // what 100 is scheduled for 3000 ms later, and a 6037 result cancels it.
                    if (StringUtils.isNotEmpty(mReciveUser.getUid())) {
                        mApplication.showToast("绣球成功抛出");
                    } else {
                        mHandler.sendEmptyMessageDelayed(100, 3000);
                    }
                    if (mReciveUser != null
                            && !StringUtils.isEmpty(mReciveUser.getUid())) {
                        setUpUserInfoView(mReciveUser);
                    }
                    break;
                case 100:
                    mApplication.showToast("暂时没匹配到有缘人");
                    break;
                // A profile fetched after a chat notification; removing what 100 keeps the "no
                // match" toast from following the real match.
                case 6037:
                    mReciveUser = (UserInfo) msg.obj;
                    mHandler.removeMessages(100);
                    setUpUserInfoView(mReciveUser);

                    break;
                case 100000:
                    // The error code sits in arg2. Codes 601 and 600 open the account dialog, and
                    // any other code shows the server text.
                    if (msg.arg2 == 601 || msg.arg2 == 600) {
                        showAccountDialog(msg.arg2);
                    } else {
                        mApplication.showToast(String.valueOf(msg.obj));
                    }
                    break;
                case 1000001:
                    // 交易失败，提示充值后重新抛出
                    int costJewel = msg.getData().getInt("costJewel", -1);
                    int costBean = msg.getData().getInt("costBean", -1);
                    if (costJewel < 0) {
                        showAccountDialog(601);
                        return;
                    } else {
                        HydrangeaListInfo giftInfo = null;
                        // A null object falls back to the gift stored by the last send listener,
                        // so the retry still knows which ball to throw.
                        if (msg.obj == null) {
                            giftInfo = currentGiftInfo;
                        } else {
                            giftInfo = (HydrangeaListInfo) msg.obj;
                        }
                        showBeanDialog(costJewel, costBean,
                                resend(giftInfo, costJewel));
                    }
                    break;
                }
            }
        };

    }

    /**
     * Builds the bean-dialog listener for a paid retry. It stores the gift as current so a further
     * failure with no object can still recover it. It then sends with the jewel cost under 6036,
     * so the result goes through the normal send case. The loading check skips the send while
     * another request runs.
     */
    private OnClickListener resend(final HydrangeaListInfo giftInfo,
            final int costJewel) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (beanDialog != null)
                    beanDialog.dismiss();

                if (!loading) {
                    setLoading(R.string.operation_ing, null);

                    currentGiftInfo = giftInfo;
                    HydrangeaOperation hydrangeaOperation = new HydrangeaOperation(
                            getApplicationContext(), HydrangeaActivity.this,
                            6036);
                    hydrangeaOperation.sendHydrangea(getMyUid(),
                            currentGiftInfo.getGiftCode(), getLoginKey(), true,
                            currentGiftInfo, costJewel);
                }
            }
        };
    }

    /**
     * Starts as an empty UserInfo so onReceive can read its uid before any throw. Each 6036 or
     * 6037 result replaces it.
     */
    private UserInfo mReciveUser = new UserInfo();
    /**
     * Set on each grid click and read when the 6036 result arrives, to decide whether to broadcast
     * the free-send success action.
     */
    private boolean mIsFree;
    private HydrangeaFreeInfo mFreeInfo;

    private BaseReceiver mBaseReceiver;

    /**
     * The gift of the latest send or resend, used when a trade failure arrives without a gift
     * object.
     */
    private HydrangeaListInfo currentGiftInfo;

    private UserconfigShareprefence userconfigShareprefence;
    private RelativeLayout rl_userinfo;

    private void initView() {
        gd_hydrangea = (MyGridView) findViewById(R.id.gd_hydrangea);
        findTitleView();
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("我的绣球");
        title_right_tv.setOnClickListener(this);
        title_left_tv.setText("关闭");
        title_tv.setText("绣球");
        title_left_tv.setCompoundDrawables(null, null, null, null);
        findViewById(R.id.title_ll).setBackgroundColor(
                getResources().getColor(R.color.transparent));
        title_left_tv.setOnClickListener(this);

        btn_recharge = (Button) findViewById(R.id.btn_recharge_hydrangea);
        btn_recharge.setOnClickListener(this);

        mData.clear();
        mAdapter = new HydrangeaAdapter(this, mData);
        bean_tv = (TextView) findViewById(R.id.bean_tv_hydrangea);
        diamond_tv = (TextView) findViewById(R.id.diamond_tv_hydrangea);

        gd_hydrangea.setAdapter(mAdapter);
        gd_hydrangea.setOnItemClickListener(this);
        rl_userinfo = (RelativeLayout) findViewById(R.id.rl_userinfo);
        rl_userinfo.setOnClickListener(this);
        // The catcher panel stays hidden until setUpUserInfoView has a user to show.
        rl_userinfo.setVisibility(View.GONE);

        // The first list request; the grid stays empty until its result arrives.
        getData(6030);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_tv:
            finish();
            break;
        case R.id.title_right_tv:
            userconfigShareprefence.addOneClick(
                    ClickAnalysisConfigs.MOBILE_BALL_MINE, 0);
            Intent myIntent = new Intent(HydrangeaActivity.this,
                    HydrangeaMineActivity.class);
            startActivity(myIntent);
            break;

        case R.id.rl_userinfo:
            // 点击进入用户详情页
            userconfigShareprefence.addOneClick(
                    ClickAnalysisConfigs.MOBILE_BALL_USERINFO, 0);
            Intent intent = new Intent(this, UserInfoOtherActivity.class);
            intent.putExtra("userInfo", mReciveUser);
            startActivity(intent);
            break;
        case R.id.btn_recharge_hydrangea:
            // 点击充值
            Intent it = new Intent(this, RechargeMainActivity.class);
            startActivity(it);
            break;
        default:
            break;
        }
    }

    /**
     * Bundle layout depends on type. Code 6036 gets two Integers, and every other code gets the
     * info object and "other_msg". The handler reads these keys per case.
     */
    @Override
    public void despatch(Object result1, Object result2, Object result3,
            int type, int page, int count) {
        Message message = new Message();
        message.what = type;
        message.arg1 = page;
        message.arg2 = count;
        message.obj = result1;
        Bundle bundle = new Bundle();
        if (type == 6036) {
            bundle.putSerializable("id", (Integer) result2);
            bundle.putSerializable("info", (Integer) result3);
        } else {
            bundle.putSerializable("info", (Serializable) result2);
            bundle.putSerializable("other_msg", (Serializable) result3);
        }
        message.setData(bundle);

        mHandler.sendMessage(message);
    }

    @Override
    public void handleErrorInfo(String error_msg, int error_code, int type) {
        Message message = new Message();
        // All request types share what 100000, so the handler tells errors apart only by the code
        // in arg2.
        message.what = 100000;
        message.obj = error_msg;
        message.arg1 = type;
        message.arg2 = error_code;

        mHandler.sendMessage(message);
    }

    @Override
    public void despatch(int vipCode, int vip1, int vip2, int vip3) {

    }

    @Override
    public void handlerTradeError(Object object, int error_code, int type,
            int costJewel, int costBean) {
        Message message = new Message();
        message.what = 1000001;
        message.obj = object;
        message.arg1 = error_code;
        message.arg2 = type;

        // getData creates the message's bundle on first access, so these puts land in the bundle
        // the handler later reads.
        message.getData().putInt("costJewel", costJewel);
        message.getData().putInt("costBean", costBean);

        mHandler.sendMessage(message);
    }

    /**
     * The dialog's confirm action sends the ball. "ballFree" is added only for a free throw, and
     * the loading flag prevents a second send while one is pending.
     */
    public OnClickListener sendHydrangeaOnclick(
            final HydrangeaListInfo hydrangeaListInfo, final boolean isFree) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                hydrangeaDialog.dismiss();

                if (!loading) {
                    setLoading(0, "正在努力邂逅附近有缘人...");
                    currentGiftInfo = hydrangeaListInfo;
                    HydrangeaOperation hydrangeaOperation = new HydrangeaOperation(
                            getApplicationContext(), HydrangeaActivity.this,
                            6036);

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("fromUid", getMyUid());
                    map.put("giftCode", hydrangeaListInfo.getGiftCode());
                    map.put("loginKey", getLoginKey());
                    map.put("broadcast", true);
                    if (isFree) {
                        map.put("ballFree", "1");
                    }
                    hydrangeaOperation.sendDataComm(map);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A throw is free only when the clicked gift code matches the free code and free count is
        // above 0. For example, count 2 gives free, while count 0 gives a paid throw. The grid has
        // no items until the 6030 result has also set mFreeInfo.
        mIsFree = (mFreeInfo.getGiftCodeFree() == mData.get(position)
                .getGiftCode() && mFreeInfo.getGiftCodeNum() > 0);

        hydrangeaDialog = new HydrangeaDialog(this);
        hydrangeaDialog.showHydrangeaDialog(
                sendHydrangeaOnclick(mData.get(position), mIsFree),
                mData.get(position), mData.get(position).getDiscount(), mData.get(position)
                        .getVipLevel(), mData.get(position).getIsBroadcast(),
                mIsFree);
    }

    /**
     * Reveals the panel and fills avatar, name with VIP level, gender/age and city. Clicking the
     * panel later opens this user's profile.
     */
    private void setUpUserInfoView(UserInfo info) {
        rl_userinfo.setVisibility(View.VISIBLE);
        ImageView head = (ImageView) findViewById(R.id.iv_head);
        mLoader.download(info.getHead(), head);
        UserNameTextView username = (UserNameTextView) findViewById(R.id.username_tv);
        username.setText(info.getName(), info.getVipLevel(), info.getUid());
        TextView age = (TextView) findViewById(R.id.age_tv);
        TextView city_tv = (TextView) findViewById(R.id.city_tv);
        Commtool.setGenderAge(info.getAge(), info.getGender(), age);
        city_tv.setText(info.getCity());
    }

    @Override
    public void onReceive(Intent intent) {
        // Only a notification of type "50" arriving while no catcher is known starts a fetch.
        // Setting the uid first stops later notifications from fetching again.
        if ("cn.elderen.client.NOTIFICATION_CHAT".equals(intent.getAction())) {
            NotificationIQ iq = (NotificationIQ) intent
                    .getSerializableExtra("notificationEntity");
            if (iq.getType().equals("50")) {
                if (StringUtils.isEmpty(mReciveUser.getUid())) {
                    mReciveUser.setUid(iq.getFromUid());
                    sendGetUserInfoData(iq.getFromUid());
                }
            }
        }

    }

    /**
     * Requests the profile of tid as seen by the current user, reported under 6037.
     */
    private void sendGetUserInfoData(String tid) {
        HydrangeaOperation operation = new HydrangeaOperation(this, this,
                6037);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", getMyUid());
        map.put("tid", tid);
        map.put("type", 1);
        map.put("loginKey", getLoginKey());

        operation.sendDataComm(map);
    }

}
