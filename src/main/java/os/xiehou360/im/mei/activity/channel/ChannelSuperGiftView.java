/*
 * Plays a full-screen animation for one super gift. It shows the sender and receiver avatars and
 * names, the gift name and count, then moves the gift icon across the view, enlarges it, shrinks
 * it and hides the whole view. init must run first to inflate the layout and find the child views.
 * setGiftValue then fills them and starts the chain showAmin, then showNextAnim, then handler
 * message 30. The mRunAnim flag is false from setValue until message 30, so gifts arriving during
 * a run are dropped rather than queued.
 */
package os.xiehou360.im.mei.activity.channel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;

/**
 * 道具礼物
 */
public class ChannelSuperGiftView extends LinearLayout {
	private ImageView iv_gift_icon;
	private ImageView iv_from_user;
	private ImageView iv_to_user;

	private TextView tv_from_username;
	private TextView tv_to_username;
	private TextView tv_gift_name;
	private ChannelStrokeTextView tv_gift_num;
	/**
	 * init(int) sets this to true after the child views are found, and setInit lets callers reset
	 * it.
	 */
	private boolean init = false;
	private Context mContext;
	private Handler mHandler;
	private ProgressBar pb_start_01;
	private ProgressBar pb_start_02;
	private int screenWidth;
	private ChannelStarImpl mImpl;
	private GiftShowEnd mEndImpl;

	/**
	 * True while no gift is animating. It is cleared in setValue and set again only by message 30.
	 */
	private boolean mRunAnim = true;

	public ChannelSuperGiftView(Context context) {
		super(context);
		mContext = context;
		initHandler();
	}

	public ChannelSuperGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initHandler();
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	private void initHandler() {
		// The handler is built without a Looper argument, so it runs on the thread that constructs
		// the view. The UI changes in message 30 therefore need that thread to be the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 30 ends a run: it drops both indeterminate drawables, which setValue
				// loads again for the next gift. It then reopens the view for new gifts and
				// notifies the star callback before the end callback.
				case 30:
					iv_gift_icon.clearAnimation();
					pb_start_02.setVisibility(View.GONE);
					pb_start_01.setIndeterminateDrawable(null);
					pb_start_02.setIndeterminateDrawable(null);
					ChannelSuperGiftView.this.setVisibility(View.GONE);
					mRunAnim = true;
					iv_gift_icon.setVisibility(GONE);
					pb_start_02.setVisibility(GONE);
					if (mImpl != null) {
						mImpl.showStar(true, 2, null);
					}
					if (mEndImpl != null) {
						mEndImpl.showEnd(4);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	public void setImpl(ChannelStarImpl impl) {
		mImpl = impl;
	}

	public void setEndImpl(GiftShowEnd endImpl) {
		mEndImpl = endImpl;
	}

	public void init(final int screenWidth) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_gift_super_view, this);
		this.screenWidth = screenWidth;
		iv_from_user = (ImageView) findViewById(R.id.iv_from_user);
		iv_to_user = (ImageView) findViewById(R.id.iv_to_user);
		iv_gift_icon = (ImageView) findViewById(R.id.iv_gift_icon);
		pb_start_01 = (ProgressBar) findViewById(R.id.pb_start_01);
		pb_start_02 = (ProgressBar) findViewById(R.id.pb_start_02);
		tv_from_username = (TextView) findViewById(R.id.tv_from_username);
		tv_to_username = (TextView) findViewById(R.id.tv_to_username);
		tv_gift_name = (TextView) findViewById(R.id.tv_gift_name);
		tv_gift_num = (ChannelStrokeTextView) findViewById(R.id.tv_gift_num);
		init = true;
	}

	/**
	 * On any exception it requests garbage collection and returns null, leaving that bar without a
	 * drawable for the run.
	 */
	private Drawable getIndeterminateDrawable(int resId){  
		Drawable drawable=null;
		try {
			drawable=mContext.getResources().getDrawable(resId);
		} catch (Exception e) {
			System.gc();
		}  
		return drawable;
	}

	/**
	 * synchronized makes the check of mRunAnim and its clearing in setValue one step for
	 * concurrent callers. init must be called first, since the child views are null until then.
	 */
	public synchronized void setGiftValue(final FriendDinamicInfo info) {
		if (mRunAnim) {
			setValue(info);
		}
	}

	private void setValue(FriendDinamicInfo info) {
		mRunAnim = false;
		setVisibility(View.VISIBLE);
		iv_gift_icon.setVisibility(VISIBLE);
		// The last step of the previous gift left the icon at half size.
		iv_gift_icon.setScaleX(1f);
		iv_gift_icon.setScaleY(1f);
		pb_start_01.setIndeterminateDrawable(getIndeterminateDrawable(R.drawable.ic_gift_light));
		pb_start_02.setIndeterminateDrawable(getIndeterminateDrawable(R.drawable.ic_gift_honor));
		Glide.with(XiehouApplication.getInstance()).load(info.getFromHead()).transform(new CircleTransform(XiehouApplication.getInstance())).placeholder(R.drawable.avatar)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_from_user);
		Glide.with(XiehouApplication.getInstance()).load(info.getToHead()).transform(new CircleTransform(XiehouApplication.getInstance())).placeholder(R.drawable.avatar)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_to_user);
		Glide.with(XiehouApplication.getInstance()).load(info.getGiftIcon()).placeholder(R.drawable.avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_gift_icon);
		tv_from_username.setText(info.getFromName());
		tv_to_username.setText(info.getToName());
		tv_gift_name.setText(info.getGifName());
		tv_gift_num.setText("x" + info.getGiftNum());
		showAmin();
	}

	private void showAmin() { // 透明度和位移 -> 位移并放大 -> 缩小 -> 隐藏

		iv_gift_icon.setVisibility(VISIBLE);

		// Example: with screenWidth 1080 and dip2px(mContext, 70) returning 210, toX is 330. The
		// icon therefore slides 330 px left while moving down by the 80 dp offset.
		int toX = screenWidth / 2 - Commtool.dip2px(mContext, 70);
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", 0, -toX);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", 0, Commtool.dip2px(mContext, 80));
		PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0.7f, 1f);
		ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_gift_icon, pvhX, pvhY, pvhAlpha);
		objectAnimator.setDuration(800);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The honor bar appears when the first move ends, before the enlarge step starts.
				pb_start_02.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		int toX1 = Commtool.dip2px(mContext, 40);
		// This step starts at -toX, where the first step ended horizontally. It crosses 40 dp
		// right of the origin while dropping from 80 dp to 220 dp and growing to four times its
		// size.
		PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat("translationX", -toX, toX1);
		PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat("translationY", Commtool.dip2px(mContext, 80), Commtool.dip2px(mContext, 220));
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 4);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 4);
		ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(iv_gift_icon, pvhX1, pvhY1, scaleX, scaleY);
		objectAnimator1.setDuration(800);
		objectAnimator1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				showNextAnim();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(objectAnimator1).after(objectAnimator);
		// Setting the set's duration replaces the 800 ms given to each child. Each step therefore
		// lasts 1600 ms, and both steps together take 3200 ms.
		animSet.setDuration(1600);
		animSet.start();
	}

	private void showNextAnim() {
		// Starts from the 4x scale left by the enlarge step in showAmin, so the shrink joins it
		// without a jump.
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 4, .5f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 4, .5f);
		ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(iv_gift_icon, scaleX, scaleY);
		objectAnimator1.setDuration(6200);
		objectAnimator1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The reset and the callbacks in message 30 run as a separate message on the
				// handler's thread, 10 ms after the shrink ends.
				mHandler.sendEmptyMessageDelayed(30, 10);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		objectAnimator1.start();
	}
}
