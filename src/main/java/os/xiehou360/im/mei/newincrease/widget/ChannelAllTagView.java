/*
 * Shows every channel in a pull-to-refresh list loaded with request code 7006, and opens a channel
 * after a separate entry request with code 6123. Both requests go through ChannelRequest with this
 * view as the HttpMsg listener. The despatch and handleErrorInfo callbacks only wrap results in
 * Messages. The Handler built in initHandler does the work: it fills the adapter, stops the
 * refresh header, shows errors or starts NewChannelActivity. Nothing loads at construction; loads
 * happen on a pull and whenever the host calls onResume, and the host should call onDestroy to
 * drop queued messages.
 */
package os.xiehou360.im.mei.newincrease.widget;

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
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.http.request.factory.ExtendRequestTypeCode;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.adapter.ChannelAllTagAdapter;
import os.xiehou360.im.mei.newincrease.entity.ChannelAllEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelEntity;
import os.xiehou360.im.mei.newincrease.widget.utils.EntityTransformHelper;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * Implements HttpMsg so that it can be handed to ChannelRequest as the receiver of results and
 * errors.
 */
public class ChannelAllTagView extends LinearLayout implements HttpMsg, ExtendRequestTypeCode {
    private RecyclerView rlv_all_view;
    private List list;
    private Context mContext;
    private TwinklingRefreshLayout refresh_layout;
    private TextView tvEmpty;
    /**
     * Stays null until initHandler runs; despatch and handleErrorInfo skip posting while it is
     * null.
     */
    private Handler handler;
    private ChannelAllTagAdapter adapter;

    public ChannelAllTagView(Context context) {
        this(context, null);
    }

    public ChannelAllTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        list = new ArrayList();
        init();
    }

    private void init() {
        // The no-argument Handler binds to the looper of the thread that builds this view, so
        // request results are handled on that thread.
        initHandler();
        // Inflating with this as root attaches the layout's children to this LinearLayout, and the
        // returned view is this view, which the lookups below search.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_channel_all_tag, this);
        rlv_all_view = (RecyclerView) view.findViewById(R.id.rlv_all_view);
        refresh_layout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);

        //创建默认的线性LayoutManager
        rlv_all_view.setLayoutManager(new LinearLayoutManager(mContext));

        adapter = new ChannelAllTagAdapter();
        rlv_all_view.setAdapter(adapter);

        refresh_layout.setEnableRefresh(true);
        // Load-more stays off because the list request always asks for page 0.
        refresh_layout.setEnableLoadmore(false);

        MainFreshView mainFreshView = new MainFreshView(mContext);
        refresh_layout.setHeaderView(mainFreshView);
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // When offline, the header is stopped at once and a toast is shown with no request
                // sent; otherwise the header keeps spinning until the handler receives either a
                // 7006 result or an error.
                if (!Commtool.isNetworkConnected(mContext)) {
                    refresh_layout.finishRefreshing();
                    XiehouApplication.getInstance().showToast("\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5");
                } else {
                    sendAllChannelRequest();
                    super.onRefresh(refreshLayout);
                }
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onRefreshCanceled() {
                refresh_layout.finishRefreshing();
                super.onRefreshCanceled();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the item from the adapter's current data, so the position always matches
                // the list last passed to setNewData.
                ChannelEntity channelEntity = (ChannelEntity) adapter.getData().get(position);
                ChannelInfo info = EntityTransformHelper.channelEntityTransformChannelInfo(channelEntity);
                long channelId = channelEntity.getChannelId();

                sendPrepareEntry(channelId, info);
            }
        });
    }


    /**
     * Sends the entry request with code 6123 and passes info along with it; the channel screen is
     * opened only when the handler later receives a 6123 message.
     */
    public void sendPrepareEntry(long channelId, ChannelInfo info) {
        Map<String,Object> map = new HashMap<>();
        map.put("uid", getUid());
        map.put("loginKey" , getLoginKey());
        map.put("channelId", channelId);

        new ChannelRequest(mContext, this, 6123).sendRequest(map, 0, info);
    }

    /**
     * Always requests page 0, so each load replaces the whole list rather than appending.
     */
    private void sendAllChannelRequest() {
        Map<String,Object> map = new HashMap<>();
        map.put("uid", getUid());
        map.put("loginKey" , getLoginKey());
        map.put("pageIndex" , 0);

        new ChannelRequest(mContext, this, 7006).sendRequest(map, 0, null);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The context is cast to Activity, so this view expects to be hosted by one;
                // messages that arrive after that activity starts finishing are dropped.
                if (((Activity) mContext).isFinishing()) {
                    return;
                }
                // The cases match the codes given to ChannelRequest, and 100000 is the code that
                // handleErrorInfo uses for every failure.
                switch (msg.what) {
                    case 6123:
                        ChannelInfo info = (ChannelInfo) msg.obj;
                        goToChannelActivity(info);
                        break;

                    case 7006:
                        ChannelAllEntity channels = (ChannelAllEntity) msg.obj;
                        // setNewData replaces the adapter's whole list with the server's channels.
                        adapter.setNewData(channels.getAllChannelList());
                        refresh_layout.finishRefreshing();
                        break;

                    // Any failed request, including an entry request, stops the header and shows
                    // the error text as a toast.
                    case 100000:
                        refresh_layout.finishRefreshing();
                        String error = (String) msg.obj;
                        XiehouApplication.getInstance().showToast(error);
                        break;

                }
            }
        };
    }

    /**
     * Only the channel id is passed to the new screen, read from the ChannelInfo carried by the
     * 6123 message.
     */
    public void goToChannelActivity(ChannelInfo info) {
        Intent channel = new Intent(mContext, NewChannelActivity.class);
        channel.putExtra("channelId", info.getChannelId());
        mContext.startActivity(channel);
    }

    public long getUid() {
        // Long.valueOf parses the stored string, so a missing or non-numeric uid throws
        // NumberFormatException before any request is built.
        return Long.valueOf(SharedPreEditor.getUserInfo(getContext().getApplicationContext(), "Uid"));
    }

    public String getLoginKey() {
        return SharedPreEditor.getUserInfo(mContext, "loginCode");
    }

    @Override
    public void despatch(Object obj, Object old_object, Object other_obj, int request_code, int current_progress_pos, int progress_max) {
        if (handler != null) {
            Message msg = new Message();
            msg.obj = obj;
            msg.what = request_code;

            Bundle bundle = new Bundle();
            // other_obj is cast to Serializable before it is stored under "other_msg", so it must
            // be Serializable or null.
            bundle.putSerializable("other_msg", (Serializable) other_obj);
            msg.setData(bundle);

            handler.sendMessage(msg);
        }
    }

    @Override
    public void handleErrorInfo(String error, int request_code, int minerror) {
        if (handler != null) {
            Message message = new Message();
            message.what = 100000;
            message.obj = error;
            message.arg1 = request_code;
            message.arg2 = minerror;
            handler.sendMessage(message);
        }
    }

    /**
     * The host is expected to call this on each resume, which reloads the full list.
     */
    public void onResume() {
        sendAllChannelRequest();
    }

    public void onDestroy() {
        // Clears every queued message so that no pending result is handled after the host is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
