/*
 * Shows a pull-to-refresh list of channels fetched with request code 7001, and opens a channel
 * after an entry request with code 6123. It loads once from init, then again on each pull and on
 * each onResume call, reading the uid from UserconfigShareprefence. Results reach the Handler
 * through despatch and handleErrorInfo. The handler replaces the list, stops the refresh header,
 * shows errors as toasts or starts NewChannelActivity. The host should call onDestroy to drop
 * queued messages.
 */
package os.xiehou360.im.mei.newincrease.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.http.request.factory.ExtendRequestTypeCode;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.adapter.HomeMainAdapter;
import os.xiehou360.im.mei.newincrease.entity.ChannelEntity;
import os.xiehou360.im.mei.newincrease.widget.utils.EntityTransformHelper;

public class ChannelAttentionView extends LinearLayout implements HttpMsg,ExtendRequestTypeCode {

    private Context mContext;
    private RecyclerView rv_channel_attention;
    private TwinklingRefreshLayout refresh_layout;
    /**
     * Shared by the adapter and the click listener; each 7001 result replaces it along with the
     * adapter data, so list positions stay aligned with what is shown.
     */
    private List<ChannelEntity> channels;
    private Handler handler;
    private UserconfigShareprefence mUserconfigShareprefence;
    private HomeMainAdapter adapter;

    public ChannelAttentionView(Context context) {
        this(context, null);
    }

    public ChannelAttentionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors funnel here, so init runs exactly once per instance.
     */
    public ChannelAttentionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        channels = new ArrayList<>();

        init();
    }

    public void init() {
        // Created first because sendAttentionChannelRequest, called at the end of init, reads the
        // uid from it.
        mUserconfigShareprefence = new UserconfigShareprefence(mContext);

        View view = LayoutInflater.from(mContext).inflate(R.layout.include_channel_attention, this);
        refresh_layout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        rv_channel_attention = (RecyclerView) view.findViewById(R.id.rv_channel_attention);
        rv_channel_attention.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with the empty list; the first 7001 result fills it.
        adapter = new HomeMainAdapter(channels);
        rv_channel_attention.setAdapter(adapter);

        refresh_layout.setEnableRefresh(true);
        refresh_layout.setEnableLoadmore(false);
        MainFreshView mainFreshView = new MainFreshView(mContext);
        refresh_layout.setHeaderView(mainFreshView);
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Unlike the all-channels view, there is no network check here; a failed request
                // reaches the handler's error branch, which stops the header.
                sendAttentionChannelRequest();
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the channels field rather than the adapter; both hold the last 7001
                // result, so the position matches the list that was tapped.
                ChannelEntity channelEntity = channels.get(position);
                ChannelInfo info = EntityTransformHelper.channelEntityTransformChannelInfo(channelEntity);
                long channelId = channelEntity.getChannelId();

                sendPrepareEntry(channelId, info);
            }
        });

        // The handler must exist before the first request is sent, since despatch and
        // handleErrorInfo drop any result that arrives while it is null.
        initHandler();
        sendAttentionChannelRequest();//网络请求
    }

    private void sendAttentionChannelRequest() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(mUserconfigShareprefence.getUid()));
        map.put("loginKey", SharedPreEditor.getUserInfo(mContext, "loginCode"));

        new ChannelRequest(mContext, this, 7001).sendRequest(map, 0, null);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 7001:
                        // The result object is expected to be a List of ChannelEntity; the cast is
                        // unchecked.
                        channels = (List<ChannelEntity>) msg.obj;
                        adapter.setNewData(channels);
                        refresh_layout.finishRefreshing();
                        break;

                    case 6123:
                        ChannelInfo info = (ChannelInfo) msg.obj;
                        goToChannelActivity(info);
                        break;

                    case 100000:
                        // String.valueOf turns a null error into the text "null" rather than
                        // throwing.
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        refresh_layout.finishRefreshing();
                        break;
                }
            }
        };
    }

    /**
     * Sends the entry request with code 6123 and passes info along; navigation happens only when
     * the handler later receives a 6123 message.
     */
    public void sendPrepareEntry(long channelId, ChannelInfo info) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Long.valueOf(mUserconfigShareprefence.getUid()));
        map.put("loginKey", SharedPreEditor.getUserInfo(mContext, "loginCode"));
        map.put("channelId", channelId);

        new ChannelRequest(mContext, this, 6123).sendRequest(map, 0, info);
    }

    /**
     * Only the channel id is passed to the new screen.
     */
    public void goToChannelActivity(ChannelInfo info) {
        Intent channel = new Intent(mContext, NewChannelActivity.class);
        channel.putExtra("channelId", info.getChannelId());
        mContext.startActivity(channel);
    }

    /**
     * The host is expected to call this on resume, which reloads the list.
     */
    public void onResume() {
        sendAttentionChannelRequest();
    }

    public void onPause() {

    }

    public void onDestroy() {
        // Clears every queued message so that no pending result is handled after the host is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void despatch(Object obj, Object old_object, Object other_obj, int request_code, int current_progress_pos, int progress_max) {
        if (handler != null) {
            Message msg = new Message();
            msg.obj = obj;
            msg.what = request_code;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void handleErrorInfo(String error, int request_code, int minerror) {
        if (handler != null) {
            Message message = new Message();
            message.what = 100000;
            message.obj = error;
            handler.sendMessage(message);
        }
    }
}
