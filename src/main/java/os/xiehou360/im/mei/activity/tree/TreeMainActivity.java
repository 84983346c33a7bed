/*
 * Full-screen activity that shows a tree, either the user's own (treelayout) or another user's
 * (tree_fruitlayout), with a title bar, a bottom bar, a growth progress bar, a health label and a
 * floating text label. It runs frame animations for watering, stealing and sunlight, translate
 * animations for the label, and a harvest countdown. It also loads a tree bitmap from the memory
 * cache, the SD card or the network. All UI updates from delayed sends and background threads go
 * through animaionHandler, which onCreate builds; findWidget must run before the other public
 * methods because they dereference the view fields it fills.
 */
package os.xiehou360.im.mei.activity.tree;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.animation.TreeAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.widget.CloundView;
import os.xiehou360.im.mei.widget.TreeFruitLayout;
import os.xiehou360.im.mei.widget.TreeLayout;
import os.xiehou360.im.mei.widget.WormView;

/**
 * onCreate only sets the content view and reads metrics, so callers have to invoke findWidget
 * before these public view fields are usable.
 */
public class TreeMainActivity extends BaseActivity{
	// 顶层标题栏布局
	public ImageView tree_title_left_img, tree_title_right_img,tree_title_right_img2,
	tree_title_right_img3,img_tree_title;
	public TextView unread_tv;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Screen height minus 230dp in pixels; setBackground uses it to cap the tree image width when
	 * the screen is wider than this.
	 */
	private int limitHeight;
	public DisplayMetrics dm;

	// 底层操作栏布局
	public ImageView bottom_operation_image1, bottom_operation_image2,
			bottom_operation_image3, bottom_operation_image4,bottom_send_heart_tip;
	// 树
	public ImageView head_icon, head_icon_other;
	/**
	 * Window coordinates cached on first use by sendLoveAnimation, and gatherFruit for the other
	 * two, and never recomputed, so later layout moves are not reflected.
	 */
	private int[] life_value_location;
	private int[] store_location,tree_location;
	public FrameLayout head_framelayout2, head_framelayout1;
	public TreeLayout treelayout; //自己的
	public TreeFruitLayout tree_fruitlayout; //别人的
	public WormView wormView;
	public RelativeLayout tree_main_content;
	public CloundView cloundView;
	
	
	//在树上的动画
	public TextView tree_animation_tv,tree_level_title_tv,tree_level_tv;
	//进度条  progress0_ll  进度条背景  progress1_ll 进度条
	public LinearLayout progress0_ll,progress1_ll;
	public RelativeLayout progress_rl,pro_rl;
	public TextView grouth_progress_tv,life_value_tv;
	
	//去除毛毛虫，阳光，水壶 动画的按钮
	public Button btn_worm_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_tree_main);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		limitHeight = screenHeight - Commtool.dip2px(this, 230);
		resources = getResources();
		// The handler must exist before setTime or any animation method posts to it, so it is
		// created in onCreate.
		initAnimationHandler();
		
	}
	
	private Resources resources;
	
	
	/**
	 * Remaining countdown. Written by the countdown thread and read by the handler on the main
	 * thread; either being above zero means a countdown is in progress.
	 */
	private int hour,min;
	private Thread countdownThread;
	@SuppressLint("HandlerLeak")
	private void initAnimationHandler(){
		// The no-argument Handler constructor binds to the calling thread's Looper, here the main
		// thread, so handleMessage may touch views even when the message comes from a worker
		// thread.
		animaionHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Posted 1200 ms after startStealAnimation; hides the steal image in both layouts,
				// whichever exist.
				case 1:  //停止偷果子动画
					stopStealAnimation();
					if(tree_fruitlayout.img_steal_anmaion1 != null)
						tree_fruitlayout.img_steal_anmaion1.setVisibility(View.GONE);
					if(treelayout.img_steal_anmaion != null)
						treelayout.img_steal_anmaion.setVisibility(View.GONE);
					break;
				// Posted by loadFruitImage once its download attempt ends; loadimage is false so a
				// failed load does not trigger another download.
				case 2: //更换背景
					if(msg.obj != null)
						setTreeImage(String.valueOf(msg.obj), false);
					break;
				// Posted 1500 ms after watering starts; stops the water frames in every layout
				// that has been initialised and hides their frames.
				case 3:  //停止浇水动画
					if (tree_fruitlayout.isInit()) {
						stopWaterAnimation(tree_fruitlayout.ic_water1);
						tree_fruitlayout.water_framelayout1.setVisibility(View.GONE);
					} 
					 if(treelayout.isInit()){
						 stopWaterAnimation(treelayout.ic_water);
						 treelayout.water_framelayout.setVisibility(View.GONE);
					}
					break;
				// Negative values are shown as 0, and the label is hidden once both parts reach
				// zero.
				case 4:  //更新时间显示
					if(treelayout.time_text != null){
						treelayout.time_text.setText("距离下次结果："
								+ (hour < 0 ? 0 : hour) + "小时"
								+ (min < 0 ? 0 : min) + "分");
						if( hour <= 0 && min <= 0){
							treelayout.time_text.setVisibility(View.GONE);
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * Expects "hours:minutes", e.g. "2:05" gives hour 2 and min 5. Calls made while a countdown is
	 * running are ignored. Input that does not split into two numeric parts hides the label.
	 */
	public void setTime(String time)
	{
		if(hour > 0 || min > 0){
		}else{  //不在倒计时
			String[] timearry = time.split(":");
			if(timearry.length == 2){
				if(Commtool.isNumeric(timearry[0]) && Commtool.isNumeric(timearry[1])){
					treelayout.time_text.setVisibility(View.VISIBLE);
					hour = Integer.valueOf(timearry[0]);
					min = Integer.valueOf(timearry[1]);
					// Shows the starting value at once, because the thread below waits a full
					// minute before its first update.
					animaionHandler.sendEmptyMessage(4);
					countdownThread = new Thread(){
						@Override
						public void run() {
							super.run();
							// One tick per minute: min drops by one, or when it is zero an hour is
							// taken and min becomes 59, e.g. 1:00 becomes 0:59. The loop ends when
							// both reach zero.
							while(hour > 0 || min > 0){
								try {
									sleep(60000);
								} catch (InterruptedException e) {
									e.printStackTrace();
									// An interrupt, sent from onDestroy, ends the thread instead
									// of resuming the countdown.
									return;
								}
								if(min > 0){
									min -- ;
								}else {
									if(hour > 0){
										hour -- ;
										min = 59;
									}
								}
								
								// Sent once, on the tick that reaches 0:00, to ask receivers of
								// this action to fetch fresh tree info.
								if(hour == 0 && min == 0){
									Intent itIntent = new Intent("com.xiehou.tree.get_treeinfo");
									sendBroadcast(itIntent);
								}
									
								animaionHandler.sendEmptyMessage(4);
							}
						};
					};
					countdownThread.start();
				}else{
					treelayout.time_text.setVisibility(View.GONE);
				}
			} else{
				treelayout.time_text.setVisibility(View.GONE);
			}
		}
	}
	
	
	// 设置进度条
	public void setProgress(int grouthValue, int nextLevelValue) {
		grouth_progress_tv.setText(grouthValue + "/" + nextLevelValue);
		// The text above still shows the raw value; only the divisor is forced to at least 1, so
		// zero or negative targets cannot divide by zero.
		nextLevelValue = nextLevelValue <= 0 ? 1 : nextLevelValue;
		int percent = grouthValue * 100 / nextLevelValue;
		if(percent < 5){
			progress1_ll.setVisibility(View.GONE);
		}else{
			progress1_ll.setVisibility(View.VISIBLE);
			// getWidth returns 0 before the layout pass, so a call made before then yields a
			// zero-width bar.
			int width = progress_rl.getWidth();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width * percent / 100, progress0_ll.getHeight());
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			progress1_ll.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Returns x and y relative to the window, which the translate animations below use.
	 */
	public int[] getLocation(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location); 
		return location;
	}

	// 生命值最多显示100，按区间切换背景
	public void setHealth(int health) {
		life_value_tv.setText(String.valueOf(health > 100 ? 100 : health));
		if (health >= 100)
			life_value_tv.setBackgroundResource(R.drawable.ic_health_4);
		else if (health >= 60)
			life_value_tv.setBackgroundResource(R.drawable.ic_health_3);
		else if (health >= 30)
			life_value_tv.setBackgroundResource(R.drawable.ic_health_2);
		else if (health > 0)
			life_value_tv.setBackgroundResource(R.drawable.ic_health_1);
		else
			life_value_tv.setBackgroundResource(R.drawable.ic_health_0);
	}
	

	// 找出所有的组件
	public void findWidget() {
		
		cloundView = (CloundView) findViewById(R.id.cloundView);
		tree_title_left_img = (ImageView) findViewById(R.id.tree_title_left_img);
		tree_title_right_img = (ImageView) findViewById(R.id.tree_title_right_img);
		tree_title_right_img2 = (ImageView) findViewById(R.id.tree_title_right_img2);
		tree_title_right_img3 = (ImageView) findViewById(R.id.tree_title_right_img3);
		unread_tv = (TextView) findViewById(R.id.unread_tv);
		
		img_tree_title = (ImageView) findViewById(R.id.img_tree_title);
		
		bottom_operation_image1 = (ImageView) findViewById(R.id.bottom_operation_image1);
		bottom_operation_image2 = (ImageView) findViewById(R.id.bottom_operation_image2);
		bottom_operation_image3 = (ImageView) findViewById(R.id.bottom_operation_image3);
		bottom_operation_image4 = (ImageView) findViewById(R.id.bottom_operation_image4);
		bottom_send_heart_tip = (ImageView) findViewById(R.id.bottom_send_heart_tip);
		
		tree_animation_tv = (TextView) findViewById(R.id.tree_animation_tv);
		life_value_tv = (TextView) findViewById(R.id.life_value_tv);
		
		
		head_icon = (ImageView) findViewById(R.id.head_icon);
		head_framelayout2 = (FrameLayout) findViewById(R.id.head_framelayout2);
		head_framelayout1 = (FrameLayout) findViewById(R.id.head_framelayout1);
		
		head_icon_other = (ImageView) findViewById(R.id.head_icon_other);
		
		progress0_ll = (LinearLayout) findViewById(R.id.progress0_ll);
		progress1_ll = (LinearLayout) findViewById(R.id.progress1_ll);
		progress_rl = (RelativeLayout) findViewById(R.id.progress_rl);
		grouth_progress_tv = (TextView) findViewById(R.id.grouth_progress_tv);
		
		tree_level_tv = (TextView) findViewById(R.id.tree_level_tv);
		tree_level_title_tv = (TextView) findViewById(R.id.tree_level_title_tv);
		life_value_tv = (TextView) findViewById(R.id.life_value_tv);
		pro_rl = (RelativeLayout) findViewById(R.id.pro_rl);
		
		// 树
		treelayout = (TreeLayout) findViewById(R.id.treelayout);
		tree_fruitlayout = (TreeFruitLayout) findViewById(R.id.tree_fruitlayout);
		
		btn_worm_tip  = (Button) findViewById(R.id.btn_worm_tip);
		
		wormView = (WormView) findViewById(R.id.wormview);
		
		tree_level_title_tv.getPaint().setFakeBoldText(true);  
		tree_animation_tv.getPaint().setFakeBoldText(true);  
		
		tree_main_content = (RelativeLayout) findViewById(R.id.tree_main_content);
		
	}

	// 开启浇水动画
	public void startWaterAnimation() {
		if(tree_fruitlayout.getVisist() == View.VISIBLE|| treelayout.getVisist() == View.VISIBLE){
			if (tree_fruitlayout.isInit() && tree_fruitlayout.water_framelayout1.getVisibility() == View.VISIBLE) {
				tree_fruitlayout.water_framelayout1.setVisibility(View.GONE);
			} else if(treelayout.isInit() && treelayout.water_framelayout.getVisibility() == View.VISIBLE){
				treelayout.water_framelayout.setVisibility(View.GONE);
			}
			else {
				if(tree_fruitlayout.getVisist() == View.VISIBLE){
					tree_fruitlayout.water_framelayout1.setVisibility(View.VISIBLE);
					TreeAnimation
					.startWateringAnimaiton(tree_fruitlayout.ic_kettle1);
					animaionHandler.sendEmptyMessageDelayed(3, 1500);
					startAnimation(tree_fruitlayout.ic_water1, true);
				}else{
					treelayout.water_framelayout.setVisibility(View.VISIBLE);
					TreeAnimation
					.startWateringAnimaiton(treelayout.ic_kettle);
					animaionHandler.sendEmptyMessageDelayed(3, 1500);
					animaionHandler.sendEmptyMessageDelayed(5, 200);
					
					startAnimation(treelayout.ic_water, true);
				}
				
			}
		}		
		
	}


	// 开始偷果子
	public void startStealAnimation() {
		if (tree_fruitlayout.isInit()
				&& tree_fruitlayout.getVisibility() == View.VISIBLE
				&& tree_fruitlayout.fruit_tree_view.getVisibility() == View.VISIBLE) {
			if(tree_fruitlayout.img_steal_anmaion1.getVisibility() == View.VISIBLE){
				tree_fruitlayout.setVisibility(View.GONE);
			}else{
				tree_fruitlayout.img_steal_anmaion1.setVisibility(View.VISIBLE);
				startAnimation(tree_fruitlayout.img_steal_anmaion1, true);
				animaionHandler.sendEmptyMessageDelayed(1, 1200);
			}
			
		}
	}

	// 添加成长值动画
	public void addGrouthAnimation(String txt) {
		tree_animation_tv.setText(txt);
		tree_animation_tv.setTextColor(resources.getColor(R.color.tree_gold));
		TreeAnimation.startTranslateAnimation(0, 0, 0, -Commtool.dip2px(this, 80), 1500,
				tree_animation_tv);

	}

	// 添加心动画
	public void sendLoveAnimation(String txt) {
		tree_animation_tv.setText(txt);
		tree_animation_tv.setTextColor(resources.getColor(R.color.white));
		if (life_value_location == null) {
			life_value_location = new int[2];
			life_value_location = getLocation(life_value_tv);
		}
		if (tree_location == null){
			tree_location = new int[2];
			tree_location = getLocation(tree_animation_tv);
		}
		TreeAnimation.startTranslateAnimation(0, life_value_location[0] - screenWidth
				/ 2 + 15, 0, -(tree_location[1] - life_value_location[1] - 10),
				1500, tree_animation_tv);

	}

	// 收获果子，动画效果
	public void gatherFruit(String txt) {
		tree_animation_tv.setText(txt);
		if (store_location == null) {
			store_location = new int[2];
			store_location = getLocation(bottom_operation_image4);
		}
		if (tree_location == null){
			tree_location = new int[2];
			tree_location = getLocation(tree_animation_tv);
		}
		TreeAnimation.startTranslateAnimation(0, store_location[0] - screenWidth
				/ 2 + bottom_operation_image4.getWidth()/2, 0,
				store_location[1] - tree_location[1] + bottom_operation_image4.getHeight()/2, 1000,
				tree_animation_tv);
	}


	/**
	 * Interrupting the sleeping thread makes sleep throw, so the countdown thread returns and
	 * stops posting to the handler.
	 */
	protected void onDestroy() {
		if (countdownThread != null)
			countdownThread.interrupt();
		super.onDestroy();
	}

	// 停止动画
	public void stopStealAnimation() {

		// Uses the same guard as startStealAnimation, so nothing happens when the other user's
		// tree is not showing.
		if (tree_fruitlayout.isInit()
				&& tree_fruitlayout.getVisibility() == View.VISIBLE
				&& tree_fruitlayout.fruit_tree_view.getVisibility() == View.VISIBLE) {
			tree_fruitlayout.img_steal_anmaion1.setVisibility(View.GONE);
			stopAnimation(tree_fruitlayout.img_steal_anmaion1);
		}

	}

	// 开始阳光动画
	public void startSunlightAnimation() {
		// The other user's tree is preferred. Only one tree gets the 2000 ms rotating light, and
		// its listener hides the frame when the animation ends.
		if (tree_fruitlayout.isInit()
				&& tree_fruitlayout.getVisibility() == View.VISIBLE
				&& tree_fruitlayout.fruit_tree_view.getVisibility() == View.VISIBLE) {
			
			tree_fruitlayout.sun_animation_framelayout1.setVisibility(View.VISIBLE);
			
			Animation.AnimationListener animationListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tree_fruitlayout.sun_animation_framelayout1.setVisibility(View.GONE);
				}
			};
			TreeAnimation.startRotateSunlightAnimation(
					tree_fruitlayout.img_sun_light1, animationListener, 2000);
			
		} else if (treelayout.isInit()
				&& treelayout.getVisibility() == View.VISIBLE
				&& treelayout.tree_state.getVisibility() == View.VISIBLE) {
			treelayout.sun_animation_framelayout.setVisibility(View.VISIBLE);
			Animation.AnimationListener animationListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					treelayout.sun_animation_framelayout.setVisibility(View.GONE);
				}
			};
			TreeAnimation.startRotateSunlightAnimation(
					treelayout.img_sun_light, animationListener, 2000);
		}
	}
	
	/**
	 * 开始动画
	 * 
	 * @param img_worm
	 * @param oneshot
	 *            动画只执行一次
	 */
	private void startAnimation(ImageView img_worm, boolean oneshot) {
		if (img_worm != null) {
			img_worm.clearAnimation();
			img_worm.setVisibility(View.VISIBLE);
			AnimationDrawable animaition;
			animaition = (AnimationDrawable) img_worm.getBackground();
			if (animaition != null) {
				animaition.setOneShot(oneshot);
				if (animaition.isRunning()) {
					animaition.stop();
				}
				animaition.start();
			} 
		}
	}

	// 停止动画
	public void stopAnimation(ImageView img_worm) {
		// Hides the view as well as stopping its frames, unlike stopWaterAnimation.
		if (img_worm != null) {
			img_worm.setVisibility(View.GONE);
			AnimationDrawable animaition;
			animaition = (AnimationDrawable) img_worm.getBackground();
			if (animaition != null) {
				animaition.stop();
			}
		}
	}

	// 停止浇水动画
	public void stopWaterAnimation(ImageView imageView) {
		// Only stops the frames; the callers hide the surrounding water frame themselves.
		AnimationDrawable ad = (AnimationDrawable) imageView.getBackground();
		if (ad != null) {
			ad.stop();
		}
	}
	private WallpaperUtil wallpaperUtil;
	private Handler animaionHandler;
	
	String treeurl;
	
	/**
	 * Lookup order is memory cache, then the SD card copy, then a download. With loadimage false
	 * only the memory cache is tried, which is how the handler's retry after a download avoids
	 * looping. Invalid URLs leave treeurl unchanged.
	 */
	public void setTreeImage(String url,boolean loadimage){
		if(Commtool.stringValid(url)){
			treeurl = url;
			if (wallpaperUtil == null)
				wallpaperUtil = new WallpaperUtil(6);
			Bitmap bitmap = XiehouApplication.getInstance().getBitmap(url);
			if (bitmap != null) {
				setBackground(bitmap);
			} else if(loadimage){
				if (wallpaperUtil.sdCardExist()) {
					bitmap = wallpaperUtil.getLocalAnimationImage(url);
					if (bitmap != null) {
						// Caching the decoded SD-card bitmap lets later calls, including the
						// handler's, take the first branch.
						XiehouApplication.getInstance().addBitmap(url, bitmap);
						setBackground(bitmap);
					} else {
						// A download is saved to the SD card only when one exists; otherwise it is
						// kept in memory alone.
						loadFruitImage(url,true);
					}
				} else {
					loadFruitImage(url,false);
				}
			}
		}
	}
	
	/**
	 * Width is the smaller of screenWidth and limitHeight, minus 30dp, and height keeps the
	 * bitmap's aspect ratio. For example, a 600x900 bitmap at width 1000 gets height 1500. The
	 * image sits 70dp above the bottom. Any Exception or OutOfMemoryError is swallowed and leaves
	 * the tree image as it was.
	 */
	private void setBackground(Bitmap bitmap) {
		if (bitmap != null)
			try {
				try {
					int width = screenWidth, height = 0;
					if (screenWidth > limitHeight) {
						width = limitHeight
								- Commtool.dip2px(this, 30);
					} else {
						width = screenWidth
								- Commtool.dip2px(this, 30);
					}
					height = bitmap.getHeight();
					RelativeLayout.LayoutParams layoutParams_parent = new RelativeLayout.LayoutParams(
							width, width * height
									/ bitmap.getWidth());
					layoutParams_parent.addRule(
							RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					int bottom = Commtool.dip2px(this, 70);
					layoutParams_parent.setMargins(0, 0, 0, bottom);
					if (treelayout.tree_state != null) {
						treelayout.tree_state.setLayoutParams(layoutParams_parent);
						// The tree_margin spacer fills what is left of the screen height after the
						// image, the 70dp bottom margin and tree_rl's current height. tree_rl's
						// height is 0 until it has been laid out.
						int up = treelayout.tree_rl.getHeight();
						android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
								20, screenHeight - width * height / bitmap.getWidth()
										- bottom - up);
						treelayout.tree_margin.setLayoutParams(layoutParams);
						treelayout.tree_state.setVisibility(View.VISIBLE);
						treelayout.tree_state.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
				}
			} catch (OutOfMemoryError e) {
			}
	}
	
	/**
	 * 下载果树动画img
	 */
	private void loadFruitImage(final String url, final boolean save) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Bitmap bitmap = null;
				if (save) {
					wallpaperUtil.loadAndSaveimage(url);
					bitmap = wallpaperUtil.getLocalAnimationImage(url);
					if (bitmap != null) {
						XiehouApplication.getInstance().addBitmap(url,
								bitmap);
					}
				} else {
					bitmap = wallpaperUtil.loadImage(url);
					if (bitmap != null) {
						XiehouApplication.getInstance().addBitmap(url,
								bitmap);
					}

				}

				Message message = new Message();
				message.obj = url;
				message.what = 2;
				animaionHandler.sendMessage(message);
			};
		}.start();

	}


}
