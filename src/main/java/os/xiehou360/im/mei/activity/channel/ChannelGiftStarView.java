/*
 * Shows gift events in a banner, one at a time, from a queue. setGiftValue appends a gift and
 * starts it at once only when the banner is idle. setValue fills the views and slides the banner
 * in if it is hidden. show then runs a five-second timer animation whose end posts message 20. The
 * handler either shows the next queued gift or slides the banner out and reports idle through
 * mImpl. init(boolean) and setImpl must be called before any gift arrives, because setValue uses
 * the inflated views and screenWidth.
 */
package os.xiehou360.im.mei.activity.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class ChannelGiftStarView extends LinearLayout{

	private UserNameTextView username_tv;
	private TextView gift_num;
	private ImageView iv_from_user, iv_to_user, iv_gift_icon;
	private RelativeLayout rl;
	/**
	 * Set true only at the end of init(boolean), after the layout is inflated, and exposed through
	 * isInit and setInit.
	 */
	private boolean init = false;
	private ChannelFlakeView mStar;
	private ChannelStarImpl mImpl;
	private Handler mHandler;
	/**
	 * Gifts waiting to be shown, in arrival order: setGiftValue appends and getGiftInfo takes from
	 * the front.
	 */
	private List<FriendDinamicInfo> mGiftInfos = new ArrayList<FriendDinamicInfo>();
	private Context context;
	/**
	 * True while no gift is on screen. setValue clears it, and the handler sets it back once the
	 * queue is drained.
	 */
	private boolean mRunAnim = true;

	/**
	 * Slide distance for the enter and exit animations, set by setImpl. If setImpl is never called
	 * it stays 0 and the slides do not move.
	 */
	private int screenWidth;

	private ChannelActivity channelActivity;

	public ChannelGiftStarView(Context context) {
		super(context);
		this.context = context;
		initHandler();
	}

	public ChannelGiftStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initHandler();
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}
	
	public void setChannelActivity(ChannelActivity channelActivity) {
		this.channelActivity = channelActivity;
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// show the next queued gift, or hide the view when the queue is empty
				case 20:
					if (!mGiftInfos.isEmpty()) {
						FriendDinamicInfo info = getGiftInfo();	
						if (info != null) {
							setValue(info);
						}
					} else {						
						hideStart();
						// This is set after hideStart has started its 500 ms exit. A gift that
						// arrives during the exit goes through setValue, which clears the flag
						// again, so the exit listener leaves the view visible.
						mRunAnim = true;
						if (mImpl != null) {
							mImpl.showStar(true, 1, null);
						}
					}
					break;
				}
			}
		};
	}

	@SuppressLint("NewApi")
	private void hideStart() {
		// The banner slides right by one screen width and fades out, both over 500 ms.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(0,
				screenWidth, 0, 0, 500));
		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(1, 0,
				500));
		animationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is only hidden if no new gift began while the exit animation ran.
				if (mRunAnim) {
					setVisibility(View.GONE);
				}
			}
		});
		startAnimation(animationSet);
	}

	/**
	 * Must run before the first gift, since setValue and setChannel use the views found here.
	 */
	public void init(boolean isChannel) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_gift_star_view, this);
		rl = (RelativeLayout) findViewById(R.id.rl);
		iv_from_user = (ImageView) findViewById(R.id.iv_from_user);
		iv_to_user = (ImageView) findViewById(R.id.iv_to_user);
		iv_gift_icon = (ImageView) findViewById(R.id.iv_gift_icon);
		username_tv = (UserNameTextView) findViewById(R.id.username_tv);
		gift_num = (TextView) findViewById(R.id.gift_num);
		setChannel(isChannel);
		init = true;
	}

	public void setImpl(ChannelStarImpl impl, int screenWidth) {
		this.mImpl = impl;
		this.screenWidth = screenWidth;
	}

	/**
	 * Channel mode uses a drawable background; any other mode uses a solid colour.
	 */
	private void setChannel(boolean isChannel) {
		if (!isChannel) {
			rl.setBackgroundColor(Color.parseColor("#3A1B2C"));
		} else {			
			rl.setBackgroundDrawable(Commtool.getBackGroupImg(context,R.drawable.bg_channel_gift_star));
		}
	}


	/**
	 * Returns the oldest queued gift, or null when the queue is empty, because remove(0) then
	 * throws IndexOutOfBoundsException and that is caught.
	 */
	private synchronized FriendDinamicInfo getGiftInfo() {
		FriendDinamicInfo friendDinamicInfo = null;
		try {
			friendDinamicInfo = mGiftInfos.remove(0);
		} catch (Exception e) {
		}
		return friendDinamicInfo;
	}

	/**
	 * When a gift is already showing, the new one only waits in the queue. For example, three
	 * gifts in quick succession: the first shows at once, and each of the other two follows when
	 * the previous five-second display ends.
	 */
	public synchronized void setGiftValue(FriendDinamicInfo info) {
		mGiftInfos.add(info);
		if (mRunAnim) {
			setValue(getGiftInfo());
		}
	}

	@SuppressLint("NewApi")
	private void setValue(FriendDinamicInfo info) {
		// The banner is marked busy first, so gifts arriving from now on are only queued.
		mRunAnim = false;
		// The slide-in from the left runs only when the banner was hidden. An already visible
		// banner just swaps its content.
		if (getVisibility() == GONE) {			
			setVisibility(View.VISIBLE);
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(BroadcastAnimation
					.getTranslateAnimation(-screenWidth, 0, 0, 0, 100));
			animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(0, 1,
					100));
			animationSet.setFillAfter(true);
			startAnimation(animationSet);
		}
		setVisibility(View.VISIBLE);
		Glide.with(XiehouApplication.getInstance()).load(info.getFromHead())
		.transform(new CircleTransform(XiehouApplication.getInstance())).placeholder(R.drawable.avatar)
		.diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_from_user);
		
		Glide.with(XiehouApplication.getInstance()).load(info.getToHead())
		.transform(new CircleTransform(XiehouApplication.getInstance())).placeholder(R.drawable.avatar)
		.diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_to_user);
		
		Glide.with(XiehouApplication.getInstance()).load(info.getGiftIcon())
		.placeholder(R.drawable.avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_gift_icon);
		
		// Names longer than six characters are cut: "abcdefgh" becomes "abcdef...".
		username_tv.setText(info.getFromName().length() > 6 ? info.getFromName()
				.substring(0, 6) + "..." : info.getFromName());
		gift_num.setText("x" + info.getGiftNum());
		// The flake view is created once, added to rl, and reused for later gifts.
		if (mStar == null) {
			mStar = new ChannelFlakeView(getContext());
			rl.addView(mStar);
		}
		if (!mStar.isInit()) {
			mStar.init();
		}
		mStar.resume();
		show();
	}

	@SuppressLint("NewApi")
	private void show() {

		AnimationSet animationSet = new AnimationSet(true);
		// Alpha from 1 to 1 leaves the view unchanged, so this animation acts only as a display
		// timer.
		animationSet.addAnimation(BroadcastAnimation
				.getAlphaAnimation(1, 1, 8000));
		animationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posting the message with a short delay lets the next step run from the handler
				// rather than inside the animation callback.
				mHandler.sendEmptyMessageDelayed(20, 10);
			}
		});
		animationSet.setFillAfter(true);
		// A duration set on an AnimationSet is pushed down to its children, so each gift stays
		// five seconds, not eight.
		animationSet.setDuration(5000);
		rl.startAnimation(animationSet);
	}

}
