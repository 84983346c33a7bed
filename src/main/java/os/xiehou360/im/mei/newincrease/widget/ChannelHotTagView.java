/*
 * Shows the upper part of the channel home page: an auto-turning banner, a three-column grid of
 * quick-entry items and a list of channels, all in one RecyclerView whose adapter carries the
 * banner and grid as header views. Data arrives either through setMainPage or from a
 * ChannelRequest of type 7000, which is sent on pull-to-refresh and on onResume. Each request
 * reports back through despatch or handleErrorInfo, and these post Messages to a Handler that
 * updates the views on the thread that built this view. Tapping a channel sends a type 6123
 * request, and only its successful reply opens NewChannelActivity. The host must forward onResume,
 * onPause and onDestroy so the banner turns only while visible and pending messages are dropped.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.http.request.factory.ExtendRequestTypeCode;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.adapter.HomeHotHeadAdapter;
import os.xiehou360.im.mei.newincrease.adapter.HomeMainAdapter;
import os.xiehou360.im.mei.newincrease.entity.BannerEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelEntity;
import os.xiehou360.im.mei.newincrease.entity.MainPageEntity;
import os.xiehou360.im.mei.newincrease.entity.RankUserEntity;
import os.xiehou360.im.mei.newincrease.entity.RankUserPairEntity;
import os.xiehou360.im.mei.newincrease.entity.main.NavItemEntity;
import os.xiehou360.im.mei.newincrease.utils.JumpActivityUtils;
import os.xiehou360.im.mei.newincrease.widget.banner.ConvenientBanner;
import os.xiehou360.im.mei.newincrease.widget.banner.holder.CBViewHolderCreator;
import os.xiehou360.im.mei.newincrease.widget.banner.holder.Holder;
import os.xiehou360.im.mei.newincrease.widget.banner.listener.OnItemClickListener;
import os.xiehou360.im.mei.newincrease.widget.utils.EntityTransformHelper;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 内容简述:频道主页上半部的热门数据(包含频道图片，热门频道，top3用户信息)
 */

public class ChannelHotTagView extends LinearLayout implements HttpMsg, ExtendRequestTypeCode {

    private static final String TAG = "ChannelHotTagView";

    /**
     * Used for inflating and for starting activities; handleMessage casts it to Activity, so the
     * view must be built with an Activity context.
     */
    private final Context mContext;
    private ConvenientBanner convenientBanner;
    private RecyclerView rlv_hot_view;
    private TwinklingRefreshLayout refresh_layout;
    private TextView tvEmpty;
    /**
     * Main list adapter; addHeader attaches the banner and the quick-entry grid to it as header
     * views, so they scroll together with the channel items.
     */
    private HomeMainAdapter adapter;
    private Handler handler;
    private UserconfigShareprefence mUserconfigShareprefence;
    /**
     * The page lists are replaced wholesale by setMainPage or by a 7000 reply, and the click
     * listeners read them at click time, so a click always uses the most recently set list.
     */
    private List<ChannelEntity> channels;
    private List<BannerEntity> banners;
    private List<RankUserEntity> rich;
    private List<RankUserEntity> gift;
    private List<RankUserEntity> glamour;
    private List<RankUserPairEntity> marry;
    private List<NavItemEntity> navItem;
    private RecyclerView rv_head_tag;
    private HomeHotHeadAdapter mHeadAdapter;
    private ConvenientBanner rankBanner;
    private MainPageEntity mainPageEntity;

    public ChannelHotTagView(Context context) {
        this(context, null);
    }


    public ChannelHotTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

        // Channel, banner and rank lists start empty until the first page load replaces them;
        // navItem stays null until then.
        channels = new ArrayList<>();
        banners = new ArrayList<>();
        rich = new ArrayList<>();
        gift = new ArrayList<>();
        glamour = new ArrayList<>();
        marry = new ArrayList<>();
    }


    /**
     * Inflates the layout into this view and wires the list, the refresh header and the click
     * listeners. It then creates the preference reader and the Handler, which those listeners only
     * use later, when a refresh or a click happens.
     */
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_channel_hot_tag, this);
        rlv_hot_view = (RecyclerView) view.findViewById(R.id.rlv_hot_view);
        refresh_layout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);

        rlv_hot_view.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new HomeMainAdapter(channels);
        rlv_hot_view.setAdapter(adapter);

        // Only pull-down refresh is used; load-more at the bottom is switched off.
        refresh_layout.setEnableRefresh(true);
        refresh_layout.setEnableLoadmore(false);
        MainFreshView mainFreshView = new MainFreshView(mContext);
        refresh_layout.setHeaderView(mainFreshView);

        // The headers are attached to the adapter created just above, before any data arrives.
        addHeader();

        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Without a network the header is closed at once and a toast is shown, so no
                // request is sent and the spinner does not stay in its loading state.
                if (!Commtool.isNetworkConnected(mContext)) {
                    refresh_layout.finishRefreshing();
                    XiehouApplication.getInstance().showToast("请检查网络是否连接");
                    return;
                }
                // channelOnly 0 asks for the full page, and state 0 makes the 7000 handler also
                // replace the banners, rank lists and nav items.
                sendMainChannelRequest(0,0);
                super.onRefresh(refreshLayout);

            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onRefreshCanceled() {
                // Closes the header explicitly when a pull is cancelled.
                refresh_layout.finishRefreshing();
                super.onRefreshCanceled();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The entity is read from the field list, which setNewData keeps in step with the
                // adapter's data.
                ChannelEntity channelEntity = channels.get(position);
                //将为ChannelEntity 转为ChannelInfo
                ChannelInfo info = EntityTransformHelper.channelEntityTransformChannelInfo(channelEntity);
                long channelId = channelEntity.getChannelId();
                // Entry is confirmed by the server first; the channel screen opens only when the
                // 6123 reply reaches the handler.
                sendPrepareEntry(channelId, info);

            }
        });

        mUserconfigShareprefence = new UserconfigShareprefence(mContext);
        initHandler();

        initData();
    }

    /**
     * Sends request type 6123 with the user's uid, the login key and the channel id, and gives
     * info to sendRequest along with it. The handler expects the reply's obj to be a ChannelInfo
     * and passes it to goToChannelActivity.
     */
    public void sendPrepareEntry(long channelId, ChannelInfo info) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", mUserconfigShareprefence.getUid());
        map.put("loginKey", SharedPreEditor.getUserInfo(mContext, "loginCode"));
        map.put("channelId", channelId);
        ChannelRequest request = new ChannelRequest(mContext, this, 6123);
        request.sendRequest(map, 0, info);
    }

    /**
     * 跳转频道
     *
     * @param info 频道信息
     */
    public void goToChannelActivity(ChannelInfo info) {
        // Only the channel id is put into the intent for NewChannelActivity.
        Intent channel = new Intent(mContext, NewChannelActivity.class);
        channel.putExtra("channelId", info.getChannelId());
        mContext.startActivity(channel);
    }

    /**
     * The banner header is added before the grid header, so the banner sits on top and both stay
     * above the channel items.
     */
    private void addHeader() {
        // header banner
        View view = LayoutInflater.from(mContext).inflate(R.layout.include_banner, null);
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.cb_convenient_banner);
        adapter.addHeaderView(view);

        // 快速筛选布局
        View tagView = LayoutInflater.from(mContext).inflate(R.layout.include_channel_hot_head, null);
        rv_head_tag = (RecyclerView) tagView.findViewById(R.id.rv_head_tag);
        mHeadAdapter = new HomeHotHeadAdapter();
        // Quick-entry items are laid out three per row.
        rv_head_tag.setLayoutManager(new GridLayoutManager(mContext, 3));
        rv_head_tag.setAdapter(mHeadAdapter);
        adapter.addHeaderView(tagView);
        mHeadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Each entry's uri is handed to JumpActivityUtils to decide which screen to open.
                NavItemEntity item = (NavItemEntity) adapter.getData().get(position);

                JumpActivityUtils utils = new JumpActivityUtils(mContext);
                utils.jumpToOtherActivity(item.getUri());
            }
        });

        // The isTurning check keeps the banner from being started twice, since onResume starts it
        // too.
        if(!convenientBanner.isTurning())
            convenientBanner.startTurning(5000);
    }

    private void initData() {
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Uses the looper of the thread that created it; its messages come from despatch and
        // handleErrorInfo.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies are dropped once the host activity is finishing, so no views are updated
                // and no screens are started during teardown.
                if (((Activity) mContext).isFinishing()) {
                    return;
                }

                switch (msg.what) {

                    case 6123:
                        ChannelInfo info = (ChannelInfo) msg.obj;
                        goToChannelActivity(info);
                        break;
                    case 7000: // 获取首页数据
                        tvEmpty.setVisibility(GONE);
                        // state is the value despatch stored under other_msg. A value of 0 means a
                        // full refresh, and any other value updates only the channel list;
                        // pull-to-refresh passes state 0 to its request and onResume passes 1.
                        int state = msg.getData().getInt("other_msg", 0);
                        MainPageEntity mainPageEntity = (MainPageEntity) msg.obj;
                        channels = mainPageEntity.getChannelList();
                        adapter.setNewData(channels);
                        if (state == 0) {
                            banners = mainPageEntity.getBannerList();
                            rich = mainPageEntity.getRichTop3List();
                            gift = mainPageEntity.getGiftTop3List();
                            glamour = mainPageEntity.getGlamourTop3List();
                            marry = mainPageEntity.getMarryTop3List();
                            navItem = mainPageEntity.getNavItems();
                            refreshData();
                        }
                        // The refresh header is closed for both kinds of reply, including ones
                        // that no pull started.
                        refresh_layout.finishRefreshing();
                        break;

                    case 100000:
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        // arg2 holds the request type given to handleErrorInfo; only a failed 7000
                        // page load stops the spinner, while a failed 6123 entry just shows the
                        // toast.
                        if (msg.arg2 == 7000) {
                            refresh_layout.finishRefreshing();
                        }
                        break;
                }
            }

        };
    }

    /**
     * 发送首页数据请求
     *
     * @param channelOnly 1，非刷新数据请求
     */
    public void sendMainChannelRequest(int channelOnly,int state) {
        // state is kept out of the parameter map and given to sendRequest separately; the handler
        // reads a state back from the reply to choose between a full and a channel-only refresh.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", mUserconfigShareprefence.getUid());
        map.put("loginKey", SharedPreEditor.getUserInfo(mContext, "loginCode"));
        map.put("channelOnly", channelOnly);

        ChannelRequest request = new ChannelRequest(mContext, this, 7000);
        request.sendRequest(map, 0, state);
    }

    @Override
    public void despatch(Object obj, Object extra, Object otherMsg, int what, int arg1, int arg2) {
        // Copies the result and the request type into a Message so the UI work runs on the
        // handler's thread. otherMsg is unboxed into the bundle, so it must be a non-null Integer.
        if (handler != null) {
            Message msg = new Message();
            msg.obj = obj;
            msg.what = what;

            Bundle bundle = new Bundle();
            bundle.putInt("other_msg", (Integer) otherMsg);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void handleErrorInfo(String errorMsg, int code, int type) {
        // Errors travel as message 100000, with the error code in arg1 and the request type in
        // arg2.
        if (handler != null) {
            Message message = new Message();
            message.what = 100000;
            message.obj = errorMsg;
            message.arg1 = code;
            message.arg2 = type;
            handler.sendMessage(message);
        }
    }

    /**
     * Fills every page list from an already loaded page and redraws without a network call;
     * refreshData runs before the channel list is set on the adapter.
     */
    public void setMainPage(MainPageEntity mainPageEntity) {
        this.mainPageEntity = mainPageEntity;
        banners = mainPageEntity.getBannerList();
        channels = mainPageEntity.getChannelList();
        rich = mainPageEntity.getRichTop3List();
        gift = mainPageEntity.getGiftTop3List();
        glamour = mainPageEntity.getGlamourTop3List();
        marry = mainPageEntity.getMarryTop3List();
        navItem = mainPageEntity.getNavItems();
        refreshData();
        adapter.setNewData(channels);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Rebuilds the banner pages from banners and sets the grid items from navItem; the banner
        // click listener reads banners at click time.
        convenientBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, banners)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        BannerEntity bannerEntity = banners.get(position);
                        if (Commtool.stringValid(bannerEntity.getLinkUrl())) {
                            Intent intent = new Intent(mContext, GeneralWebViewActivity.class);
                            String url;
                            // The uid and the login code are appended as query parameters, joined
                            // with & when the link already has a query and with ? otherwise. For
                            // example, page?a=1 becomes page?a=1&uid=…&id=…, while page becomes
                            // page?uid=…&id=….
                            if (bannerEntity.getLinkUrl().contains("?"))
                                url = bannerEntity.getLinkUrl() + "&uid=" + SharedPreEditor.getUserInfo(mContext, "Uid") + "&id=" + SharedPreEditor.getUserInfo(mContext, "loginCode");
                            else
                                url = bannerEntity.getLinkUrl() + "?uid=" + SharedPreEditor.getUserInfo(mContext, "Uid") + "&id=" + SharedPreEditor.getUserInfo(mContext, "loginCode");
                            // url carries the user parameters, while url_org keeps the bare link.
                            intent.putExtra("url", url);
                            intent.putExtra("share",true);
                            intent.putExtra("url_org",bannerEntity.getLinkUrl());
                            intent.putExtra("name","活动");
                            mContext.startActivity(intent);
                        }
                    }
                })
                .setPageIndicator(new int[]{R.drawable.page_indicator_introduce_focused, R.drawable.page_indicator_introduce})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        convenientBanner.setManualPageable(true);
        mHeadAdapter.setNewData(navItem);
    }

    /**
     * One holder per banner page: createView builds the ImageView and keeps it in the field, so
     * UpdateUI must run after createView on the same holder to load the photo into it.
     */
    class LocalImageHolderView implements Holder<BannerEntity> {
        private ImageView imageView;

        @Override
        public View createView(Context context, int position) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, BannerEntity data) {
            // The photo is cached on disk in every form, shows a placeholder while loading and is
            // set without an animation.
            Glide.with(context).load(data.getPhotoUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_talk_default)
                    .dontAnimate()
                    .into(imageView);

        }
    }

    /**
     * channelOnly 1 and state 1 ask for only the channel list, leaving the banner and grid as they
     * were; banner turning is then resumed.
     */
    public void onResume() {
        sendMainChannelRequest(1,1);
        if (!convenientBanner.isTurning())
            convenientBanner.startTurning(5000);
    }

    /**
     * Stops banner turning while the screen is hidden.
     */
    public void onPause() {
        if (convenientBanner.isTurning()) {
            convenientBanner.stopTurning();
        }
    }

    /**
     * Removes every pending message so no queued result is handled after the host is destroyed.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
