/*
 * Plays a rocket gift animation in a channel. setGiftValue first shows a ChannelSuperGiftView2
 * overlay with the gift info. When showStar is called through ChannelStarImpl, the overlay is
 * removed and the rocket sequence runs. init(width, height) must come first, because it inflates
 * the layout, binds the views and creates the Handler that everything else posts to. The later
 * steps run on Handler messages (60 sets the loaded bitmaps, 50 starts the rocket, 20 swaps in the
 * looping flame frames, 10 ends the show) and on chained ObjectAnimator listeners that lift the
 * rocket in three stages. At the end the bitmaps are recycled, init goes back to false, the view
 * hides and GiftShowEnd.showEnd(7) is called.
 */
package os.xiehou360.im.mei.activity.channel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.util.Random;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;

/**
 * 频道火箭礼物动画
 */
public class ChannelGiftRocketView extends LinearLayout implements ChannelStarImpl{
	/**
	 * Root of the inflated layout; it holds the rocket background and, during the first part of a
	 * show, the overlay.
	 */
	private RelativeLayout rl;
	private FrameLayout fl_rocket;
	private ImageView iv_to_user;
	private ImageView iv_rocket;
	private ImageView iv_rocket_cloud1;
	private ImageView iv_rocket_cloud2;
	private ImageView iv_rocket_tail_gas;
	
	private FrameLayout fl_rocket_star1;
	private FrameLayout fl_rocket_star2;
	private FrameLayout fl_rocket_star3;
	private ImageView iv_rocket_starline1;
	private ImageView iv_rocket_starline2;
	private ImageView iv_rocket_starline3;
	private ImageView iv_rocket_star1;
	private ImageView iv_rocket_star2;
	private ImageView iv_rocket_star3;
	private ImageView iv_rocket_tail_gas_cloud1;
	private ImageView iv_rocket_tail_gas_cloud2;
	
	/**
	 * Screen size in pixels as passed to init; the falling stars and clouds travel by
	 * screenHeight, and the last rocket stage climbs to -2 * screenHeight.
	 */
	private int screenHeight;
	private int screenWidth;
	
	/**
	 * Overlay that setValue adds over rl; showStar removes it and sets this to null.
	 */
	private ChannelSuperGiftView2 superGiftView2;
	/**
	 * Gift stored by setGiftValue; message 50 reads its target avatar from here, so setGiftValue
	 * must run before showStar.
	 */
	private FriendDinamicInfo mCurrentGiftInfo;
	
	/**
	 * Must be set through setImpl before a show ends, because message 10 calls showEnd(7) on it
	 * with no null check.
	 */
	private GiftShowEnd mImpl;//回调
	/**
	 * Created in init; initBitmap and every step below post to it, so none of them may run before
	 * init.
	 */
	private Handler mHandler;
	
	/**
	 * True from init until the end-of-show message 10; isInit reports it.
	 */
	private boolean init = false;
	/**
	 * True once message 60 has put the decoded bitmaps into the views; recyle clears it so the
	 * next showStar decodes them again.
	 */
	private boolean bitmapInit = false;
	
	
	private Context mContext;
	
	/**
	 * Decoded by initBitmap and shared: mStar and mStarLine go into three views each, and each
	 * cloud bitmap into two views, so recyle clears every view before recycling each bitmap once.
	 */
	private Bitmap mTailGas;
	private Bitmap mCloud1;
	private Bitmap mCloud2;
	private Bitmap mStar;
	private Bitmap mStarLine;
	private BitmapDrawable mBgRocket; // 火箭背景
	
	/**
	 * Source of the 0–99 px horizontal jitter in showReplyAnim.
	 */
	Random random = new Random();
	public ChannelGiftRocketView(Context context) {
		super(context);
		mContext = context;
	}

	public ChannelGiftRocketView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ChannelGiftRocketView(Context context,
			AttributeSet attrs, int style) {
		super(context, attrs, style);
		mContext = context;
	}
	
	/**
	 * Clears every image from the views before recycling, so no view is left drawing a recycled
	 * bitmap. Each field is nulled after recycling so that setGiftValue and initBitmap load new
	 * copies. Needs the views bound by init.
	 */
	private void recyle(){
		bitmapInit = false;
		rl.setBackgroundDrawable(null);
		iv_rocket_tail_gas.setImageBitmap(null);
		iv_rocket_cloud1.setImageBitmap(null);
		iv_rocket_cloud2.setImageBitmap(null);
		iv_rocket_starline1.setImageBitmap(null);
		iv_rocket_starline2.setImageBitmap(null);
		iv_rocket_starline3.setImageBitmap(null);
		iv_rocket_star1.setImageBitmap(null);
		iv_rocket_star2.setImageBitmap(null);
		iv_rocket_star3.setImageBitmap(null);
		iv_rocket_tail_gas_cloud1.setImageBitmap(null);
		iv_rocket_tail_gas_cloud2.setImageBitmap(null);
		iv_rocket.setImageResource(0);
		
		if(mBgRocket != null && mBgRocket.getBitmap() != null && !mBgRocket.getBitmap().isRecycled()){
			mBgRocket.getBitmap().recycle();
			mBgRocket = null;
		}
		if(mTailGas != null && !mTailGas.isRecycled()){
			mTailGas.recycle();
			mTailGas = null;
		}
		if(mCloud1 != null && !mCloud1.isRecycled()){
			mCloud1.recycle();
			mCloud1 = null;
		}
		if(mCloud2 != null && !mCloud2.isRecycled()){
			mCloud2.recycle();
			mCloud2 = null;
		}
		if(mStar != null && !mStar.isRecycled()){
			mStar.recycle();
			mStar = null;
		}
		if(mStarLine != null && !mStarLine.isRecycled()){
			mStarLine.recycle();
			mStarLine = null;
		}
	}
	
	/**
	 * Decodes the five bitmaps at once but does not show them; message 60, due 10 ms later, puts
	 * them into the views and sets bitmapInit.
	 */
	public void initBitmap(){
		mTailGas = Commtool.getSrcImage(mContext,R.drawable.img_rocket_tail_gas);
		mCloud1 = Commtool.getSrcImage(mContext,R.drawable.img_rocket_cloud_02);
		mCloud2 = Commtool.getSrcImage(mContext,R.drawable.img_rocket_cloud_01);
		
		mStar = Commtool.getSrcImage(mContext,R.drawable.img_rocket_star);
		mStarLine = Commtool.getSrcImage(mContext,R.drawable.img_rocket_star_line);
		
		System.out.println("-------initBitmap-------");
		mHandler.sendEmptyMessageDelayed(60, 10);
	}
	
	public boolean isInit(){
		return init;
	}
	
	public boolean isBitmapInit(){
		return bitmapInit;
	}
	
	/**
	 * 初始化界面
	 * @param screenWidth
	 * @param screenHeight
	 */
	public void init(int screenWidth, int screenHeight){
		// Stores the screen size for the later animations, then binds every view of the new
		// layout; the three star frames start hidden and appear only when the first lift ends.
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		removeAllViews(); // an init() after a show's end replaces the last show's views
		inflater.inflate(R.layout.include_gift_rocket_view, this);
		rl = (RelativeLayout) findViewById(R.id.rl);
		fl_rocket = (FrameLayout) findViewById(R.id.fl_rocket);
		iv_to_user = (ImageView) findViewById(R.id.iv_to_user);
		iv_rocket_tail_gas = (ImageView) findViewById(R.id.iv_rocket_tail_gas);
		iv_rocket = (ImageView) findViewById(R.id.iv_rocket);
		iv_rocket_cloud1 = (ImageView) findViewById(R.id.iv_rocket_cloud1);
		iv_rocket_cloud2 = (ImageView) findViewById(R.id.iv_rocket_cloud2);
		
		fl_rocket_star1 = (FrameLayout) findViewById(R.id.fl_rocket_star1);
		iv_rocket_starline1 = (ImageView) findViewById(R.id.iv_rocket_starline1);
		iv_rocket_star1 = (ImageView) findViewById(R.id.iv_rocket_star1);
		fl_rocket_star2 = (FrameLayout) findViewById(R.id.fl_rocket_star2);
		iv_rocket_starline2 = (ImageView) findViewById(R.id.iv_rocket_starline2);
		iv_rocket_star2 = (ImageView) findViewById(R.id.iv_rocket_star2);
		fl_rocket_star3 = (FrameLayout) findViewById(R.id.fl_rocket_star3);
		iv_rocket_starline3 = (ImageView) findViewById(R.id.iv_rocket_starline3);
		iv_rocket_star3 = (ImageView) findViewById(R.id.iv_rocket_star3);
		iv_rocket_tail_gas_cloud1 = (ImageView) findViewById(R.id.iv_rocket_tail_gas_cloud1);
		iv_rocket_tail_gas_cloud2 = (ImageView) findViewById(R.id.iv_rocket_tail_gas_cloud2);
		
		fl_rocket_star1.setVisibility(View.GONE);
		fl_rocket_star2.setVisibility(View.GONE);
		fl_rocket_star3.setVisibility(View.GONE);
		initHandler();
		init = true;
	}

	public void setImpl(GiftShowEnd impl){
		this.mImpl = impl;
	}

	private void initHandler(){
		// A Handler built with no Looper binds to the calling thread's Looper, so init must run on
		// a thread that has one, normally the main thread that owns these views.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					// End of show, posted 10 ms after the last rocket stage ends, about 8 s after
					// startAnim (2.7 s delay + 1.8 s, then 1 s delay + 2.5 s). Clearing animations
					// stops the INFINITE falls started in showReplyAnim before recyle frees their
					// bitmaps.
					case 10:
						iv_rocket_tail_gas.clearAnimation();
						iv_rocket.clearAnimation();
						iv_rocket_cloud1.clearAnimation();
						iv_rocket_cloud2.clearAnimation();
						fl_rocket_star1.clearAnimation();
						fl_rocket_star2.clearAnimation();
						fl_rocket_star3.clearAnimation();
	   			 		recyle();
	   			 		init = false;
	   			 		setVisibility(View.GONE);
	   			 		mImpl.showEnd(7);
						break;
					// Posted 600 ms after startAnim starts the one-shot take-off frames; swaps in
					// the running frames and loops them until the show ends.
					case 20:
						iv_rocket.setBackgroundResource(R.drawable.img_gift_rocket_runing);
						AnimationDrawable animationDrawable = (AnimationDrawable) iv_rocket.getBackground();
						animationDrawable.setOneShot(false);
						animationDrawable.start();
						break;
					// Posted by showStar after the overlay is removed. It is sent with no delay,
					// so when showStar has also called initBitmap, this runs before message 60,
					// which is due 10 ms later.
					case 50:
						restoreView();
						fl_rocket.setVisibility(View.VISIBLE);
						iv_rocket.setVisibility(View.VISIBLE);
						iv_to_user.setVisibility(View.VISIBLE);
						// Loads the target's avatar from mCurrentGiftInfo, cropped by
						// CircleTransform, showing the default avatar until it arrives.
						Glide.with(XiehouApplication.getInstance())
						.load(mCurrentGiftInfo.getToHead())
						.transform(new CircleTransform(XiehouApplication.getInstance()))
						.placeholder(R.drawable.avatar)
						.diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_to_user);
						startAnim();
						break;
					// Only after this do the views hold images; the tail gas clouds reuse mCloud1
					// and mCloud2.
					case 60:
						iv_rocket_tail_gas.setImageBitmap(mTailGas);
						iv_rocket_cloud1.setImageBitmap(mCloud1);
						iv_rocket_cloud2.setImageBitmap(mCloud2);
						iv_rocket_starline1.setImageBitmap(mStarLine);
						iv_rocket_starline2.setImageBitmap(mStarLine);
						iv_rocket_starline3.setImageBitmap(mStarLine);
						iv_rocket_star1.setImageBitmap(mStar);
						iv_rocket_star2.setImageBitmap(mStar);
						iv_rocket_star3.setImageBitmap(mStar);
						iv_rocket_tail_gas_cloud1.setImageBitmap(mCloud1);
						iv_rocket_tail_gas_cloud2.setImageBitmap(mCloud2);
						bitmapInit = true;
						break;
				}
			}
			
		};
	}
	
	/**
	 * 恢复界面初始化
	 */
	private void restoreView(){
		// Puts the rocket frame back at bottom centre, 130 x 315 dp, sunk 10 dp below the bottom
		// edge, and the tail gas 70 dp below it, with the clouds and stars hidden. The
		// translations in startAnim all start from these places. Runs in setGiftValue and again in
		// message 50.
		fl_rocket.clearAnimation();
		// The rocket frame gets new LayoutParams while the other views edit their existing ones;
		// those casts need a RelativeLayout parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Commtool.dip2px(mContext,130), Commtool.dip2px(mContext,315));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = Commtool.dip2px(mContext,-10);
		fl_rocket.setLayoutParams(params);
		fl_rocket.setVisibility(View.GONE);
		
		params = (RelativeLayout.LayoutParams) iv_rocket_tail_gas.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = Commtool.dip2px(mContext,-70);
		iv_rocket_tail_gas.setLayoutParams(params);
		iv_rocket_tail_gas.setVisibility(View.GONE);
		
		params = (RelativeLayout.LayoutParams) iv_rocket_cloud1.getLayoutParams();
		params.leftMargin = Commtool.dip2px(mContext,-30);
		params.topMargin = Commtool.dip2px(mContext,30);
		iv_rocket_cloud1.setLayoutParams(params);
		iv_rocket_cloud1.setVisibility(View.GONE);
		
		params = (RelativeLayout.LayoutParams) iv_rocket_cloud2.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = Commtool.dip2px(mContext,-38);
		iv_rocket_cloud2.setLayoutParams(params);
		iv_rocket_cloud2.setVisibility(View.GONE);
		
		fl_rocket_star1.setVisibility(View.GONE);
		fl_rocket_star2.setVisibility(View.GONE);
		fl_rocket_star3.setVisibility(View.GONE);
	}
	
	/**
	 * 设置礼物信息
	 * @param info
	 */
	public void setGiftValue(FriendDinamicInfo info){
		this.mCurrentGiftInfo = info;
		
		// Loaded once and kept until recyle frees it at the show's end, so repeat calls within a
		// show reuse it.
		if(mBgRocket == null){ // 背景
			mBgRocket = Commtool.getBackGroupImg(mContext, R.drawable.bg_channel_gift_rocket);
		}
		rl.setBackgroundDrawable(mBgRocket);
		
		restoreView();
		setValue(mCurrentGiftInfo);
	}
	
	/**
	 * 设置用户信息
	 * @param giftInfo
	 */
	private void setValue(FriendDinamicInfo giftInfo){
		// Each call makes a new ChannelSuperGiftView2 that fills rl and passes this view as its
		// ChannelStarImpl, so a showStar call on this view can remove it and start the rocket.
		setVisibility(View.VISIBLE);
		superGiftView2 = new ChannelSuperGiftView2(mContext);
		rl.addView(superGiftView2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		superGiftView2.setVisibility(View.VISIBLE);
		if(!superGiftView2.isInit()){
			superGiftView2.init(screenWidth, screenHeight);
		}
		superGiftView2.setImpl(this);
		superGiftView2.setGiftValue(giftInfo);
	}

	/**
	 * 1.上升动画
	 * 2.喷气动画
	 * 3.向上滚动动画
	 * 4.星星动画
	 */
	private void startAnim(){
		// Timeline from this call, in ms: take-off frames at 0 and running frames at 600 (message
		// 20); first lift from 0 to -230 dp between 550 and 1600, which starts the tail gas;
		// second lift to -280 dp between 2700 and 4500; last stage between 5500 and 8000.
		iv_rocket.setBackgroundResource(R.drawable.img_gift_rocket);
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_rocket.getBackground();
		animationDrawable.setOneShot(true);
		animationDrawable.start();
		mHandler.sendEmptyMessageDelayed(20, 600);
		// Decelerating lift; when it ends, the three star frames appear and fall with offsets of
		// 10, 50 and 100 ms, so they drop one after another.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(fl_rocket,"translationY",0,-Commtool.dip2px(mContext,230));
		objectAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
		objectAnimator.setStartDelay(550);
		objectAnimator.setDuration(1050);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				showTailGasAnim();
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				fl_rocket_star1.setVisibility(View.VISIBLE);
				fl_rocket_star2.setVisibility(View.VISIBLE);
				fl_rocket_star3.setVisibility(View.VISIBLE);
				showStarAnim(fl_rocket_star1, 10);
				showStarAnim(fl_rocket_star2, 50);
				showStarAnim(fl_rocket_star3, 100);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		objectAnimator.start();
		
		// Started now but waits 2700 ms, so it begins after the first lift ends at 1600 ms and the
		// two never animate translationY at the same time.
		showRocketNextAnim();
		
		// The side clouds start falling at 555 ms, just after the lift starts at 550 ms, and then
		// keep falling through showReplyAnim.
		showStarAnim(iv_rocket_cloud1, 555);
		showStarAnim(iv_rocket_cloud2, 555);
	}
	
	private void showRocketNextAnim(){
		// A slow accelerating climb of 50 dp; its end chains showRocketRunAnim.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(fl_rocket,"translationY",-Commtool.dip2px(mContext,230),-Commtool.dip2px(mContext,280));
		objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
		objectAnimator.setStartDelay(2700);
		objectAnimator.setDuration(1800);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				showRocketRunAnim();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		objectAnimator.start();
	}
	
	private void showRocketRunAnim(){
		// Climbs to twice the screen height above the start, which carries the frame past the top
		// edge as long as it is shorter than a screen; its end posts message 10.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(fl_rocket,"translationY",-Commtool.dip2px(mContext,290),-screenHeight * 2);
		objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
		objectAnimator.setStartDelay(1000);
		objectAnimator.setDuration(2500);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mHandler.sendEmptyMessageDelayed(10, 10);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		objectAnimator.start();
	}
	
	/**
	 * 火箭喷气动画1
	 */
	private void showTailGasAnim(){
		// The tail gas rises 180 dp in 750 ms with the rocket (from 550 to 1300 ms) and becomes
		// visible as it starts; hideTailGasAnim takes over at the end.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_rocket_tail_gas,"translationY",0,-Commtool.dip2px(mContext,180));
		objectAnimator.setInterpolator(new AccelerateInterpolator(1.2f));
		objectAnimator.setDuration(750);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				iv_rocket_tail_gas.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				hideTailGasAnim();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		objectAnimator.start();
	}

	/**
	 * 火箭喷气动画2
	 */
	private void hideTailGasAnim(){
		// Goes on from -180 dp to -280 dp over 550 ms. As it starts, it fades the two tail gas
		// clouds with 50 and 60 ms delays, and it hides the gas when it ends.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_rocket_tail_gas,"translationY",-Commtool.dip2px(mContext,180),-Commtool.dip2px(mContext,280));
		objectAnimator.setDuration(550);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				hideTailCloud(iv_rocket_tail_gas_cloud1,50);
				hideTailCloud(iv_rocket_tail_gas_cloud2,60);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				iv_rocket_tail_gas.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		objectAnimator.start();
	}
	
	private void hideTailCloud(final View view,int startDelay){
		view.setVisibility(View.VISIBLE);
		// Fades to alpha 0 over 600 ms after the delay; the view stays at alpha 0 and GONE for the
		// rest of the show.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,"alpha",1f,0f);
		objectAnimator.setDuration(600);
		objectAnimator.setStartDelay(startDelay);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		objectAnimator.start();
	}
	
	private void showReplyAnim(final View view){
		// The cast needs a RelativeLayout parent; this is reached only when the first fall of a
		// star frame or side cloud ends.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// A random 0–99px is added to the current margin. It is called once a view in a show, and
		// init() inflates the views anew for the next show, so the offset does not build up.
		params.leftMargin = params.leftMargin + random.nextInt(100);
		view.setLayoutParams(params);
		
		// The view falls from one screen above to one screen below. The INFINITE repeat count keeps
		// it repeating until clearAnimation in message 10.
		TranslateAnimation translate = new TranslateAnimation(0, 0, -screenHeight, screenHeight);
		translate.setDuration(1200);
		translate.setFillAfter(true);
		translate.setRepeatCount(Animation.INFINITE);
		translate.setRepeatMode(-1);
		view.startAnimation(translate);
	}
	
	private void showStarAnim(final View view,long time){
		// First fall: down one screen height over 1200 ms after the given offset. The view becomes
		// visible as it starts, and at the end it switches to the endless fall in showReplyAnim.
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, screenHeight);
		// With fillAfter false the view jumps back to its place before showReplyAnim starts it
		// from one screen above.
		translate.setFillAfter(false);
		AnimationSet animatorSet = new AnimationSet(false);
		animatorSet.addAnimation(translate);
		animatorSet.setStartOffset(time);
		animatorSet.setDuration(1200);
		animatorSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				showReplyAnim(view);
			}
		});
		view.startAnimation(animatorSet);
	}

	@Override
	public void showStar(boolean show, int type,
			FriendDinamicInfo giftInfo) {
		// Bitmaps are freed at the end of every show, so the first showStar after that decodes
		// them again.
		if(!bitmapInit){
			initBitmap();
		}
		// The overlay is removed and its reference dropped before message 50 shows the rocket in
		// rl.
		rl.removeView(superGiftView2);
		superGiftView2 = null;
		mHandler.sendEmptyMessage(50);
	}
}
