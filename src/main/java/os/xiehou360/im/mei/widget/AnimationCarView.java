/*
 * A custom RelativeLayout that plays a full-screen car entrance animation: two bitmaps alternate
 * as frames on car_img while car_rl flies in from the right, jitters in place and then drives off
 * to the left, with a tip text and circular avatar fading in and out, wind streaks and a dust
 * puff. reSetView (or play) looks for both bitmaps in the application cache, then in local
 * wallpaper storage, and starts at once if both are found. Otherwise loadImage fetches them on a
 * worker thread and posts message 100, so the handler starts or resets the view on its own thread.
 * car_move_count sequences the car moves, and setVisit hides everything, both at the end of a run
 * and on a tap.
 */
package os.xiehou360.im.mei.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.MyURLSpan;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.utils.live.CircleTransform;

public class AnimationCarView extends RelativeLayout {
	private Context context;
	private BitmapDrawable car1, car2;
	private WallpaperUtil wallpaperUtil;

	private RelativeLayout car_rl;
	private TextView tip_tv;
	private ImageView avatar_iv;
	private FrameLayout avatar_fl, wind_framelayout;
	private ImageView dust_img;
	private LinearLayout dust_ll;
	private ImageView car_img;

	private int screen_width;
	/**
	 * Step index of the move sequence: 0 is the entry, 1 to 19 are jitter steps, 20 is the exit.
	 * startAniation resets it to 0.
	 */
	int car_move_count = 0;

	private int screen_height;
	private Handler handler;
	private int carWidth;
	private int carHeight;
	/**
	 * Kept in fields so the thread in loadImage can read them.
	 */
	String url1, url2;

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	/**
	 * True only when inflation finished without an OutOfMemoryError; reSetView does nothing while
	 * it is false.
	 */
	private boolean init;

	/**
	 * This constructor does not inflate, so the view fields, handler and wallpaperUtil stay null
	 * and init stays false.
	 */
	public AnimationCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationCarView(Context context, int screen_width, int screen_height) {
		super(context);
		this.context = context;
		this.screen_height = screen_height;
		this.screen_width = screen_width;
		// If inflation runs out of memory, init is left false so later reSetView calls are
		// ignored.
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.include_animation_car, this);

			car_rl = (RelativeLayout) findViewById(R.id.car_rl);
			tip_tv = (TextView) findViewById(R.id.tip_tv);
			avatar_iv = (ImageView) findViewById(R.id.avatar_iv);
			avatar_fl = (FrameLayout) findViewById(R.id.avatar_fl);
			dust_img = (ImageView) findViewById(R.id.dust_img);
			wind_framelayout = (FrameLayout) findViewById(R.id.wind_framelayout);
			dust_ll = (LinearLayout) findViewById(R.id.dust_ll);
			car_img = (ImageView) findViewById(R.id.car_img);

			setVisibility(View.GONE);
			setOnclick();
			initHandler();
			wallpaperUtil = new WallpaperUtil(3);
			init = true;
		} catch (OutOfMemoryError e) {
			init = false;
		}
	}

	private void initHandler() {
		// A Handler built with no looper argument binds to the constructing thread, so message 100
		// from loadImage's worker thread is handled there. Message 200 arrives 1400 ms after the
		// tip fade-in ends and fades the tip out over 350 ms.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					// If either download failed, the view is reset instead of animated.
					if (car1 != null && car2 != null) {
						startAniation();
					} else {
						setVisit();

					}
					break;
				case 200:
					startTipAnimation(350, 1, 0);
					break;

				default:
					break;
				}

			};
		};
	}

	/**
	 * 恢复默认设置
	 */
	private void setVisit() {
		// Any exception is swallowed so the reset never throws to its caller. Clearing car1 and
		// car2 makes the next reSetView look the bitmaps up again.
		try {
			setVisibility(View.GONE);
			XiehouApplication.getInstance().setAnimaiotn_show(false);
			wind_framelayout.setVisibility(View.GONE);
			dust_img.setVisibility(View.GONE);
			car1 = null;
			car2 = null;
			if (car_img.getBackground() != null) {
				AnimationDrawable animaition = (AnimationDrawable) car_img
						.getBackground();
				if (animaition != null) {
					animaition.stop();
				}
			}
		} catch (Exception e) {

		}
	}

	public void setOnclick() {

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setVisit();
				// Drops a pending 100 or 200 so a tap-reset view is not restarted or faded
				// afterwards.
				handler.removeCallbacksAndMessages(null);
			}
		});
	}

	/**
	 * Number of wind passes, reset to 0 when the entry move ends.
	 */
	int count;

	/**
	 * Each pass lasts 250 ms. onAnimationEnd increments count and restarts while count <= 6, so
	 * from 0 the wind runs 7 passes (about 1.75 s).
	 */
	private void WindAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(
				-screen_width * 2, screen_width * 2,
				screen_width / 2 * 1.0f, -screen_width / 2 * 1.0f, 120));
		animationSet.setDuration(250);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				count++;
				if (count <= 6) {
					WindAnimation();
				}
			}
		});
		animationSet.setFillAfter(true);
		wind_framelayout.startAnimation(animationSet);
	}

	/**
	 * Animates the alpha of tip_tv and avatar_fl from startAlpha to endAlpha over t ms. The entry
	 * step calls (200, 0, 1). Its end posts 200 after 1400 ms, and the handler then calls (350, 1,
	 * 0), which ends with both views GONE.
	 */
	private void startTipAnimation(int t, final float startAlpha,
								   final float endAlpha) {
		tip_tv.setVisibility(View.VISIBLE);
		avatar_fl.setVisibility(View.VISIBLE);
		ValueAnimator alphaAnimator = ValueAnimator.ofFloat(startAlpha,
				endAlpha);
		alphaAnimator.setDuration(t);
		alphaAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float alpha = (Float) animation.getAnimatedValue();
						tip_tv.setAlpha(alpha);
						avatar_fl.setAlpha(alpha);
					}
				});
		// A start of 0 marks the fade-in; any other start value is handled as a fade-out.
		if (startAlpha == 0) {
			alphaAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					handler.sendEmptyMessageDelayed(200, 1400);
				}
			});

		} else {
			alphaAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					tip_tv.setVisibility(View.GONE);
					avatar_fl.setVisibility(View.GONE);
				}
			});
		}
		alphaAnimator.start();
	}

	/**
	 * Over time ms, dust_ll scales up, fades from 1 to 0 and drifts by 15 dp in x and -60 dp in y.
	 * On the end, a 1 ms fill-after set ends at alpha 1 and zero offset, so the layout is back in
	 * place for the next run.
	 */
	private void DustAnimation(final int time) {
		dust_img.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);

		animationSet.addAnimation(BroadcastAnimation
				.getScaleAnimationfromto(time, 1.0f, 1.0f, 1.6f, 1.6f, 0.0f,
						1.0f));

		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(1.0f,
				0, time));

		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(0,
				Commtool.dip2px(context, 15), 0,
				-Commtool.dip2px(context, 60), time));
		animationSet.setDuration(time);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dust_img.setVisibility(View.GONE);

				AnimationSet animationSet = new AnimationSet(true);

				animationSet.addAnimation(BroadcastAnimation
						.getScaleAnimationfromto(1, 1.5f, 1.5f, 1.0f, 1.0f,
								1.0f, 0.0f));

				animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(
						0, 1, 1));

				animationSet.addAnimation(BroadcastAnimation
						.getTranslateAnimation(
								Commtool.dip2px(context, 15),
								0,
								-Commtool.dip2px(context, 50),
								0, 1));

				animationSet.setDuration(1);
				animationSet.setFillAfter(true);
				dust_ll.startAnimation(animationSet);

			}
		});
		// Fill-after keeps the faded state until the 1 ms reset set replaces it.
		animationSet.setFillAfter(true);
		dust_ll.startAnimation(animationSet);

	}

	/**
	 * 汽车移动动画
	 *
	 * @param fromx
	 * @param tox
	 * @param fromy
	 * @param toy
	 * @param time
	 */
	private void carMoveAnimation(float fromx, final float tox, float fromy,
								  final float toy, final long time) {

		// Fill-after on car_rl keeps each end position, so the next step starts from tox/toy.
		// Trace: the entry runs from (2w, -h/2) to (0, 0) in 1000 ms. Steps 1 to 19 each move 1 dp
		// left and 1 dp down in 80 ms, about 1520 ms and 19 dp in total. Step 20 drives to (-2w,
		// h/2) in 1000 ms, and then setVisit runs.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(
				fromx, tox, fromy, toy, time));
		// The scale is added only to the entry (growing) and exit (shrinking) steps. The set
		// duration below overrides the 1000 passed here.
		if (car_move_count == 0) {
			animationSet.addAnimation(BroadcastAnimation
					.getScaleAnimationfromto(1000, 0.5f, 0.5f, 1.0f, 1.0f,
							0.5f, 0.5f));
		} else if (car_move_count == 20) {
			animationSet
					.addAnimation(BroadcastAnimation.getScaleAnimationfromto(
							1000, 1.0f, 1.0f, 0.5f, 0.5f, 0.5f, 0.5f));
		}

		animationSet.setDuration(time);

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// car_move_count still holds the step that just ended.
				if (car_move_count == 0) {
					wind_framelayout.setVisibility(View.VISIBLE);
					count = 0;
					WindAnimation();
					startTipAnimation(200, 0, 1);
				}

				if (car_move_count < 20) {
					if (car_move_count < 19) {
						car_move_count++;
						carMoveAnimation(tox, tox
								- Commtool.dip2px(context, 1), toy, toy
								+ Commtool.dip2px(context, 1), 80);
						// The dust puff starts as step 15 begins.
						if (car_move_count == 15) {// 汽车抬轮

							DustAnimation(200);
						}
					} else {

						car_move_count++;
						carMoveAnimation(tox, -screen_width * 2, toy,
								screen_height / 2, 1000);
					}
				} else {
					setVisit();
				}
			}
		});
		animationSet.setFillAfter(true);
		car_rl.startAnimation(animationSet);

	}

	/**
	 * 启动动画
	 */
	private void startAniation() {

		// car_img is 200 dp wide, and its height follows the first bitmap's aspect ratio. For
		// example, a 400x200 bitmap gives 200 dp by 100 dp. The multiply comes before the integer
		// divide, so the height is truncated only once.
		setVisibility(View.VISIBLE);
		AnimationDrawable anim = new AnimationDrawable();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				Commtool.dip2px(context, 200), Commtool.dip2px(context, 200)
				* carHeight / carWidth);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		car_img.setLayoutParams(layoutParams);
		// The two frames alternate every 50 ms in a loop until setVisit stops the drawable.
		anim.addFrame(car1, 50);
		anim.addFrame(car2, 50);
		anim.setOneShot(false);
		car_img.setBackgroundDrawable(anim);
		anim.start();
		car_move_count = 0;
		// Starts two screen widths to the right and half a screen height up, ending at the
		// layout's own position.
		carMoveAnimation(screen_width * 2, 0, -screen_height / 2, 0, 1000);
	}
	/**
	 * 设置头像跟tip
	 *
	 * @param friendDinamicInfo
	 */
	public void setAvatarAndTip(FriendDinamicInfo friendDinamicInfo) {
		// No info object is passed and mode_day is false, so each link span gets null info and the
		// night setting.
		setHtmlTextview(tip_tv, friendDinamicInfo.getBody(), null, false);


		Glide.with(XiehouApplication.getInstance())
				.load(friendDinamicInfo.getAutoUserHead())
				.transform(new CircleTransform(XiehouApplication.getInstance()))
				.placeholder(R.drawable.avatar)
				.into(avatar_iv);
	}
	/**
	 * 解析html并设置到textView
	 *
	 * @param textView
	 * @param content
	 */
	public void setHtmlTextview(TextView textView, String content,
								FriendDinamicInfo friendDinamicInfo, boolean mode_day) {
		// Parses the HTML and rebuilds the text so that each URLSpan becomes a non-clickable
		// MyURLSpan over the same range. If the measured one-line width is more than 210 dp, a
		// newline goes right after the end of the first link. With no links, insertEnd stays 0, so
		// the break goes at the very start.
		textView.setText(Html.fromHtml(content));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans on the copy also drops the styling from Html.fromHtml; only the
			// MyURLSpans are set back.
			style.clearSpans(); // should clear old spans
			int count = 0;
			int insertEnd = 0;
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
				myURLSpan.setFriendDinamicInfo(friendDinamicInfo);
				myURLSpan.setMode_day(mode_day);
				myURLSpan.setCanClick(false);
				myURLSpan.setCarEnter(true);
				if (count == 0) {
					sp.getSpanStart(url);
					insertEnd = sp.getSpanEnd(url);
				}
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				count++;
			}

			textView.setText(style);
			int textWidth = getTextWidth(style);
			if (textWidth > Commtool.dip2px(context, 210)) {
				style.insert(insertEnd, "\n");
				textView.setText(style);
			}
		}
	}

	// 获取文本宽度
	private int getTextWidth(CharSequence text) {
		// Builds an offscreen TextView at size 14 (scaled sp by default) and measures it with
		// UNSPECIFIED specs, which gives the natural single-line width.
		TextView textView = new TextView(context);
		textView.setTextSize(14);
		textView.setText(text);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredWidth();
	}


	/**
	 * 重设背景图片
	 *
	 * @param url1
	 * @param url2
	 */
	public void reSetView(String url1, String url2) {
		// It touches views through startAniation, so it runs on the view's thread. If either
		// bitmap is missing from the cache, both are read again from local storage.
		if (init) {
			this.url1 = url1;
			this.url2 = url2;
			Bitmap bitmap = XiehouApplication.getInstance().getBitmap(url1);
			Bitmap bitmap2 = XiehouApplication.getInstance().getBitmap(url2);
			if (bitmap == null || bitmap2 == null) {
				bitmap = wallpaperUtil.getLocalWallpaperNofit(url1);
				bitmap2 = wallpaperUtil.getLocalWallpaperNofit(url2);
			}
			if (bitmap != null && bitmap2 != null) {
				// The size comes from the first bitmap only and is used for both frames.
				carWidth = bitmap.getWidth();
				carHeight = bitmap.getHeight();
				car1 = new BitmapDrawable(bitmap);
				car2 = new BitmapDrawable(bitmap2);
			}
			// If neither lookup gave both bitmaps, car1/car2 stay as they were; they are null
			// after any setVisit.
			if (car1 != null && car2 != null) {// 图片已就绪,直接启动
				startAniation();
				return;
			}
			loadImage();// 从本地或网上下载
		}
	}

	/**
	 * 下载或者从本地加载图片
	 *
	 */
	private void loadImage() {
		// With an SD card, both images are downloaded and saved, then read back from local
		// storage. Without one, they are loaded straight into memory. Only a complete pair goes
		// into the application cache, so the next reSetView for the same URLs starts at once.
		new Thread() {
			public void run() {
				super.run();
				Bitmap bitmap;
				Bitmap bitmap2;
				if (wallpaperUtil.sdCardExist()) {
					wallpaperUtil.loadAndSaveimage(url1);
					wallpaperUtil.loadAndSaveimage(url2);
					bitmap = wallpaperUtil.getLocalWallpaperNofit(url1);
					bitmap2 = wallpaperUtil.getLocalWallpaperNofit(url2);
				} else {
					bitmap = wallpaperUtil.loadImage(url1);
					bitmap2 = wallpaperUtil.loadImage(url2);
				}
				if (bitmap != null && bitmap2 != null) {
					carWidth = bitmap.getWidth();
					carHeight = bitmap.getHeight();
					car1 = new BitmapDrawable(bitmap);
					car2 = new BitmapDrawable(bitmap2);
					XiehouApplication.getInstance().addBitmap(url1, bitmap);
					XiehouApplication.getInstance().addBitmap(url2, bitmap2);
				}
				// Sent whether or not loading succeeded; the handler checks car1 and car2 to
				// choose between animating and resetting.
				handler.sendEmptyMessage(100);
			}

			;
		}.start();
	}

	/** 广场标签页（SquareFragment）的名字：同 isInit、reSetView */
	public boolean isReady() {
		// Same result as isInit.
		return isInit();
	}

	public void play(String url1, String url2) {
		// Same as reSetView, so nothing plays unless init is true.
		reSetView(url1, url2);
	}
}
