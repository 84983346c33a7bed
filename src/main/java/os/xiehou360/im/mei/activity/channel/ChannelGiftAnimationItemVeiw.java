/*
 * Shows one gift notice at a time (sender avatar, sender and recipient names, gift icon and a
 * popping "xN" counter) and queues gifts that arrive while one is on screen. setContent either
 * binds a gift and starts its counter animation, at once or 150 ms later, or appends it to
 * giftInfos while isanimation is set. Counts of 99, 520 and 999 are first expanded into a run of
 * rising counts. When each 200 ms counter animation ends, the next queued entry goes back through
 * setContent. When the queue is empty, the AnimationEnd listener is called 1.5 s later unless
 * another gift arrives first.
 */
package os.xiehou360.im.mei.activity.channel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.newincrease.common.Typefaces;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class ChannelGiftAnimationItemVeiw extends LinearLayout {
    private static final String TAG = "ChannelGiftAnimationIte";
    private FriendDinamicInfo giftInfo;
    private ImageView head_img, gift_img;
    private UserNameTextView name_tv;
    private TextView gift_num_tv, to_user;
    private ImageLoader imageLoader;
    Context context;

    public boolean isIsanimation() {
        return isanimation;
    }

    public void setIsanimation(boolean isanimation) {
        this.isanimation = isanimation;
    }

    /**
     * Set by setContent when a gift is bound and cleared when its counter animation ends; while
     * true, incoming gifts are queued instead of displayed.
     */
    boolean isanimation;
    private AnimationEnd animationEnd;

    public ChannelGiftAnimationItemVeiw(Context context) {
        super(context);
        init(context);
    }

    public ChannelGiftAnimationItemVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimationEnd getAnimationEnd() {
        return animationEnd;
    }

    public void setAnimationEnd(AnimationEnd animationEnd) {
        this.animationEnd = animationEnd;
    }

    public FriendDinamicInfo getLiveChatInfo() {
        return giftInfo;
    }

    public void setLiveChatInfo(FriendDinamicInfo giftInfo) {
        this.giftInfo = giftInfo;
    }

    public List<FriendDinamicInfo> getLiveChatInfos() {
        return giftInfos;
    }

    public void setLiveChatInfos(List<FriendDinamicInfo> liveChatInfos) {
        this.giftInfos = liveChatInfos;
    }

    /**
     * FIFO of gifts waiting to be shown; entries are appended at the tail and taken from index 0.
     */
    private List<FriendDinamicInfo> giftInfos = new ArrayList<FriendDinamicInfo>();
    /**
     * Message 1 carries a gift whose counter animation was deferred; message 2 fires the end
     * notice once the queue has drained.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                FriendDinamicInfo liveChatInfo = (FriendDinamicInfo) msg.obj;
                startGiftCountAnimation(liveChatInfo);
            } else if (msg.what == 2) {
                if (animationEnd != null)
                    animationEnd.endAnimation();
            }
        }
    };

    /**
     * Inflates the item layout into this view and caches its child views, the image loader and the
     * counter typeface; both constructors call it before any content is set.
     */
    public void init(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.include_channel_gift_animation, this);
        head_img = (ImageView) findViewById(R.id.head_img);
        name_tv = (UserNameTextView) findViewById(R.id.name_tv);
        to_user = (TextView) findViewById(R.id.to_user);
        gift_img = (ImageView) findViewById(R.id.gift_img);
        gift_num_tv = (TextView) findViewById(R.id.gift_num_tv);
        typeface = Typefaces.get(context, "Helvetica_LT_76_Bold_Italic.ttf");
    }

    private Typeface typeface;

    public void setContent(FriendDinamicInfo giftInfo, boolean now) {
        // A new gift cancels a pending end notice, so the listener only hears about the end after
        // 1.5 s with no new gifts.
        handler.removeMessages(2);
        if (isanimation) {
            // While busy, a known bulk count is queued as all of its expanded steps; any other
            // gift is queued as it is.
            if (giftInfo.getBtnNum() > 1 && !buildGiftMessage(giftInfo, giftInfo.getBtnNum()).isEmpty()) {
                giftInfos.addAll(buildGiftMessage(giftInfo, giftInfo.getBtnNum()));
            }else {
                giftInfos.add(giftInfo);
            }
        } else {
            isanimation = true;
            // When idle, the first expanded step is shown now and the remaining steps wait in the
            // queue behind it; counts with no expansion are shown unchanged.
            if (giftInfo.getBtnNum() > 1){
                List<FriendDinamicInfo> moreLiveChatInfos = buildGiftMessage(giftInfo, giftInfo.getBtnNum());
                if (moreLiveChatInfos.size()>0){
                    this.giftInfo = moreLiveChatInfos.remove(0);
                    giftInfos.addAll(moreLiveChatInfos);
                } else {
                    this.giftInfo = giftInfo;
                }
            }else {
                this.giftInfo = giftInfo;
            }
            if (this.giftInfo != null) {
                Glide.with(XiehouApplication.getInstance())
                        .load(this.giftInfo.getFromHead())
                        .transform(new CircleTransform(context))
                        .placeholder(R.drawable.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(head_img);
                name_tv.setText(giftInfo.getFromName());
                to_user.setText(this.giftInfo.getToName());
                imageLoader.loadWidthoutResource(this.giftInfo.getGiftIcon(),
                        gift_img);
                // Blanks the counter so no old number shows during the 150 ms delay before the
                // animation sets the new one.
                gift_num_tv.setText("");
                // The deferred path replaces any earlier pending start, so only the newest bound
                // gift gets its animation.
                if (now) {
                    startGiftCountAnimation(this.giftInfo);
                } else {
                    handler.removeMessages(1);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = this.giftInfo;
                    handler.sendMessageDelayed(message, 150);
                }
            }
        }
    }

    /**
     * Maps the counts 99, 520 and 999 to lists of progressively larger gift numbers; any other
     * count returns an empty list, which callers treat as "no expansion".
     */
    public List<FriendDinamicInfo> buildGiftMessage(FriendDinamicInfo giftInfo, int num) {
        List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
        switch (num) {
            case 99:
                friendDinamicInfos.addAll(buildGiftMessage99(giftInfo));
                break;
            case 520:
                friendDinamicInfos.addAll(buildGiftMessage520(giftInfo));
                break;
            case 999:
                friendDinamicInfos.addAll(buildGiftMessage999(giftInfo));
                break;
        }
        return friendDinamicInfos;
    }

    /**
     * Makes end - start copies of the gift numbered (i + 1) * unit; for example start 0, end 9,
     * unit 10 gives 10, 20, ..., 90.
     */
    private List<FriendDinamicInfo> buildGiftMessageUnit(List<FriendDinamicInfo> giftInfos, FriendDinamicInfo giftInfo, int start, int end, int unit) {
        for (int i = start; i < end; i++) {
            FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
            friendDinamicInfo.setFromHead(giftInfo.getFromHead());
            friendDinamicInfo.setFromName(giftInfo.getFromName());
            friendDinamicInfo.setToHead(giftInfo.getToHead());
            friendDinamicInfo.setToName(giftInfo.getToName());
            friendDinamicInfo.setGiftIcon(giftInfo.getGiftIcon());
            friendDinamicInfo.setFromUid(giftInfo.getFromUid());
            friendDinamicInfo.setGifCode(giftInfo.getGifCode());
            friendDinamicInfo.setGiftNum((i + 1) * unit);
            giftInfos.add(friendDinamicInfo);
        }
        return giftInfos;
    }
    /**
     * Makes copies numbered pos + i + 1 to count up by one; for example start 0, end 9, pos 90
     * gives 91 through 99.
     */
    private List<FriendDinamicInfo> buildGiftMessageEnd(List<FriendDinamicInfo> giftInfos, FriendDinamicInfo giftInfo, int start, int end, int pos) {
        for (int i = start; i < end; i++) {
            FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
            friendDinamicInfo.setFromHead(giftInfo.getFromHead());
            friendDinamicInfo.setFromName(giftInfo.getFromName());
            friendDinamicInfo.setToHead(giftInfo.getToHead());
            friendDinamicInfo.setToName(giftInfo.getToName());
            friendDinamicInfo.setGiftIcon(giftInfo.getGiftIcon());
            friendDinamicInfo.setGiftNum(pos + i + 1);
            friendDinamicInfo.setFromUid(giftInfo.getFromUid());
            friendDinamicInfo.setGifCode(giftInfo.getGifCode());
            giftInfos.add(friendDinamicInfo);
        }
        return giftInfos;
    }
    /**
     * Yields 18 steps: 10 to 90 by tens, then 91 to 99 by ones.
     */
    private List<FriendDinamicInfo> buildGiftMessage99(FriendDinamicInfo giftInfo) {
        List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
        friendDinamicInfos.addAll(buildGiftMessageUnit(new ArrayList<FriendDinamicInfo>(), giftInfo, 0, 9, 10));
        friendDinamicInfos.addAll(buildGiftMessageEnd(new ArrayList<FriendDinamicInfo>(), giftInfo, 0, 9, 90));
        return friendDinamicInfos;
    }
    /**
     * Yields 24 steps: 10 to 90 by tens, 100 to 500 by hundreds, then 511 to 520 by ones.
     */
    private List<FriendDinamicInfo> buildGiftMessage520(FriendDinamicInfo giftInfo) {
        List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
        friendDinamicInfos.addAll(buildGiftMessageUnit(new ArrayList<FriendDinamicInfo>(), giftInfo, 0, 9, 10));
        friendDinamicInfos.addAll(buildGiftMessageUnit(new ArrayList<FriendDinamicInfo>(), giftInfo, 0, 5, 100));
        friendDinamicInfos.addAll(buildGiftMessageEnd(new ArrayList<FriendDinamicInfo>(), giftInfo, 0, 10, 510));
        return friendDinamicInfos;
    }
    /**
     * Yields 27 steps: 10 to 90 by tens, 100 to 900 by hundreds, then 991 to 999 by ones.
     */
    private List<FriendDinamicInfo> buildGiftMessage999(FriendDinamicInfo giftInfo) {
        List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
        friendDinamicInfos.addAll(buildGiftMessageUnit(new ArrayList<FriendDinamicInfo>(), giftInfo, 0, 9, 10));
        friendDinamicInfos.addAll(buildGiftMessageUnit(new ArrayList<FriendDinamicInfo>(), giftInfo, 0, 9, 100));
        friendDinamicInfos.addAll(buildGiftMessageEnd(new ArrayList<FriendDinamicInfo>(), giftInfo, 0, 9, 990));
        return friendDinamicInfos;
    }

    /**
     * 数字弹出动画
     */

    public void startGiftCountAnimation(final FriendDinamicInfo giftInfo) {
        Log.i(TAG, "startGiftCountAnimation: ");
        // The counter shows the per-step gift number, so each expanded step displays its own
        // running total.
        gift_num_tv.setText("x" + giftInfo.getGiftNum());
        gift_num_tv.setTypeface(typeface);

        // The scale sequence overshoots to 1.3, dips to 0.9 and settles at 1.0 over 200 ms; the
        // update listener below is what applies each value to the view's scale.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(gift_num_tv, "zhy", 0.7f, 1.3f, 0.9f, 1.05f, 1.0f);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                gift_num_tv.setScaleX(val);
                gift_num_tv.setScaleY(val);
            }
        });
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The flag is cleared before the next gift is taken so that setContent treats it
                // as a fresh display rather than queueing it again.
                isanimation = false;
                if (giftInfos.size() > 0) {
                    FriendDinamicInfo giftInfo = giftInfos.remove(0);
                    // Passing true skips the 150 ms delay, so queued steps follow each other
                    // straight after each 200 ms pop.
                    setContent(giftInfo, true);
                } else {
                    // With nothing left, the end notice is posted after 1.5 s; setContent removes
                    // it if another gift comes in before then.
                    handler.sendEmptyMessageDelayed(2, 1500);
                }
            }
        });
        objectAnimator.setDuration(200);
        objectAnimator.start();

    }

    /**
     * Drops every queued gift and every pending handler message; an animator that is already
     * running is not stopped, so its end listener still runs.
     */
    public void clear(){
        giftInfos.clear();
        // If a deferred start is still pending, its animation would never run to clear the flag,
        // so the flag is reset here before the message is removed.
        if (handler.hasMessages(1)) {
            isanimation = false;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Callback fired through message 2 once the queue is empty and 1.5 s have passed without a new
     * gift.
     */
    interface AnimationEnd {
        public void endAnimation();
    }
}
