/*
 * Queues incoming gift events and shows them in two stacked rows of gift banners, one
 * ChannelGiftAnimationItemVeiw per row. Callers add events with showGiftAnimation. A background
 * thread started by init polls the queue every 200 ms; when judegView says a row can take the head
 * event, the thread removes that event and posts it to the handler, which runs showGiftAnimation1
 * on the handler's thread. showGiftAnimation1 either adds a repeat to a row already showing the
 * same gift from the same sender or fills a free row with a slide-in. When an item view reports
 * that its own animation has ended, its row fades upward and is hidden, which frees it; init must
 * run before any call that touches the rows.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.utils.Commtool;

public class ChannelGiftAnimationVeiw extends LinearLayout {

    /**
     * Set once init has inflated the rows; nothing in this class resets it.
     */
    private boolean init;
    /**
     * Receives update(1) when row 1 takes a new gift in showGiftAnimation1, and update(2) on every
     * call of judegSecondView.
     */
    private UpdateAtMeImpl mImpl;
    private static final String TAG = "ChannelGiftAnimationVei";
    private LinearLayout gift_parent_ll1;
    private LinearLayout gift_parent_ll2;
    private ChannelGiftAnimationItemVeiw gift_animation_item_view1;
    private ChannelGiftAnimationItemVeiw gift_animation_item_view2;
    /**
     * Shared between the polling thread and callers; every access holds this view's lock.
     */
    private List<FriendDinamicInfo> giftInfos = new ArrayList<FriendDinamicInfo>();
    /**
     * Loop condition of the polling thread. clearAnimation sets it false and no code here sets it
     * back, so a cleared view stops polling for good.
     */
    private boolean run = true;
    /**
     * Built with the no-arg Handler constructor in the constructor, so it is bound to the Looper
     * of the thread that creates the view, and message 10 runs the display logic on that thread.
     */
    private Handler handler;
    private Context context;

    public boolean isInit() {
        return init;
    }

    public ChannelGiftAnimationVeiw(Context context) {
        super(context);
        initHandler();
        this.context = context;
    }

    public ChannelGiftAnimationVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
        this.context = context;
    }

    /**
     * Inflates include_channel_gift into this layout and looks up both rows; screenWidth is not
     * read. The polling thread is started here, so each call to init starts another thread on the
     * same queue.
     */
    public void init(int screenWidth) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.include_channel_gift, this);
        gift_parent_ll1 = (LinearLayout) findViewById(R.id.gift_parent_ll1);
        gift_animation_item_view1 = (ChannelGiftAnimationItemVeiw) findViewById(R.id.gift_animation_item_view1);
        gift_parent_ll2 = (LinearLayout) findViewById(R.id.gift_parent_ll2);
        gift_animation_item_view2 = (ChannelGiftAnimationItemVeiw) findViewById(R.id.gift_animation_item_view2);
        init = true;
        check();
        // When an item view finishes its own animation, its row runs the fade-up that hides it, so
        // the row counts as free again.
        gift_animation_item_view1.setAnimationEnd(new ChannelGiftAnimationItemVeiw.AnimationEnd() {

            @Override
            public void endAnimation() {
                upAnimation();
            }
        });
        gift_animation_item_view2.setAnimationEnd(new ChannelGiftAnimationItemVeiw.AnimationEnd() {

            @Override
            public void endAnimation() {
                upAnimation2();
            }
        });
    }

    public void setAtMeImpl(UpdateAtMeImpl impl) {
        this.mImpl = impl;
    }

    /**
     * 设置GiftAnimation 距离上方高度
     */
    public void setTopMargin(int height) {
        // Both rows are 58dp tall in a RelativeLayout parent, with row 2 directly below row 1. For
        // example, with height 100 and 58dp converting to 116 px, row 1 gets topMargin 100 and row
        // 2 gets 216. init must have run first.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Commtool.dip2px(context, 58));
        layoutParams.topMargin = height;
        gift_parent_ll1.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Commtool.dip2px(context, 58));
        layoutParams2.topMargin = Commtool.dip2px(context, 58) + height;
        gift_parent_ll2.setLayoutParams(layoutParams2);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // What 1 and 2 hide row 1 or row 2. What 10 carries a dequeued FriendDinamicInfo
                // in obj; a null obj, which comes from an empty queue, is ignored.
                switch (msg.what) {
                    case 1:
                        upAnimation();
                        break;
                    case 2:
                        upAnimation2();
                        break;
                    case 10:
                        if (msg.obj != null) {
                            FriendDinamicInfo liveChatInfo = (FriendDinamicInfo) msg.obj;
                            showGiftAnimation1(liveChatInfo);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Fades row 1 out while moving it 40dp up over 350 ms, and fillAfter keeps it in that state.
     * At the end the item view becomes GONE, and a 10 ms step from 50dp above back to 0 at full
     * alpha puts the container back in place for the next gift.
     */
    private void upAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(1.0f, 0.0f, 350));
        animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(0, 0, 0, -(Commtool.dip2px(context, 40)), 350));
        animationSet.setFillAfter(true);
        animationSet.setDuration(350);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gift_animation_item_view1.setVisibility(View.GONE);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(1.0f, 1.0f, 10));
                animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(0, 0, -(Commtool.dip2px(context, 50)), 0, 10));
                animationSet.setFillAfter(true);
                animationSet.setDuration(10);
                gift_parent_ll1.startAnimation(animationSet);
            }
        });
        gift_parent_ll1.startAnimation(animationSet);
    }

    private void upAnimation2() {
        // Same sequence as upAnimation, applied to row 2, except that the fade moves the row 50dp
        // up.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(1.0f, 0.0f, 350));
        animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(0, 0, 0, -(Commtool.dip2px(context, 50)), 350));
        animationSet.setFillAfter(true);
        animationSet.setDuration(350);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gift_animation_item_view2.setVisibility(View.GONE);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(1.0f, 1.0f, 10));
                animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(0, 0, -(Commtool.dip2px(context, 50)), 0, 10));
                animationSet.setFillAfter(true);
                animationSet.setDuration(10);
                gift_parent_ll2.startAnimation(animationSet);
            }
        });
        gift_parent_ll2.startAnimation(animationSet);
    }

    /**
     * Returns true if either row can take the event: row 1 hidden, row 1 showing the same gift
     * code from an equal sender uid, row 2 hidden, or row 2 showing that match. Example: row 1
     * shows gift A from X and row 2 shows gift B from Y; an event of gift A from Y returns false,
     * stays at the head of the queue, and holds back every event behind it.
     */
    public synchronized boolean judegView(FriendDinamicInfo liveChatInfo) {

        if (gift_animation_item_view1.getVisibility() != View.VISIBLE // view1不可用
                || (gift_animation_item_view1.getLiveChatInfo() != null
                && gift_animation_item_view1.getLiveChatInfo().getGifCode() == liveChatInfo.getGifCode()
                && gift_animation_item_view1.getLiveChatInfo().getFromUid().equals(liveChatInfo.getFromUid())) // 赠送同样礼物次数
                || (gift_animation_item_view2.getVisibility() != View.VISIBLE // view2不可用
                ||(gift_animation_item_view2.getLiveChatInfo() != null
                && gift_animation_item_view2.getLiveChatInfo().getGifCode() == liveChatInfo.getGifCode()
                && gift_animation_item_view2.getLiveChatInfo().getFromUid().equals(liveChatInfo.getFromUid())))//赠送同样礼物次数
                ) {
            return true;
        }
        return false;
    }

    public void showGiftAnimation1(FriendDinamicInfo liveChatInfo) {

        // Row 1 is checked first. If it is visible and matches, the repeat goes to row 1 through
        // setContent(..., true). If it is visible with a different gift, judegSecondView decides
        // for row 2.
        if (gift_animation_item_view1.getVisibility() == View.VISIBLE) {
            if (gift_animation_item_view1.getLiveChatInfo() != null
                    && gift_animation_item_view1.getLiveChatInfo().getGifCode() == liveChatInfo.getGifCode()
                    && gift_animation_item_view1.getLiveChatInfo().getFromUid().equals(liveChatInfo.getFromUid())) {
                // 赠送同样礼物次数   因为处于优先判断   liveChatInfo是删除掉的
                gift_animation_item_view1.setContent(liveChatInfo, true);
            } else {
                judegSecondView(liveChatInfo);
            }
        } else {
            // Row 1 is free, but a matching gift already shown in row 2 still takes the repeat
            // there, so one sender's gift is not split across both rows.
            if (gift_animation_item_view2.getVisibility() == View.VISIBLE) {
                if (gift_animation_item_view2.getLiveChatInfo() != null
                        && gift_animation_item_view2.getLiveChatInfo().getGifCode() == liveChatInfo.getGifCode()
                        && gift_animation_item_view2.getLiveChatInfo().getFromUid().equals(liveChatInfo.getFromUid())) {
                    gift_animation_item_view2.setContent(liveChatInfo, true);
                    return;
                }
            }
            // Otherwise row 1 shows the new gift with setContent(..., false). Any pending what 1
            // hide is removed so it cannot fade the new banner, and the row slides in.
            gift_animation_item_view1.setVisibility(View.VISIBLE);
            gift_animation_item_view1.setContent(liveChatInfo, false);
            handler.removeMessages(1);
            LeftAnimation();
            if (mImpl != null) {
                mImpl.update(1);
            }
        }
    }

    public void judegSecondView(FriendDinamicInfo liveChatInfo) {

        // If row 2 is visible and matches, the repeat goes there. If row 2 is visible with a
        // different gift, neither row changes for this event. update(2) runs in every branch.
        if (gift_animation_item_view2.getVisibility() == View.VISIBLE) {
            if (gift_animation_item_view2.getLiveChatInfo() != null
                    && gift_animation_item_view2.getLiveChatInfo().getGifCode() == liveChatInfo.getGifCode()
                    && gift_animation_item_view2.getLiveChatInfo().getFromUid().equals(liveChatInfo.getFromUid())) {
                gift_animation_item_view2.setContent(liveChatInfo, true);
            }
        } else {
            gift_animation_item_view2.setVisibility(View.VISIBLE);
            gift_animation_item_view2.setContent(liveChatInfo, false);
            LeftAnimation2();
        }

        if (mImpl != null) {
            mImpl.update(2);
        }
    }

    public synchronized void showGiftAnimation(FriendDinamicInfo liveChatInfo) {
        giftInfos.add(liveChatInfo);
    }

    /**
     * Removes and returns the head of the queue. On an empty list remove(0) throws
     * IndexOutOfBoundsException, which is logged and turned into a null return.
     */
    public synchronized FriendDinamicInfo getLiveChat() {
        FriendDinamicInfo giftInfo = null;
        try {
            giftInfo = giftInfos.remove(0);
        } catch (Exception e) {
            Log.i(TAG, "getLiveChat: e = " + e.getMessage());
        }
        return giftInfo;
    }

    /**
     * Slides row 1 in from 150dp to the left over 150 ms; the listener takes no action.
     */
    private void LeftAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(-(Commtool.dip2px(context, 150)), 0, 0, 0, 150));
        animationSet.setFillAfter(true);
        animationSet.setDuration(150);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        gift_parent_ll1.startAnimation(animationSet);
    }

    /**
     * Same 150 ms slide-in from 150dp to the left, applied to row 2.
     */
    private void LeftAnimation2() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(-(Commtool.dip2px(context, 150)), 0, 0, 0, 150));
        animationSet.setFillAfter(true);
        animationSet.setDuration(150);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        gift_parent_ll2.startAnimation(animationSet);
    }

    @Override
    public void clearAnimation() {
        // Stops the poll loop. After init has run, it also empties the queue under the lock, drops
        // every pending handler message and clears both item views.
        run = false;
        if (null != gift_animation_item_view1 && null != gift_animation_item_view2) {
            synchronized (this) {
                giftInfos.clear();
            }
            handler.removeCallbacksAndMessages(null);
            gift_animation_item_view1.clear();
            gift_animation_item_view2.clear();
        }
    }

    public void check() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (run) {
                    FriendDinamicInfo liveChatInfo = null;
                    // Only peeks at the head while holding the lock, then releases it before
                    // judegView, which takes the same lock itself.
                    synchronized (ChannelGiftAnimationVeiw.this) {
                        if (giftInfos.size() > 0) {
                            liveChatInfo = giftInfos.get(0);
                        }
                    }
                    if (liveChatInfo != null) {
                        boolean judegView = judegView(liveChatInfo);
                        if (judegView) {
                            Message message = new Message();
                            message.what = 10;
                            // getLiveChat removes the head that was just checked. If the queue was
                            // emptied in between, obj is null and the handler skips the message.
                            message.obj = getLiveChat();
                            handler.sendMessage(message);
                        }
                    }
                    try {
                        // An interrupt is printed and the loop continues, so only the run flag
                        // ends it.
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
