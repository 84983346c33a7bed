/*
 * Shows a ranking of single users as a pull-to-refresh list. A yesterday header and a today header
 * sit above a RecyclerView of today's users after the first three. The constructor stores the
 * ranking type, builds the handler, then the views, then requests that type. ChannelRequest
 * answers through despatch or handleErrorInfo, which post Messages to the handler. On a 7003 reply
 * the handler fills the headers and the list; on an error it shows a toast; in both cases it ends
 * any refresh in progress. Tapping a row opens that user's profile.
 */
package os.xiehou360.im.mei.newincrease.widget.rank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.http.request.factory.ExtendRequestTypeCode;
import os.xiehou360.im.mei.newincrease.adapter.TopThreeListAdapter;
import os.xiehou360.im.mei.newincrease.entity.RankUserEntity;
import os.xiehou360.im.mei.newincrease.entity.main.TopListEntity;
import os.xiehou360.im.mei.newincrease.widget.MainFreshView;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 排行榜 RecyclerView
 */
@SuppressWarnings("ALL")
public class TopThreeListView extends LinearLayout implements HttpMsg, ExtendRequestTypeCode {

    /**
     * Cast to Activity in the handler's isFinishing check, so this view needs an Activity context.
     * It also starts the profile activities.
     */
    private Context mContext;

    private TopYesterdayView yesterdayView;
    private TopTodayView todayView;

    private TwinklingRefreshLayout refresh_layout;
    private RecyclerView rv_top_three;
    private TopThreeListAdapter adapter;

    private final LayoutInflater inflate;
    private TextView tvEmpty;
    private Handler handler;
    private String myUid;
    /**
     * Ranking type sent as the "type" field of every request from this view.
     */
    int type;

    public TopThreeListView(Context context) {
        // Without a type argument the type defaults to 1.
        this(context, null,1);
    }
    public TopThreeListView(Context context,int type) {
        this(context, null,type);
    }

    public TopThreeListView(Context context, @Nullable AttributeSet attrs ,int type) {
        super(context, attrs);
        mContext = context;
        this.type = type;
        inflate = LayoutInflater.from(mContext);
        // The handler is created before the request goes out, and init builds the adapter and
        // headers that the handler fills before initData sends the request.
        initHandler();
        init();
        initData();
    }

    /**
     * 请求网络数据
     */
    private void initData() {

        sendTopThreeListRequest();

    }


    private void init() {


        // With this view as root the layout is attached here, and the returned view is this view
        // itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.include_top_three_list_view, this);
        rv_top_three = (RecyclerView) view.findViewById(R.id.rv_top_three);
        refresh_layout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);


        rv_top_three.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new TopThreeListAdapter();
        rv_top_three.setAdapter(adapter);
        //addHeader
        yesterdayView = new TopYesterdayView(mContext);
        // Yesterday's header is added first, so it sits above today's.
        adapter.addHeaderView(yesterdayView);
        todayView = new TopTodayView(mContext);
        adapter.addHeaderView(todayView);


        //下拉刷新
        refresh_layout.setEnableRefresh(true);
        // Load-more is off; every request asks for pageIndex 1.
        refresh_layout.setEnableLoadmore(false);
        MainFreshView mainFreshView = new MainFreshView(mContext);
        mainFreshView.setFreshViewBackgroudColor(R.color.fresh_bg);
        refresh_layout.setHeaderView(mainFreshView);
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // With no network the refresh ends immediately with a toast. Otherwise it stays
                // open until a 7003 or 100000 message reaches the handler.
                if (!Commtool.isNetworkConnected(mContext)) {
                    refresh_layout.finishRefreshing();
                    XiehouApplication.getInstance().showToast("请检查网络是否连接");
                    return;
                }
                sendTopThreeListRequest();
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onRefreshCanceled() {
                super.onRefreshCanceled();
                // Closes the refresh header when the pull is cancelled.
                refresh_layout.finishRefreshing();
            }
        });


        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Whole-row click: takes the user at the clicked position of the adapter data and
                // opens their profile.
                RankUserEntity rankUserEntity = ((List<RankUserEntity>) adapter.getData()).get(position);
                    clickHead("" + rankUserEntity.getUid());
            }
        });

    }



    //------------------------------ click ------------------------------
    private void clickHead(String uid) {
        //判断是否是自己
        if (uid.equals("" + getUid())) {
            // The tapped uid text is matched against the numeric uid written as text, e.g. "57"
            // against "" + 57L. A match opens the self page.
            Intent it = new Intent(mContext, UserInfoSelfActivity.class);
            mContext.startActivity(it);
        } else {
            // Other users get the other-user page with a UserInfo carrying just the uid, plus
            // greet_from 3.
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(uid);
            Intent it = new Intent(mContext, UserInfoOtherActivity.class);
            it.putExtra("userInfo", userInfo);
            it.putExtra("greet_from", 3);
            mContext.startActivity(it);
        }
    }


    private void sendTopThreeListRequest() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Sends uid, login key, the stored type and pageIndex 1 under request code 7003, which
        // handleMessage matches when the reply is posted.
        map.put("uid", getUid());
        map.put("loginKey", getLoginKey());
        map.put("type", type);
        map.put("pageIndex", 1);
        new ChannelRequest(mContext, this, 7003).sendRequest(map, 0, null);
    }


    /**
     * 依次接受传递过来的 handler 类型，根据 what 值加以判断并处理。
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Bound to the Looper of the thread that constructs this view, so replies posted from
        // network callbacks are handled on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Once the Activity is finishing, replies are ignored and the refresh is not
                // ended.
                if (((Activity) mContext).isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 7003: {
                        TopListEntity topListEntity = (TopListEntity) msg.obj;
                        // Headers get the full response first; the list below only gets the tail.
                        addHeader(topListEntity);
                        List<RankUserEntity> todayList = topListEntity.getTodayList();
                        int size = todayList.size();
                        // The today header shows the first three users, so only the rest go to the
                        // list: 5 users give subList(3, 5), two rows. With three or fewer users
                        // the previous list stays in place.
                        if (size > 3) {
                            List<RankUserEntity> list = todayList.subList(3, size);
                            adapter.setNewData(list);
                        }
                        refresh_layout.finishRefreshing();
                        break;
                    }
                    case 100000: {
                        // Ends the refresh and shows the error text; arg1 and arg2 are not used
                        // here.
                        refresh_layout.finishRefreshing();
                        String error = (String) msg.obj;
                        XiehouApplication.getInstance().showToast(error);
                        break;
                    }
                    default:
                        break;
                }

            }
        };
    }

    /**
     * addHeaderData
     */
    private void addHeader(TopListEntity topListEntity) {
        // top3List goes to the yesterday header; the today header receives the whole todayList.
        List<RankUserEntity> top3List = topListEntity.getTop3List();
        List<RankUserEntity> todayList = topListEntity.getTodayList();
        yesterdayView.setTopYesterDayData(top3List);
        todayView.setTopTodayList(todayList);
    }



    //---------------------------- Cache&Net Data ----------------------------

    /**
     * 当前登录用户的 uid
     */
    public long getUid() {
        // Loads "Uid" from stored user info only while the cached text fails Commtool.stringValid.
        // Text that is not a decimal long makes Long.valueOf throw NumberFormatException.
        if (!Commtool.stringValid(myUid)) {
            myUid = SharedPreEditor.getUserInfo(getContext().getApplicationContext(), "Uid");
        }
        return Long.valueOf(myUid);
    }

    /**
     * 获取用户的登录 key
     */

    public String getLoginKey() {
        // Fetched from stored user info on each call, with no caching.
        return SharedPreEditor.getUserInfo(mContext, "loginCode");

    }


    //------------------------------ http ------------------------------
    @Override
    public void despatch(Object obj, Object allStickers, Object other_msg, int what, int statuscode,
                         int connection_type) {
        // Success callback: wraps the result and request code in a Message for the handler.
        // other_msg is stored in the Bundle under "other_msg"; the remaining arguments are
        // dropped.
        if (handler == null) {
            return;
        }
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putSerializable("other_msg", (Serializable) other_msg);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void handleErrorInfo(String errorInfo, int statuscode, int statuscode2) {
        // Failures are posted as message 100000 carrying the error text and both status codes.
        if (handler == null) {
            return;
        }
        Message message = new Message();

        message.what = 100000;
        message.obj = errorInfo;
        message.arg1 = statuscode;
        message.arg2 = statuscode2;
        handler.sendMessage(message);
    }
}
