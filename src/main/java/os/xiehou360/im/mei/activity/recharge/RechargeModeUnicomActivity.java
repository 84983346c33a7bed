/*
 * Lets the user pick one of up to two Unicom payment amounts and submit an order for it. onCreate
 * starts a pay-list request (code 1906). That result, the order result (1907) and any error
 * (100000) reach the UI only as Handler messages. updateOptions fills both option rows from
 * payInfos and preselects the first. Tapping a row moves the tick and selectedIndex, and the
 * recharge button submits the selected entry along with device details. Pause and resume are
 * forwarded to the com.unicom.dcLoader Utils instance.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.model.PayInfo;
import com.cn.nortenex.andengine.model.UnicomPayInfo;
import com.client.net.core.callback.RequestCallback;
import com.cn.nortenex.andengine.entity.RechargeRequest;
import com.unicom.dcLoader.Utils;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * 选择充值方式——沃支付页面
 */
public class RechargeModeUnicomActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    /**
     * 下拉刷新视图
     */
    PullToFreshScrollView scrollView;
    /**
     * 标价1
     */
    private TextView price1Text;
    /**
     * 标价2
     */
    private TextView price2Text;
    /**
     * 充值数额描述1
     */
    private TextView count1Text;
    /**
     * 充值数额描述2
     */
    private TextView count2Text;

    /**
     * 选中标志1
     */
    private ImageView tick1Image;
    /**
     * 选中标志2
     */
    private ImageView tick2Image;
    /**
     * 充值按钮
     */
    private Button rechargeButton;
    /**
     * 选项1项布局
     */
    private LinearLayout option1Layout;

    /**
     * 选项2项布局
     */
    private LinearLayout option2Layout;

    /**
     * 沃支付基本信息
     */
    private UnicomPayInfo unicomPayInfo;
    /**
     * 充值方式列表
     */
    List payInfos;
    /**
     * 已选充值选项
     */
    private int selectedIndex = -1;
    /**
     * 页面显示布局内容
     */
    private View ContentView;
    /**
     * 消息处理器
     */
    private Handler handler;

    private void initViews() {
        initTitleViews();
        scrollView = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
        titleLeftText.setText(R.string.back);
        titleRightView.setVisibility(View.GONE);
        titleLeftText.setOnClickListener(this);
        titleText.setText(R.string.recharge_mode_unicom);
        scrollView.setonRefreshListener(new UnicomRefreshListener(this));
    }

    private void createHandler() {
        handler = new UnicomHandler(this);
    }

    /**
     * 请求沃充值基本信息
     */
    final void requestUnicomInfo() {
        // Code 1906 is echoed back as both what and arg1 in onSuccess. Only the user id and the
        // value 3 are sent.
        RechargeRequest request = new RechargeRequest(getApplicationContext(), this, 1906);
        request.requestPayList(UserconfigShareprefence.get(getApplicationContext(), "Uid"), 3);
    }

    /**
     * 初始化布局控件的显示
     */
    final void updateOptions() {
        // Content is inflated and listeners attached only on the first call. Later refreshes reuse
        // the same views without registering the listeners again.
        if (ContentView == null) {
            ContentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_recharge_mode_unicom,
                    null);
            scrollView.setContent(ContentView, 1);
            option1Layout = (LinearLayout) ContentView.findViewById(R.id.recharge_mode_unicom_ll1);
            price1Text = (TextView) ContentView.findViewById(R.id.price_tv1);
            count1Text = (TextView) ContentView.findViewById(R.id.count_tv1);
            tick1Image = (ImageView) ContentView.findViewById(R.id.ic_tick1);
            option2Layout = (LinearLayout) ContentView.findViewById(R.id.recharge_mode_unicom_ll2);
            price2Text = (TextView) ContentView.findViewById(R.id.price_tv2);
            count2Text = (TextView) ContentView.findViewById(R.id.count_tv2);
            tick2Image = (ImageView) ContentView.findViewById(R.id.ic_tick2);
            rechargeButton = (Button) ContentView.findViewById(R.id.btn_recharge);
            rechargeButton.setOnClickListener(this);
            option1Layout.setOnClickListener(this);
            option2Layout.setOnClickListener(this);
        }
        // Needs at least one entry in payInfos. For example, price 10 with 100 diamonds shows 10元
        // and (可充值100钻石), with the count in green.
        price1Text.setText(new StringBuilder(String.valueOf(((PayInfo) payInfos.get(0)).getPrice())).append("元").toString());
        count1Text.setText(Html.fromHtml("(可充值<font color='#53d769'>" + ((PayInfo) payInfos.get(0)).getDiamondCount() + "</font>钻石)"));

        // Every refresh resets the choice to the first option, so a stale selectedIndex cannot
        // survive a reload.
        tick1Image.setVisibility(View.VISIBLE);
        selectedIndex = 0;
        tick2Image.setVisibility(View.GONE);
        // With a single entry, the second row keeps its layout defaults, and its click branch
        // refuses to select it.
        if (payInfos.size() > 1) {
            price2Text.setText(new StringBuilder(String.valueOf(((PayInfo) payInfos.get(1)).getPrice())).append("元").toString());
            count2Text.setText(Html.fromHtml("(可充值<font color='#53d769'>" + ((PayInfo) payInfos.get(1)).getDiamondCount() + "</font>钻石)"));
        }
    }

    @Override
    public void onSuccess(Object obj, Object extraObj, Object thirdObj, int what, int arg1, int arg2) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        // arg1 repeats the request code. Results are not cast or stored here; they are left in obj
        // for the handler.
        msg.arg1 = what;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(String errorMsg, int what, int errorno) {
        Message msg = new Message();
        // All failures share code 100000, with the error text as obj. The request code and errorno
        // are dropped.
        msg.what = 100000;
        msg.obj = errorMsg;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_tv:
                finish();
                break;
            case R.id.btn_recharge:
                // Submits only when an option is chosen and no request is flagged as in progress.
                // The index and the chosen entry's id are sent together with the app version,
                // IMSI, device id, model and system version.
                if (selectedIndex != -1 && !isRequesting) {
                    showLoading(R.string.loading_data, "正在加载数据，请稍后...");
                    PayInfo selectedPayInfo = (PayInfo) payInfos.get(selectedIndex);
                    RechargeRequest request = new RechargeRequest(getApplicationContext(), this, 1907);
                    request.submitUnicomOrder(UserconfigShareprefence.get(getApplicationContext(), "Uid"), selectedIndex, selectedPayInfo.getId(),
                            UserconfigShareprefence.get(getApplicationContext(), "loginCode"), StringUtils.getVersionName(getApplicationContext()),
                            StringUtils.getImsi(this), StringUtils.getDeviceId(this, true), StringUtils.getModel(this), StringUtils.getSystemVersion(this),
                            "00021389");
                }
                break;
            case R.id.recharge_mode_unicom_ll1:
                // Selecting the first row always works, because updateOptions only runs with at
                // least one entry.
                selectedIndex = 0;
                tick1Image.setVisibility(View.VISIBLE);
                tick2Image.setVisibility(View.GONE);
                break;
            case R.id.recharge_mode_unicom_ll2:
                // The second row can be chosen only when a second entry exists, so selectedIndex
                // never points past the list.
                if (payInfos.size() > 1) {
                    selectedIndex = 1;
                    tick2Image.setVisibility(View.VISIBLE);
                    tick1Image.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freshscrollview);
        initViews();
        createHandler();
        // The basic Unicom info extra is stored from the intent. The refresh indicator starts
        // before the pay list is requested, and the handler already exists for the reply.
        unicomPayInfo = (UnicomPayInfo) getIntent().getExtras().get("unicomPayBasicInfo");
        scrollView.startRefresh();
        requestUnicomInfo();
    }

    @Override
    protected void onDestroy() {
        // Drops queued result and error messages so that none is handled after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the Utils singleton; onResume forwards the matching resume.
        Utils.getInstances().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.getInstances().onResume(this);
    }
}
