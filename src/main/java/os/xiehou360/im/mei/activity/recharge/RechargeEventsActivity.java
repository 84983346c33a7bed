/*
 * Shows recharge rewards. On every resume it requests reward data, stores two reward lists and an
 * optional time-limited offer from the callback, and queues a Handler message. updateViews turns
 * those stored fields into the two lists and the offer card. The payment options passed in under
 * "payInfos" are used only to match the offer's price when its button is tapped: a match opens
 * RechargeModeActivity with that option, otherwise the page closes. Results and errors reach the
 * UI only as Handler messages, and onDestroy drops any still queued.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.content.Intent;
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
import com.branevia.imageview.loader.ImageLoader;
import com.client.net.core.callback.RequestCallback;
import com.cn.nortenex.andengine.entity.RechargeRequest;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * 充值奖励页面
 */
public class RechargeEventsActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    /**
     * 图片加载
     */
    ImageLoader imageLoader;
    /**
     * 充值方式列表
     */
    List payInfoList;
    PullToFreshScrollView scrollView;
    private MyListview listView1, listView2;
    private LinearLayout limitTimeLayout;
    private View contentView, lineView1, lineView2, lineView3, lineView4;
    private TextView nameText, detailText, stateText;
    private ImageView coverImage;
    private Button operationButton;
    /**
     * 消息处理器
     */
    private Handler handler;
    /**
     * 充值奖励列表
     */
    private List firstList = new ArrayList();
    /**
     * Second reward list, filled from extraObj of a 1914 result. Because it starts empty,
     * updateViews hides its divider lines until data arrives.
     */
    private List secondList = new ArrayList();
    /**
     * Time-limited offer taken from the third object of a 1914 result. It keeps its last value
     * when a later result carries none.
     */
    private PayInfo activityInfo;
    private EventsAdapter firstAdapter, secondAdapter;
    /**
     * Ensures that only the first requestEvents call starts the pull-to-refresh animation; later
     * resumes reload without it.
     */
    private boolean firstLoad = true;

    /**
     * 请求充值奖励
     */
    final void requestEvents() {
        if (firstLoad) {
            firstLoad = false;
            scrollView.startRefresh();
        }
        isRequesting = true;
        // Request code 1914 returns as the what of onSuccess, which is the only case that stores
        // results. The trailing 3 is passed to requestRechargeData as given.
        RechargeRequest request = new RechargeRequest(getApplicationContext(), this, 1914);
        request.requestRechargeData(UserconfigShareprefence.get(getApplicationContext(), "Uid"), UserconfigShareprefence.get(getApplicationContext(), "loginCode"), 3);
    }

    /**
     * 请求充值信息
     */
    final void requestPayInfo() {
        showLoading(R.string.loading_data, "正在加载数据，请稍后...");
        // Uses request code 1915, which onSuccess forwards to the handler without storing
        // anything.
        RechargeRequest request = new RechargeRequest(getApplicationContext(), this, 1915);
        request.requestRechargeData(UserconfigShareprefence.get(getApplicationContext(), "Uid"), UserconfigShareprefence.get(getApplicationContext(), "loginCode"), 4);
    }

    private void createHandler() {
        handler = new EventsHandler(this);
    }

    private void initViews() {
        initTitleViews();
        scrollView = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
        // The inflated reward layout becomes the scroll view's content, so every view below is
        // looked up inside it rather than in the activity layout.
        contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_recharge_events, null);
        scrollView.setContent(contentView, 1);
        lineView1 = contentView.findViewById(R.id.line_view1);
        lineView2 = contentView.findViewById(R.id.line_view2);
        lineView3 = contentView.findViewById(R.id.line_view3);
        lineView4 = contentView.findViewById(R.id.line_view4);
        listView1 = (MyListview) contentView.findViewById(R.id.my_listview1);
        listView2 = (MyListview) contentView.findViewById(R.id.my_listview2);
        limitTimeLayout = (LinearLayout) contentView.findViewById(R.id.recharge_limit_time_ll);
        nameText = (TextView) contentView.findViewById(R.id.recharge_events_name_tv);
        detailText = (TextView) contentView.findViewById(R.id.recharge_events_detail_tv);
        stateText = (TextView) contentView.findViewById(R.id.recharge_events_state_tv);
        coverImage = (ImageView) contentView.findViewById(R.id.imageview);
        operationButton = (Button) contentView.findViewById(R.id.operation_btn);
        scrollView.setonRefreshListener(new EventsRefreshListener(this));
        titleLeftText.setText(R.string.back);
        titleLeftText.setOnClickListener(this);
        titleRightView.setVisibility(View.GONE);
        titleText.setText("充值奖励");
    }

    /**
     * 根据充值奖励信息刷新界面
     */
    final void updateViews() {
        // Each section shows its two divider lines only when its list is non-null and non-empty. A
        // new adapter is built on every call, so the list always reflects the latest result.
        if (firstList != null && firstList.size() > 0) {
            lineView1.setVisibility(View.VISIBLE);
            lineView2.setVisibility(View.VISIBLE);
            firstAdapter = new EventsAdapter(this, firstList, 1);
            listView1.setAdapter(firstAdapter);
        } else {
            lineView1.setVisibility(View.GONE);
            lineView2.setVisibility(View.GONE);
        }
        if (secondList != null && secondList.size() > 0) {
            lineView3.setVisibility(View.VISIBLE);
            lineView4.setVisibility(View.VISIBLE);
            secondAdapter = new EventsAdapter(this, secondList, 2);
            listView2.setAdapter(secondAdapter);
        } else {
            lineView3.setVisibility(View.GONE);
            lineView4.setVisibility(View.GONE);
        }
        if (activityInfo != null) {
            imageLoader.displayImage(activityInfo.getImageUrl(), coverImage, R.drawable.ic_activity);
            limitTimeLayout.setVisibility(View.VISIBLE);
            nameText.setText(activityInfo.getName());
            // An empty or missing detail becomes "" so that Html.fromHtml always receives a
            // string. The detail text may carry HTML markup.
            detailText.setText(Html.fromHtml(StringUtils.isNotEmpty(activityInfo.getDetail()) ? activityInfo.getDetail() : ""));
            // Status 0 marks the offer as expired: the price button is hidden and the label reads
            // 已过期. Any other status shows the price on the button (price 30 gives ￥30) and routes
            // its taps to onClick.
            if (activityInfo.getStatus() == 0) {
                operationButton.setVisibility(View.GONE);
                stateText.setVisibility(View.VISIBLE);
                stateText.setText("已过期");
            } else {
                operationButton.setVisibility(View.VISIBLE);
                stateText.setVisibility(View.GONE);
                operationButton.setText("￥" + activityInfo.getPrice());
                operationButton.setOnClickListener(this);
            }
        } else {
            limitTimeLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object obj, Object extraObj, Object thirdObj, int what, int arg1, int arg2) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        switch (what) {
            case 1914:
                // Fields are replaced before the message is queued, so whatever handles it sees
                // the new data. A null thirdObj leaves the previous offer in place.
                firstList = (List) obj;
                secondList = (List) extraObj;
                if (thirdObj != null) {
                    activityInfo = (PayInfo) thirdObj;
                }
                break;

            default:
                break;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onError(String errorMsg, int what, int errorno) {
        Message msg = new Message();
        // All failures share code 100000, with the error text as obj. The original request code
        // and errorno are not passed on.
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
            case R.id.operation_btn:
                // Scans every payment option for one whose price equals the offer's, and the last
                // match wins. For example, prices 6, 30, 30 against an offer of 30 picks the third
                // entry. With no match, no payInfos or no offer, the page closes instead.
                PayInfo payInfo = null;
                if (payInfoList != null && activityInfo != null) {
                    for (int i = 0; i < payInfoList.size(); i++) {
                        payInfo = activityInfo.getPrice() == ((PayInfo) payInfoList.get(i)).getPrice() ? (PayInfo) payInfoList.get(i)
                                : payInfo;
                    }
                }
                if (payInfo != null) {
                    Intent mIntent = new Intent(this, RechargeModeActivity.class);
                    mIntent.putExtra("payInfo", payInfo);
                    startActivity(mIntent);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freshscrollview);
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        // The payInfos extra is optional. When it is absent, payInfoList stays null and the offer
        // button only closes the page.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("payInfos") != null) {
            payInfoList = (List) getIntent().getExtras().get("payInfos");
        }
        // The handler must exist before any request callback can arrive. Requests start only in
        // onResume, after initViews has set up scrollView.
        createHandler();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops queued result and error messages so that none is handled after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, so rewards reload each time the page comes to the
        // front.
        requestEvents();
    }

}
