/*
 * Shows a car picture made from two images fetched by URL and, on request, plays a multi-stage
 * drive-off animation before settling back to a still car. init must run before any other call,
 * because it inflates the layout and creates the handler and the WallpaperUtil that every later
 * step uses. Images are looked up locally first. On a miss, a worker thread loads them and posts
 * message 100 (animate) or 110 (show still) to the handler. The animation is a chain of view
 * animations in which each end callback starts the next stage: approach, 19 one-step jitters with
 * wind and dust, a long exit, a jump to a corner and a return to the origin. The anmation_ing flag
 * covers the whole chain, so a new run cannot start until the last stage ends or the images turn
 * out missing.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;

public class AnimationUserinfoCarView extends RelativeLayout {
	private ImageView dust_img, car_img;
	private RelativeLayout car_rl;
	private LinearLayout dust_ll;
	private FrameLayout wind_framelayout;
	private int screen_width, screen_height;
	private Context context;
	/**
	 * car1 and car2 are the two frames swapped every 50 ms while driving, and car1 alone is the
	 * still picture. Both are assigned together only when both bitmaps were obtained, so one is
	 * never replaced without the other.
	 */
	private BitmapDrawable car1, car2;
	/**
	 * Stage counter for the current run: 0 after the approach, 1 to 19 during the jitters, and 20
	 * once the exit move is scheduled. Only startAniation resets it.
	 */
	int car_move_count = 0;
	/**
	 * Completed wind sweeps, set to 0 before the first sweep; the sweeps stop after the seventh.
	 */
	private int count;
	private boolean init;
	private Handler handler;
	private WallpaperUtil wallpaperUtil;

	public boolean isInit() {
		return init;
	}

	/**
	 * True from the start of reSetView until toOrgLocation ends, or until the handler finds the
	 * images missing. While it is true, reSetView and the car click do nothing.
	 */
	private boolean anmation_ing;

	public AnimationUserinfoCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AnimationUserinfoCarView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Must be called once before any other public method, since the handler and wallpaperUtil are
	 * created only here; isInit reports whether it has run.
	 */
	public void init(int screen_width, int screen_height) {
		this.screen_height = screen_height;
		this.screen_width = screen_width;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.include_animation_car_small, this);
		car_rl = (RelativeLayout) findViewById(R.id.car_rl);
		dust_img = (ImageView) findViewById(R.id.dust_img);
		wind_framelayout = (FrameLayout) findViewById(R.id.wind_framelayout);
		dust_ll = (LinearLayout) findViewById(R.id.dust_ll);
		car_img = (ImageView) findViewById(R.id.car_img);
		setOnclick();
		initHandler();
		wallpaperUtil = new WallpaperUtil(3);
		init = true;
	}

	private void initHandler() {
		// Handler() binds to the looper of the thread calling init, so messages posted by the
		// loader thread are handled there, where the views are touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Posted after a background load meant to animate. If either frame is still
				// missing, the busy flag is cleared so a later call can retry.
				case 100:
					if (car1 == null || car2 == null) {
						anmation_ing = false;
					} else {
						startAniation();
					}
					break;
				// Posted when only the still car is wanted, so this is also where the whole view
				// becomes visible.
				case 110:
					if (car1 != null) {
						setVisibility(View.VISIBLE);
						car_img.setVisibility(View.VISIBLE);
						if(car1.getBitmap()!=null){
							// Keeps the bitmap's aspect ratio at a fixed width of dip2px(120): a
							// 300×150 bitmap with dip2px(120)=360 gives 150*360/300 = 180. The
							// multiplication comes before the integer division, so the result is
							// truncated only once.
							int car_img_height = car1.getBitmap().getHeight() * Commtool.dip2px(context, 120) / car1.getBitmap().getWidth();
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Commtool.dip2px(context, 120), car_img_height);
							System.out.println(Commtool.dip2px(context, 120)+"------:-------"+car_img_height);
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							params.rightMargin = Commtool.dip2px(context, 8);
							params.bottomMargin = Commtool.dip2px(context, 12);
							car_img.setLayoutParams(params);	
						}
						car_img.setBackgroundDrawable(car1);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Returns the car to its resting look after a run: hides the effects, stops the frame
	 * animation and puts back car1 with the same sizing as message 110. Any exception here is
	 * swallowed.
	 */
	private void setVisit() {
		try {
			wind_framelayout.setVisibility(View.GONE);
			dust_img.setVisibility(View.GONE);
			
			if (car_img.getBackground() != null) {
				AnimationDrawable animaition = ((AnimationDrawable) car_img.getBackground());
				if(animaition == null){
					return ;
				}
				animaition.stop();
			}
			if(car1.getBitmap()!=null){
				int car_img_height = car1.getBitmap().getHeight() * Commtool.dip2px(context, 120) / car1.getBitmap().getWidth();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Commtool.dip2px(context, 120), car_img_height);
				System.out.println(Commtool.dip2px(context, 120)+"------:-------"+car_img_height);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = Commtool.dip2px(context, 8);
				params.bottomMargin = Commtool.dip2px(context, 12);
				car_img.setLayoutParams(params);	
			}
			car_img.setBackgroundDrawable(car1);
		} catch (Exception e) {
		}
	}

	public void setOnclick() {
		car_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replays the animation with the last URLs given; the click is ignored while a run
				// is in progress.
				reSetView(url1, url2);
			}
		});
	}

	/**
	 * Sweeps the wind layer from x -2w, y w/2 to x 2w, y -w/2, where w is screen_width, over 250
	 * ms. Each end restarts it while count is at most 6, so after the reset to 0 it plays seven
	 * times: the seventh end makes count 7 and stops.
	 */
	private void WindAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(
				-screen_width * 2 * 1.0f, screen_width * 2 * 1.0f,
				(screen_width / 2) * 1.0f, (-screen_width / 2) * 1.0f, 120));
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
	 * Plays a grow, fade-out and drift set on the dust row for time ms, moving it dip2px(15) right
	 * and dip2px(60) up. The end listener hides the dust image and puts the row back with a 1 ms
	 * reverse set whose fill holds it there.
	 */
	private void DustAnimation(int time) {
		dust_img.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getScaleAnimationfromto(
				time,1.0f,1.0f,1.6f, 1.6f, 0.0f, 1.0f));
		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(1.0f,
				0.0f, time));
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(0,
				Commtool.dip2px(context, 15), 0, -Commtool.dip2px(context, 60),
				time));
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
						.getScaleAnimationfromto(1,1.5f, 1.5f,1.0f, 1.0f, 1.0f, 0.0f));
				animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(
						0.0f, 1.0f, 1));
				animationSet.addAnimation(BroadcastAnimation
						.getTranslateAnimation(Commtool.dip2px(context, 15), 0,
								-Commtool.dip2px(context, 50), 0, 1));
				animationSet.setDuration(1);
				animationSet.setFillAfter(true);
				dust_ll.startAnimation(animationSet);
			}
		});
		animationSet.setFillAfter(true);
		dust_ll.startAnimation(animationSet);

	}

	/**
	 * Moves the car row between two points in time ms and keeps it at the end point. The end
	 * listener chooses the next stage from car_move_count.
	 */
	private void carMoveAnimation(float fromx, float tox, float fromy,
			float toy, long time) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(fromx, tox,
				fromy,toy ,time));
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
				// Only the approach move ends with car_move_count at 0, so the wind starts once
				// per run.
				if (car_move_count == 0) {
					wind_framelayout.setVisibility(View.VISIBLE);
					count = 0;
					WindAnimation();
				}
				if (car_move_count < 20) {
					// Each count from 0 to 18 schedules an 80 ms jitter of dip2px(1) left and down
					// from the current end point, so 19 jitters run. The jitter started as the
					// count reaches 15 also fires the 200 ms dust puff.
					if (car_move_count < 19) {
						car_move_count++;
						carMoveAnimation(tox, tox
								- Commtool.dip2px(context, 1), toy, toy
								+ Commtool.dip2px(context, 1), 80);
						if (car_move_count == 15) {
							DustAnimation(200);
						}
					} else {
						car_move_count++;
						carMoveAnimation(tox, -screen_width * 2, toy,
								screen_height * 3/ 2, 1000);
					}
				} else {
					toLeft(tox, toy);
				}
			}
		});
		animationSet.setFillAfter(true);
		car_rl.startAnimation(animationSet);
	}

	/**
	 * Hides the car and effects and, in 10 ms, moves the row to x dip2px(60)*w/(h-dip2px(60)), y
	 * -dip2px(60), all in integer math. With w=720, h=1280 and dip2px(60)=180, x is 129600/1100 =
	 * 117. The end listener shows the car again and starts the return.
	 */
	private void toLeft(float fromx, float fromy) {
		wind_framelayout.setVisibility(View.GONE);
		dust_img.setVisibility(View.GONE);
		car_img.setVisibility(View.GONE);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(fromx, 
				(Commtool.dip2px(context, 60)*screen_width/(screen_height-Commtool.dip2px(context, 60))),
				fromy,(-Commtool.dip2px(context, 60)), 10));
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				car_img.setVisibility(View.VISIBLE);
				toOrgLocation();
			}
		});
		animationSet.setFillAfter(true);
		car_rl.startAnimation(animationSet);
	}

	/**
	 * Glides back over 300 ms from the toLeft end point to the layout position (0,0), then
	 * restores the still car and clears the busy flag, which ends the run.
	 */
	private void toOrgLocation() {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(
				(Commtool.dip2px(context, 60)*screen_width/(screen_height-Commtool.dip2px(context, 60))), 0,
				(-Commtool.dip2px(context, 60)), 0, 300));
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisit();
				anmation_ing = false;
			}
		});
		animationSet.setFillAfter(true);
		car_rl.startAnimation(animationSet);
	}

	/**
	 * Needs car1 and car2 to be set. Installs a looping two-frame drawable as the car background,
	 * resets the stage counter and starts the 700 ms approach to x -w/2 + dip2px(80), y h/2 -
	 * dip2px(40).
	 */
	private void startAniation() {
		setVisibility(View.VISIBLE);
		car_img.setVisibility(View.VISIBLE);
		AnimationDrawable anim = new AnimationDrawable();
		anim.addFrame(car1, 50);
		anim.addFrame(car2, 50);
		anim.setOneShot(false);
		car_img.setBackgroundDrawable(anim);
		anim.start();
		car_move_count = 0;
		carMoveAnimation(0, -screen_width / 2 + Commtool.dip2px(context, 80), 0,
				screen_height / 2 - Commtool.dip2px(context, 40), 700);
	}

	/**
	 * Last URLs passed to reSetView or loadImage; the click handler, startCarAnimation and the
	 * loader thread read them from here.
	 */
	String url1;
	String url2;

	/**
	 * Starts a run unless one is active, trying the local bitmaps first. If either is missing but
	 * frames from an earlier load exist, those earlier frames are animated. Otherwise a background
	 * load follows and message 100 resumes the run.
	 */
	public void reSetView(String url1, String url2) {
		if (!anmation_ing) {
			this.url1 = url1;
			this.url2 = url2;
			anmation_ing = true;
			System.out.println("url1"+this.url1+"url2"+this.url2);
			Bitmap bitmap1, bitmap2;
			bitmap1 = wallpaperUtil.getLocalWallpaperNofit(url1);
			bitmap2 = wallpaperUtil.getLocalWallpaperNofit(url2);

			if (bitmap1 != null && bitmap2 != null) {
				car1 = new BitmapDrawable(bitmap1);
				car2 = new BitmapDrawable(bitmap2);
			}
			if(car1!=null&&car2!=null){
				startAniation();
			}else{
				loadImage(true);
			}
		}
	}

	/**
	 * Runs off the UI thread. With external storage, the images are downloaded, saved and read
	 * back from local storage; without it, they are loaded straight into memory. The animation
	 * flag picks message 100 (run) or 110 (still).
	 */
	private void loadImage(final boolean animation) {
		new Thread() {
			public void run() {
				super.run();
				Bitmap bitmap1, bitmap2;
				if (wallpaperUtil.sdCardExist()) {
					wallpaperUtil.loadAndSaveimage(url1);
					wallpaperUtil.loadAndSaveimage(url2);
					bitmap1 = wallpaperUtil.getLocalWallpaperNofit(url1);
					bitmap2 = wallpaperUtil.getLocalWallpaperNofit(url2);
				} else {
					bitmap1 = wallpaperUtil.loadImage(url1);
					bitmap2 = wallpaperUtil.loadImage(url2);
				}
				if (bitmap1 != null && bitmap2 != null) {
					car1 = new BitmapDrawable(bitmap1);
					car2 = new BitmapDrawable(bitmap2);
				}
				if (animation) {
					handler.sendEmptyMessage(100);
				} else {
					handler.sendEmptyMessage(110);
				}
			}
		}.start();

	}

	/**
	 * Shows the still car for these URLs without animating: local bitmaps go straight to message
	 * 110, otherwise the background loader fetches them first. Unlike reSetView, it ignores the
	 * busy flag.
	 */
	public void loadImage(String url1, String url2) {
		this.url1 = url1;
		this.url2 = url2;
		Bitmap bitmap1, bitmap2;
		bitmap1 = wallpaperUtil.getLocalWallpaperNofit(url1);
		bitmap2 = wallpaperUtil.getLocalWallpaperNofit(url2);
		if (bitmap1 != null && bitmap2 != null) {
			car1 = new BitmapDrawable(bitmap1);
			car2 = new BitmapDrawable(bitmap2);
		}
		if (car1 == null || car2 == null) {
			loadImage(false);
		} else {
			handler.sendEmptyMessage(110);
		}
	}

	/**
	 * Replays with the stored URLs and does nothing unless Commtool.stringValid accepts both, as
	 * happens before any URL was given.
	 */
	public void startCarAnimation() {
		if (Commtool.stringValid(url1) && Commtool.stringValid(url2)) {
			reSetView(url1, url2);
		}
	}
}
