/*
 * Shows the user's diamond and bean balances, an optional recharge banner and a list of recharge
 * options, and lets the user trade diamonds for beans. Each request is sent through a
 * RechargeOperation tagged with a request code; its reply comes back through despatch or
 * handleErrorInfo, which post to one Handler that switches on that code and updates the views. The
 * adapter reads the payInfos field directly, so a 1901 reply replaces the list it draws. The
 * bean-exchange list is fetched once and cached. rechargePayInfo is set before an exchange request
 * so the success toast can name the cost.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RechargeOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.PayInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.ExchangeBeansDialog;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * Implements HttpMsg so it can pass itself to RechargeOperation as the receiver of replies and
 * errors for every request it makes.
 */
public class RechargeMainActivity extends BaseActivity implements HttpMsg, View.OnClickListener {
    private PullToFreshScrollView pullToFreshScrollView;
    private PayListAdapter payListAdapter;//支付列表数据适配器
    private View view;
    private ImageView recharge_banner_img;//充值活动图片
    /**
     * Starts as an empty list so getCount returns 0 before the first reply; it is only ever
     * reassigned to a non-null reply object.
     */
    private List<PayInfo> payInfos = new ArrayList<PayInfo>();//充值列表数据
    private MyListview my_listview;//充值选项列表
    private TextView diamond_tv, bean_tv;
    private View line_view1, line_view2;
    private Button exchange_btn;//点击兑魔豆按钮
    private LinearLayout bean_ll;
    private View devide_view_line;//分割线

    /**
     * Null until the first 1911 reply arrives; while null, a tap on the exchange button or bean
     * row fetches the list, and afterwards the cached list is shown without asking again.
     */
    private List<PayInfo> exchangePayInfos;//魔豆兑换列表

    private UserconfigShareprefence userconfigShareprefence;
    private ExchangeBeansDialog exchangeBeansDialog;//点击魔豆弹出框
    private Handler handler;//处理网络回调消息
    /**
     * Set just before an exchange request is sent; the 1902 success case reads its diamond count
     * for the toast.
     */
    private PayInfo rechargePayInfo;//兑换时 的支付信息
    private CommDialog commDialog;//提示框
    ImageLoader imageLoader;//加载图片及缓存

    @Override
    protected void onDestroy() {
        // Drops queued messages, including the 500 ms delayed list refresh, so none of them reach
        // views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freshscrollview);
        userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        // The "message" extra marks entry from the message page, and such an entry is counted as
        // one click for analytics.
        if (getIntent().getBooleanExtra("message", false)) {
            userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_MESSAGE_RECHARGE, 0);//从信息页面进入充值
        }
        // The handler must exist before any request is sent, because despatch posts to it. The
        // adapter must exist before initWidget, which attaches it to the list.
        initHandler();
        payListAdapter = new PayListAdapter();
        initWidget();
        // Fills the counters from stored values (0 when none are stored) so something shows before
        // the wealth reply arrives.
        setMyAccount();//设置我的账户信息
        pullToFreshScrollView.fresh();//刷新
        getPayList();
    }

    /**
     * 获取支付列表
     */
    private void getPayList() {
        //获取列表
        RechargeOperation rechargeOperation = new RechargeOperation(getApplicationContext(), this, 1901);
        // Tagging the operation with 1901 routes its reply to the 1901 case of the handler. The
        // same method also refreshes the balances, so a pull-to-refresh updates both.
        rechargeOperation.getPayList(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), 2);
        getMyWealth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getRechargeEvent();
        getMyWealth();//获取我的财富
    }

    /**
     * 获取我的财富信息---钻石和兑魔豆
     */
    private void getMyWealth() {
        // getAccountInfo serves three requests here, told apart by its first argument: 1 for the
        // wealth query (code 1912), 2 for the exchange list (code 1911) and 3 for an exchange
        // (code 1902).
        RechargeOperation rechargeOperation = new RechargeOperation(getApplicationContext(), this, 1912);
        rechargeOperation.getAccountInfo(1, SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), -1);
    }

    /**
     * 获取充值活动
     */
    private void getRechargeEvent() {
        RechargeOperation rechargeOperation = new RechargeOperation(getApplicationContext(), this, 1913);
        rechargeOperation.RechargeEventOperation(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), 6);
    }

    /**
     * 初始化布局
     */
    private void initWidget() {
        findTitleView();
        pullToFreshScrollView = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
        // The recharge page is inflated separately and inserted into the pull-to-refresh scroll
        // view as its child at index 1, so every lookup below goes through this view, not the
        // activity.
        view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_recharge_main, null);
        pullToFreshScrollView.addChild(view, 1);
        diamond_tv = (TextView) view.findViewById(R.id.diamond_tv);//钻石数
        bean_tv = (TextView) view.findViewById(R.id.bean_tv);//魔豆数
        exchange_btn = (Button) view.findViewById(R.id.exchange_btn);//兑换按钮
        bean_ll = (LinearLayout) view.findViewById(R.id.bean_ll);
        recharge_banner_img = (ImageView) view.findViewById(R.id.recharge_banner_img);//充值活动图片
        devide_view_line = view.findViewById(R.id.devide_view_line);//分割线
        line_view1 = view.findViewById(R.id.line_view1);
        line_view2 = view.findViewById(R.id.line_view2);
        my_listview = (MyListview) view.findViewById(R.id.my_listview);//支付列表

        title_left_tv.setText(R.string.back);
        title_right_tv.setText(R.string.my_bill);
        title_right_tv.setTextColor(getResources().getColor(R.color.title_text_color));
        title_tv.setText(R.string.me_wallet);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setOnClickListener(this);
        exchange_btn.setOnClickListener(this);
        title_left_tv.setOnClickListener(this);
        bean_ll.setOnClickListener(this);

        // A pull reloads the pay list, which also refreshes the balances, and the banner. The
        // exchange list is not reloaded and stays cached.
        pullToFreshScrollView.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPayList();
                getRechargeEvent();
            }
        });
        // The banner spans the screen width at a 8:3 ratio. For example, a 720 px wide screen
        // gives 720 * 3 / 8 = 270 px high. Multiplying before dividing keeps integer truncation to
        // the last step.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth * 3 / 8);
        recharge_banner_img.setLayoutParams(layoutParams);
        my_listview.setAdapter(payListAdapter);
        // Giving the title focus keeps the initial focus off the list inside the scroll view, so
        // the page does not open scrolled down to it.
        title_tv.setFocusable(true);
        title_tv.setFocusableInTouchMode(true);
        title_tv.requestFocus();
    }


    private void initHandler() {

        this.handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Marks the adapter as changed, so later 1901 replies no longer schedule
                    // another delayed redraw. The flag is never reset, so only the first load gets
                    // this second pass.
                    case 1://刷新列表
                        payListAdapter.setChange(true);
                        payListAdapter.notifyDataSetChanged();
                        break;
                    case 1901://获取支付列表
                        setUnloading();
                        pullToFreshScrollView.onRefreshComplete();
                        if (msg.obj != null) {
                            // An unchecked cast: the reply object for code 1901 is taken to be a
                            // List of PayInfo and becomes the list the adapter reads.
                            payInfos = (List<PayInfo>) msg.obj;
                            setPayListInfo();
                        }
                        // This runs even when the reply carried no list, so the first reply always
                        // schedules the one delayed redraw.
                        if (!payListAdapter.isChange()) {
                            handler.sendEmptyMessageDelayed(1, 500);//延时再刷新一次列表
                        }

                        break;
                    case 1902://兑换--成功
                        setUnloading();
                        pullToFreshScrollView.onRefreshComplete();
                        // If no pay info was recorded for this exchange, a generic success toast
                        // is shown instead of one naming the diamond cost.
                        if (rechargePayInfo != null) {
                            XiehouApplication.getInstance().showToast("恭喜，兑换成功，消耗" + rechargePayInfo.getDiamond() + "钻石");
                        } else {
                            XiehouApplication.getInstance().showToast("兑换成功");
                        }
                        // Balances are fetched again so the counters reflect the diamonds spent
                        // and beans gained.
                        getMyWealth();
                        break;
                    case 1911://获取兑换列表
                        setUnloading();
                        pullToFreshScrollView.onRefreshComplete();
                        // exchangeBeansDialog is non-null here because onClick creates it before
                        // sending the 1911 request. The isFinishing check keeps the dialog from
                        // being shown on a closing activity.
                        if (msg.obj != null && !RechargeMainActivity.this.isFinishing()) {
                            exchangePayInfos = (List<PayInfo>) msg.obj;
                            exchangeBeansDialog.showDialogList(RechargeMainActivity.this, exchangePayInfos);
                        }

                        break;
                    case 1912://获取我的财富--成功
                        // String.valueOf turns a null reply into the text "null" rather than
                        // throwing. The counters are then redrawn from the stored "diamond" and
                        // "bean" values.
                        saveMyaccount(String.valueOf(msg.obj));
                        setMyAccount();
                        break;
                    case 1913://充值活动
                        String url = (String) msg.obj;
                        // A valid URL shows the banner and hides the divider line. Otherwise the
                        // banner is hidden and the divider takes its place.
                        if (Commtool.stringValid(url)) {
                            recharge_banner_img.setVisibility(View.VISIBLE);
                            devide_view_line.setVisibility(View.GONE);
                            imageLoader.download(url, recharge_banner_img, R.drawable.img_default);
                        } else {
                            recharge_banner_img.setVisibility(View.GONE);
                            devide_view_line.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Only handleErrorInfo produces this code.
                    case 100000://系统错误
                        setUnloading();
                        pullToFreshScrollView.onRefreshComplete();
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        break;
                }
            }
        };

    }

    /**
     * 设置我的账户信息
     */
    private void setMyAccount() {
        // Concatenating with "" turns the stored int into display text.
        diamond_tv.setText("" + userconfigShareprefence.getIntValue("diamond", 0));
        bean_tv.setText("" + userconfigShareprefence.getIntValue("bean", 0));
    }

    /**
     * 设置充值列表信息
     */
    private void setPayListInfo() {
        // The separator lines are shown only when there is at least one option; an empty list
        // hides them. The list is told of the new data either way, so an empty reply clears the
        // rows shown before.
        if (payInfos != null && payInfos.size() > 0) {
            line_view1.setVisibility(View.VISIBLE);
            line_view2.setVisibility(View.VISIBLE);
        } else {
            line_view1.setVisibility(View.GONE);
            line_view2.setVisibility(View.GONE);
        }
        payListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv://返回
                finish();
                break;
            case R.id.title_right_tv://账单
                Intent it = new Intent(RechargeMainActivity.this, MyBillActivity.class);
                startActivity(it);
                break;
            // Both the bean row and the exchange button open the same exchange dialog.
            case R.id.bean_ll://兑换魔豆
            case R.id.exchange_btn://兑换魔豆

                if (exchangeBeansDialog == null) {
                    exchangeBeansDialog = new ExchangeBeansDialog(RechargeMainActivity.this);
                }
                // The loading indicator stays up until the 1911 reply or an error message reaches
                // the handler. This request passes null where the other account requests pass the
                // login code.
                if (exchangePayInfos == null) {
                    setLoading(R.string.loading_data, "正在加载数据，请稍后...");
                    RechargeOperation rechargeOperation = new RechargeOperation(getApplicationContext(), this, 1911);
                    rechargeOperation.getAccountInfo(2, SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), null, -1);
                } else {
                    exchangeBeansDialog.showDialogList(RechargeMainActivity.this, exchangePayInfos);
                }

                break;
        }
    }

    /**
     * 支付列表数据适配器
     */
    class PayListAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
        private boolean change;

        /**
         * Read and set only by the handler, to decide whether the delayed redraw after a pay-list
         * reply is still needed.
         */
        public boolean isChange() {
            return change;
        }

        public void setChange(boolean change) {
            this.change = change;
        }

        public PayListAdapter() {

        }

        @Override
        public int getCount() {
            return payInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its views are looked up once, then
            // stored as the tag for later reuse.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_recharge, null);
                holder = new ViewHolder();
                holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);//头像
                holder.operation_btn = (Button) convertView.findViewById(R.id.operation_btn);//价格
                holder.recharge__name_tv = (TextView) convertView.findViewById(R.id.recharge__name_tv);//充值的名称
                holder.recharge_detail_tv = (TextView) convertView.findViewById(R.id.recharge_detail_tv);//详细--赠送多少钻石
                holder.line_ll = convertView.findViewById(R.id.line_ll);
                convertView.setTag(holder);
            } else {
                // 已经存在直接取出
                holder = (ViewHolder) convertView.getTag();
            }
            final PayInfo payInfo = payInfos.get(position);
            // The separator under a row is hidden only for the last row. With 4 options, position
            // 3 hides it and positions 0 to 2 show it.
            if (position == payInfos.size() - 1) {
                holder.line_ll.setVisibility(View.GONE);
            } else {
                holder.line_ll.setVisibility(View.VISIBLE);
            }
            holder.operation_btn.setText("￥" + payInfo.getPrice());
            holder.recharge__name_tv.setText(payInfo.getDiamond() + "钻石");
            // The bonus line appears only for a positive extra_diamond, shown with the amount in
            // green. Otherwise it is hidden and its text cleared so a recycled row keeps nothing
            // from an earlier option.
            if (payInfo.getExtra_diamond() > 0) {
                holder.recharge_detail_tv.setVisibility(View.VISIBLE);
                holder.recharge_detail_tv.setText(Html.fromHtml("额外赠送<font color='#53d769'>" + payInfo.getExtra_diamond() + "</font>钻石"));
            } else {
                holder.recharge_detail_tv.setVisibility(View.GONE);
                holder.recharge_detail_tv.setText("");
            }

            // The diamond icon is the fallback image for the row while the option's image loads.
            imageLoader.download(payInfo.getImage(), holder.head_img, R.drawable.ic_diamond);

            // A new listener is bound on every bind so a recycled button opens the option now in
            // the row, not the one it showed before.
            holder.operation_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent itIntent = new Intent(RechargeMainActivity.this, RechargeModeActivity.class);
                    // putExtra accepts the PayInfo directly, so PayInfo is Serializable or
                    // Parcelable, and RechargeModeActivity receives it under the key "payInfo".
                    itIntent.putExtra("payInfo", payInfo);
                    startActivity(itIntent);
                }
            });
            return convertView;
        }
    }

    /**
     * Builds the listener for an entry of the exchange list. A tap closes the exchange dialog and
     * asks for confirmation in one reused CommDialog. For diamond 10 and bean 100 the prompt reads
     * "确定花费10钻石兑换100魔豆吗？". The confirm button gets the listener from the one-argument overload.
     */
    public View.OnClickListener getExchangeClick(final int position, final PayInfo payInfo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exchangeBeansDialog != null) {
                    exchangeBeansDialog.dismiss();
                }
                if (commDialog == null) {
                    commDialog = new CommDialog(RechargeMainActivity.this);
                }
                commDialog.showDialogComm2(getExchangeClick(payInfo), "确定花费" + payInfo.getDiamond() + "钻石兑换" + payInfo.getBean() + "魔豆吗？", null, null, "兑换", null);


            }
        };
    }

    /**
     * 设置兑换的点击事件
     *
     * @param payInfo
     * @return
     */
    private View.OnClickListener getExchangeClick(final PayInfo payInfo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is closed and loading shown first. The chosen option is
                // remembered for the success toast before the request goes out with its code and
                // tag 1902.
                commDialog.dismiss();
                setLoading(R.string.loading_data, "正在加载数据，请稍后...");
                rechargePayInfo = payInfo;
                RechargeOperation rechargeOperation = new RechargeOperation(getApplicationContext(), RechargeMainActivity.this, 1902);
                rechargeOperation.getAccountInfo(3, SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), payInfo.getCode());

            }
        };
    }

    /**
     * Static so holders keep no reference to the activity. Each holder is kept as a row's tag so
     * rebinding skips findViewById.
     */
    static final class ViewHolder {
        TextView recharge__name_tv;//充值的名称
        TextView recharge_detail_tv;//详细--赠送多少钻石
        ImageView head_img;//头像
        Button operation_btn;//操作按钮
        View line_ll;
    }

    /**
     * Network results arrive here; type is the request code given to RechargeOperation (1901,
     * 1902, 1911, 1912, 1913) and becomes msg.what, and object becomes msg.obj. Work is posted to
     * the handler so views are only touched on the main thread.
     */
    @Override
    public void despatch(Object object, Object object1, Object extra, int type,
                         int arg1, int arg2) {
        // Only the reply object and the request code are forwarded; object1, extra, arg1 and arg2
        // are not passed on to the handler.
        Message message = new Message();
        message.what = type;
        message.obj = object;
        handler.sendMessage(message);

    }

    @Override
    public void handleErrorInfo(String err, int code, int type) {
        // Failures of the wealth query (1912) and banner query (1913) are silent; every other
        // request code is turned into the 100000 message, which hides loading, ends the refresh
        // and shows err as a toast.
        if (type != 1912 && type != 1913) {
            Message message = new Message();
            message.what = 100000;
            message.obj = err;
            handler.sendMessage(message);
        }

    }
}
