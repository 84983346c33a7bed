/*
 * Plays a second style of super-gift animation. The gift icon moves left and down, then right and
 * down toward a point set by the screen height, then drops a further 30 dp while doubling in size,
 * and finally the view hides. init supplies the screen width and height and must run before
 * setGiftValue. Each setGiftValue restores the icon's image, scale and layout params, loads the
 * avatars, names, gift and count, and starts showAmin; its end starts showNextAnim, whose end
 * sends message 30. No flag blocks a new call, so every setGiftValue starts a new chain even while
 * one is running.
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
import android.widget.RelativeLayout;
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
public class ChannelSuperGiftView2 extends LinearLayout {
	private ImageView iv_gift_icon;
	private ImageView iv_from_user;
	private ImageView iv_to_user;

	private TextView tv_from_username;
	private TextView tv_to_username;
	private TextView tv_gift_name;
	private ChannelStrokeTextView tv_gift_num;
	private boolean init = false;
	private Context mContext;
	private Handler mHandler;
	private ProgressBar pb_start_01;
	private ProgressBar pb_start_02;
	private int screenWidth;
	/**
	 * Used only for the vertical targets, which are measured up from the bottom as screenHeight
	 * minus 336 dp and minus 306 dp.
	 */
	private int screenHeight;
	private ChannelStarImpl mImpl;

	public ChannelSuperGiftView2(Context context) {
		super(context);
		mContext = context;
		initHandler();
	}

	public ChannelSuperGiftView2(Context context, AttributeSet attrs) {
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
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// The star callback is told first; then both bar drawables are cleared and the
				// whole view is hidden. There is no end callback and no busy flag to reset here.
				case 30:
					if (mImpl != null) {
						mImpl.showStar(true, 2, null);
					}
					iv_gift_icon.clearAnimation();
					pb_start_02.setVisibility(View.GONE);
					pb_start_01.setIndeterminateDrawable(null);
					pb_start_02.setIndeterminateDrawable(null);
					ChannelSuperGiftView2.this.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Undoes what the last run left. It clears the old gift image, resets the 2x scale from
	 * showNextAnim, and sets a fresh 65 by 158 dp size left of the sender avatar with a 60 dp top
	 * margin. Translation needs no reset, since each animator below starts from explicit values.
	 */
	private void restore() {
		iv_gift_icon.setImageBitmap(null);
		iv_gift_icon.setScaleX(1f);
		iv_gift_icon.setScaleY(1f);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Commtool.dip2px(mContext, 65), Commtool.dip2px(mContext, 158));
		layoutParams.addRule(RelativeLayout.LEFT_OF,R.id.iv_from_user);
		layoutParams.topMargin = Commtool.dip2px(mContext, 60);
		iv_gift_icon.setLayoutParams(layoutParams);
	}

	public void setImpl(ChannelStarImpl impl) {
		mImpl = impl;
	}

	public void init(final int screenWidth, final int screenHeight) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_gift_super_view2, this);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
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
	 * init must come first. restore runs before setValue so the new run starts from 1x scale and
	 * the default layout.
	 */
	public void setGiftValue(FriendDinamicInfo info) {
		restore();
		setValue(info);
	}

	private void setValue(FriendDinamicInfo info) {
		setVisibility(View.VISIBLE);
		iv_gift_icon.setVisibility(VISIBLE);
		Glide.with(XiehouApplication.getInstance()).load(info.getFromHead()).transform(new CircleTransform(XiehouApplication.getInstance())).placeholder(R.drawable.avatar)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_from_user);
		Glide.with(XiehouApplication.getInstance()).load(info.getToHead()).transform(new CircleTransform(XiehouApplication.getInstance())).placeholder(R.drawable.avatar)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_to_user);
		Glide.with(XiehouApplication.getInstance()).load(info.getGiftIcon()).placeholder(R.drawable.img_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_gift_icon);
		pb_start_01.setIndeterminateDrawable(getIndeterminateDrawable(R.drawable.ic_gift_light));
		pb_start_02.setIndeterminateDrawable(getIndeterminateDrawable(R.drawable.ic_gift_honor));
		tv_from_username.setText(info.getFromName());
		tv_to_username.setText(info.getToName());
		tv_gift_name.setText(info.getGifName());
		tv_gift_num.setText("x" + info.getGiftNum());
		showAmin();
	}

	/**
	 * Returns null and requests garbage collection if loading the resource throws, leaving that
	 * bar without a drawable.
	 */
	private Drawable getIndeterminateDrawable(int resId) {
		Drawable drawable = null;
		try {
			drawable = mContext.getResources().getDrawable(resId);
		} catch (Exception e) {
			System.gc();
		}
		return drawable;
	}

	private void showAmin() { // 位移 -> 位移 -> 下移并放大 -> 隐藏

		iv_gift_icon.setVisibility(VISIBLE);

		// Example: with screenWidth 1080 and dip2px(mContext, 70) at 210, toX is 330 px to the
		// left.
		int toX = screenWidth / 2 - Commtool.dip2px(mContext, 70);
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", 0, -toX);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", 0, Commtool.dip2px(mContext, 80));
		ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_gift_icon, pvhX, pvhY);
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
				// The honor bar shows once the first move is over, while the icon heads down.
				pb_start_02.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		int toX1 = Commtool.dip2px(mContext, 40);
		// This step ends 50 dp right of the origin: the 40 dp of toX1 plus 10 dp.
		PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat("translationX", -toX, toX1 + Commtool.dip2px(mContext, 10));
		// The vertical target depends on screen height. With screenHeight 1920 and
		// dip2px(mContext, 336) at 1008, the icon ends 912 px below its layout position.
		PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat("translationY", Commtool.dip2px(mContext, 90), screenHeight - Commtool.dip2px(mContext, 336));
		ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(iv_gift_icon, pvhX1, pvhY1);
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
		// The set's duration replaces each child's 800 ms, so each of the two moves takes 1600 ms.
		animSet.setDuration(1600);
		animSet.start();
	}

	private void showNextAnim() {
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 2);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 2);
		// Continues from the screenHeight minus 336 dp offset where showAmin stopped, moving 30 dp
		// further down while scaling from 1 to 2 over 1000 ms.
		PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat("translationY", screenHeight - Commtool.dip2px(mContext, 336), screenHeight - Commtool.dip2px(mContext, 306));
		ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(iv_gift_icon, pvhY1, scaleX, scaleY);
		objectAnimator1.setDuration(1000);
		objectAnimator1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Sent without delay; message 30 then runs on the handler's thread and hides the
				// view.
				mHandler.sendEmptyMessage(30);

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		objectAnimator1.start();
	}

}
