/*
 * Shows the famous-users ranking as a two-column grid with pull-to-refresh. The constructor
 * creates the handler, builds the views and sends the first request, in that order. The view is
 * its own request callback: ChannelRequest with code 7005 reports back through despatch or
 * handleErrorInfo, which post Messages to the handler. The handler then fills the adapter or shows
 * an error toast, and stops the refresh spinner either way. Tapping a grid cell opens either the
 * user's own profile or another user's profile.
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
import android.support.v7.widget.GridLayoutManager;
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
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.http.request.factory.ExtendRequestTypeCode;
import os.xiehou360.im.mei.newincrease.adapter.TopFamousListAdapter;
import os.xiehou360.im.mei.newincrease.entity.RankUserEntity;
import os.xiehou360.im.mei.newincrease.entity.top.TopFamousEntity;
import os.xiehou360.im.mei.newincrease.widget.MainFreshView;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * Description: TopFamousView.
 * <br/>
 */
public class TopFamousView extends LinearLayout implements ExtendRequestTypeCode,HttpMsg {

    /**
     * The handler casts this to Activity and it is used to start activities, so the view must be
     * created with an Activity context.
     */
    private final Context mContext;
    private RecyclerView rv_top_famous;
    private Handler handler;
    private TwinklingRefreshLayout refresh_layout;
    private TopFamousListAdapter adapter;
    private TextView tvEmpty;
    private final android.view.LayoutInflater inflate;

    public TopFamousView(Context context) {
        this(context,null);
    }

    public TopFamousView(Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        inflate = LayoutInflater.from(mContext);
        // The handler must exist before initData sends the request, because despatch and
        // handleErrorInfo post only when the handler is non-null.
        initHandler();
        initView();
        initData();
    }

    private void initData() {
        sendTopFamousListRequest();
    }

    /**
     * Always asks for page 0, and the handler swaps in the result with setNewData. Refresh
     * therefore reloads the first page instead of appending. The code 7005 comes back as msg.what
     * and matches the handler's case 7005.
     */
    private void sendTopFamousListRequest() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", getUid());
        map.put("loginKey", getLoginKey());
        map.put("pageIndex", 0);
        new ChannelRequest(mContext, this, 7005).sendRequest(map, 0, null);
    }

    private void initView() {

        View view =
                LayoutInflater.from(mContext).inflate(R.layout.include_top_famous_list_view, this);
        rv_top_famous = (RecyclerView) view.findViewById(R.id.rv_top_famous);
        refresh_layout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);

        rv_top_famous.setLayoutManager(new GridLayoutManager(mContext, 2));
        adapter = new TopFamousListAdapter();
        rv_top_famous.setAdapter(adapter);

        refresh_layout.setEnableRefresh(true);
        // Load-more is off, so only the first page is ever shown.
        refresh_layout.setEnableLoadmore(false);

        MainFreshView mainFreshView = new MainFreshView(mContext);
        refresh_layout.setHeaderView(mainFreshView);
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // When offline, the spinner is stopped at once and a toast asks the user to check
                // the network connection, so no request is sent.
                if (!Commtool.isNetworkConnected(mContext)) {
                    refresh_layout.finishRefreshing();
                    XiehouApplication.getInstance().showToast("请检查网络是否连接");
                } else {
                    sendTopFamousListRequest();
                }
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onRefreshCanceled() {
                super.onRefreshCanceled();
                refresh_layout.finishRefreshing();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's data list. The uid is turned into a string to
                // match clickHead's comparison.
                RankUserEntity rankUserEntity = (RankUserEntity) adapter.getData().get(position);
                clickHead("" + rankUserEntity.getUid());
            }
        });

    }

    private void clickHead(String uid) {
        Intent it;
        // Compares the uids as strings. A tapped uid "123" with a stored Uid of 123 opens the self
        // profile.
        if (uid.equals("" + getUid())) {
            it = new Intent(mContext, UserInfoSelfActivity.class);
            mContext.startActivity(it);
        } else {
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(uid);
            it = new Intent(mContext, UserInfoOtherActivity.class);
            it.putExtra("userInfo", userInfo);
            it.putExtra("greet_from", 3);
            mContext.startActivity(it);
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that runs the constructor. Messages are
     * dropped once the Activity is finishing.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!((Activity) mContext).isFinishing()) {
                    switch (msg.what) {
                        case 7005:
                            TopFamousEntity famouses = (TopFamousEntity) msg.obj;
                            adapter.setNewData(famouses.getFamousList());
                            refresh_layout.finishRefreshing();
                            break;
                        // Raised by handleErrorInfo; obj carries the error text shown in the
                        // toast.
                        case 100000:
                            refresh_layout.finishRefreshing();

                            String error = (String) msg.obj;
                            XiehouApplication.getInstance().showToast(error);
                            break;
                        default:
                            break;
                    }
                }
            }
        };

    }

    /**
     * Long.valueOf throws NumberFormatException when the stored Uid is missing or not numeric.
     */
    public long getUid() {
        return Long.valueOf(SharedPreEditor.getUserInfo(this.getContext().getApplicationContext(),
                "Uid"));
    }

    public String getLoginKey() {
        return SharedPreEditor.getUserInfo(mContext, "loginCode");
    }

    @Override
    public void despatch(Object obj, Object target, Object src, int model, int flag, int searchType) {
        if (handler != null) {
            Message msg = new Message();
            msg.obj = obj;
            msg.what = model;
            Bundle bundle = new Bundle();
            bundle.putSerializable("other_msg", (Serializable) src);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void handleErrorInfo(String str, int flag, int error) {
        if (handler != null) {
            Message msg = new Message();
            msg.obj = str;
            msg.what = 100000;
            msg.arg1 = flag;
            msg.arg2 = error;
            handler.sendMessage(msg);
        }
    }
}
