/*
 * Shows the marriage ranking as a pull-to-refresh list. Two header views, yesterday's top pairs
 * and today's first three pairs, sit above a RecyclerView that holds today's remaining pairs. The
 * constructor builds the handler, then the views, then sends the ranking request. ChannelRequest
 * answers through despatch or handleErrorInfo, which post a Message to the handler so the result
 * is applied on that handler's thread. The handler fills both headers and the list and ends any
 * refresh in progress. Tapping a head in a row opens the self or other-user profile.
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
import os.xiehou360.im.mei.newincrease.adapter.TopMarryListAdapter;
import os.xiehou360.im.mei.newincrease.entity.RankUserEntity;
import os.xiehou360.im.mei.newincrease.entity.RankUserPairEntity;
import os.xiehou360.im.mei.newincrease.entity.main.TopListPairEntity;
import os.xiehou360.im.mei.newincrease.widget.MainFreshView;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 结婚榜 RecyclerView
 */
@SuppressWarnings("ALL")
public class TopMarryListView extends LinearLayout implements HttpMsg, ExtendRequestTypeCode {

    /**
     * Cast to Activity in the handler's isFinishing check, so this view must be created with an
     * Activity context. It is also used to start the profile activities.
     */
    private Context mContext;

    /**
     * Header views added above the list in init; addHeader refills them from each successful
     * response.
     */
    private TopYesterdayMarryView yesterdayView;
    private TopTodayMarryView todayView;

    private TwinklingRefreshLayout refresh_layout;
    private RecyclerView rv_top_marry;
    /**
     * Holds only today's pairs after the first three, because todayView shows the first three.
     */
    private TopMarryListAdapter adapter;

    private final LayoutInflater inflate;
    private TextView tvEmpty;
    private Handler handler;
    /**
     * Uid text cached by getUid; once it passes Commtool.stringValid it is not read from storage
     * again.
     */
    private String myUid;

    public TopMarryListView(Context context) {
        this(context, null);
    }

    public TopMarryListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate = LayoutInflater.from(mContext);
        // Order matters: the handler must exist before initData sends the request, and init must
        // create the adapter and headers that the handler writes to.
        initHandler();
        init();
        initData();
    }

    /**
     * 请求网络数据
     */
    private void initData() {
        sendTopMarryListRequest();
    }

    private void init() {
        // inflate with a non-null root attaches the layout to this view and returns this view, so
        // the lookups below search the attached layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.include_top_marry_list_view, this);
        rv_top_marry = (RecyclerView) view.findViewById(R.id.rv_top_marry);
        refresh_layout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);


        rv_top_marry.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new TopMarryListAdapter();
        rv_top_marry.setAdapter(adapter);



        //addHeader
        yesterdayView = new TopYesterdayMarryView(mContext);
        // Headers appear in the order they are added: yesterday's block first, then today's top
        // three.
        adapter.addHeaderView(yesterdayView);
        todayView = new TopTodayMarryView(mContext);
        adapter.addHeaderView(todayView);


        //下拉刷新
        refresh_layout.setEnableRefresh(true);
        // Only pull-down refresh is enabled; the request always asks for pageIndex 0, so there is
        // nothing to load more.
        refresh_layout.setEnableLoadmore(false);
        MainFreshView mainFreshView = new MainFreshView(mContext);
        mainFreshView.setFreshViewBackgroudColor(R.color.fresh_bg);
        refresh_layout.setHeaderView(mainFreshView);
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Without a network the spinner closes at once and no request is sent. Otherwise
                // the refresh stays open until the handler gets a 7004 or 100000 message and calls
                // finishRefreshing.
                if (!Commtool.isNetworkConnected(mContext)) {
                    refresh_layout.finishRefreshing();
                    XiehouApplication.getInstance().showToast("请检查网络是否连接");
                    return;
                }
                 sendTopMarryListRequest();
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

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks up the pair at the clicked position in the adapter data, then opens the
                // profile of the side whose head view was tapped. Clicks on other child views do
                // nothing.
                RankUserPairEntity rankUserPairEntity = ((List<RankUserPairEntity>) adapter.getData()).get(position);
                RankUserEntity left = rankUserPairEntity.getLeft();
                RankUserEntity right = rankUserPairEntity.getRight();
                if (view.getId() == R.id.iv_head_left) {
                    clickHead("" + left.getUid());
                } else if (view.getId() == R.id.iv_head_right) {
                    clickHead("" + right.getUid());
                }
            }
        });
    }


    //------------------------------ click ------------------------------
    private void clickHead(String uid) {
        //判断是否是自己
        if (uid.equals("" + getUid())) {
            // The uid string is compared with getUid() turned into text, e.g. "1024" equals "" +
            // 1024L. A match opens the current user's own page.
            Intent it = new Intent(mContext, UserInfoSelfActivity.class);
            mContext.startActivity(it);
        } else {
            // Any other uid opens the other-user page with a UserInfo holding only that uid, plus
            // greet_from 3.
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(uid);
            Intent it = new Intent(mContext, UserInfoOtherActivity.class);
            it.putExtra("userInfo", userInfo);
            it.putExtra("greet_from", 3);
            mContext.startActivity(it);
        }
    }

    //------------------------------ net ------------------------------

    /**
     * 结婚榜单网络请求
     */
    private void sendTopMarryListRequest() {
        // Request body: current uid, login key, type 3 and pageIndex 0. Request code 7004 is the
        // value handleMessage matches when the reply is posted.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", getUid());
        map.put("loginKey", getLoginKey());
        map.put("type", 3);
        map.put("pageIndex", 0);
        // Replies come back through despatch or handleErrorInfo on this object.
        new ChannelRequest(mContext, this, 7004).sendRequest(map, 0, null);
    }

    /**
     * 依次接受传递过来的 handler 类型，根据 what 值加以判断并处理。
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Built without a Looper argument, so it binds to the Looper of the thread that constructs
        // this view. Messages posted from the network callbacks are processed there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops replies once the hosting Activity is finishing, so no views are touched
                // while it closes; finishRefreshing is skipped in that case too.
                if (((Activity) mContext).isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 7004: {
                        TopListPairEntity topListPairEntity = (TopListPairEntity) msg.obj;
                        // Headers are filled from the full response before the list is trimmed.
                        addHeader(topListPairEntity);
                        List<RankUserPairEntity> todayList = topListPairEntity.getTodayList();
                        int size = todayList.size();
                        // todayView already shows the first three pairs, so the list gets the
                        // rest. With 10 pairs, subList(3, 10) puts indices 3 to 9, seven rows,
                        // into the adapter. With three or fewer pairs the adapter keeps whatever
                        // it showed before.
                        if (size > 3) {
                            List<RankUserPairEntity> list = todayList.subList(3, size);
                            adapter.setNewData(list);
                        }
                        refresh_layout.finishRefreshing();
                        break;
                    }
                    case 100000: {
                        // Error path: closes the refresh and shows the error text from
                        // handleErrorInfo. The status codes in arg1 and arg2 are not read here.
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
    private void addHeader(TopListPairEntity topListPairEntity) {
        // top3List feeds the yesterday header, while the today header gets the whole todayList and
        // shows its first three entries.
        List<RankUserPairEntity> top3List = topListPairEntity.getTop3List();
        List<RankUserPairEntity> todayList = topListPairEntity.getTodayList();
        yesterdayView.setTopYesterDayData(top3List);
        todayView.setTopTodayList(todayList);
    }


    //---------------------------- Cache&Net Data ----------------------------

    /**
     * 当前登录用户的 uid
     */
    public long getUid() {
        // Reads "Uid" from stored user info only while the cache fails Commtool.stringValid, then
        // parses it. A stored value that is not a decimal long makes Long.valueOf throw
        // NumberFormatException.
        if (!Commtool.stringValid(myUid)) {
            myUid = SharedPreEditor.getUserInfo(getContext().getApplicationContext(), "Uid");
        }
        return Long.valueOf(myUid);
    }

    /**
     * 获取用户的登录 key
     */

    public String getLoginKey() {
        // Read from stored user info on every call; unlike the uid, it is not cached.
        return SharedPreEditor.getUserInfo(mContext, "loginCode");

    }


    //------------------------------ http ------------------------------
    @Override
    public void despatch(Object obj, Object allStickers, Object other_msg, int what, int statuscode,
                         int connection_type) {
        // Called by ChannelRequest on success. The result and request code are posted to the
        // handler so UI work runs on its thread. other_msg goes into the message Bundle under
        // "other_msg"; allStickers, statuscode and connection_type are not passed on.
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
        // A failure becomes message 100000 with the error text as obj, handled by the branch that
        // ends the refresh and shows a toast.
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
