/*
 * Shared base for the user profile screens: onCreate measures the screen and builds the image
 * helpers and a main-thread Handler, and findCommWidget then inflates the profile layout into the
 * scroll view and looks up its widgets. initCommWidget, the setters and the loaders all use fields
 * assigned by findCommWidget, so it must run first. Wallpaper and falling-flake images are taken
 * from memory or local storage when present. Otherwise a worker thread downloads them and posts
 * WALLPAPER_LOAD or ANIMATION_LOAD to mainHandler, which applies the image on the main thread.
 * Once a flake view exists, it is resumed, paused and cleared with the activity lifecycle.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.animation.FlakeView;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.widget.AnimationUserinfoCarView;
import os.xiehou360.im.mei.widget.FreshScrollView;
import os.xiehou360.im.mei.widget.ScrollGridview;
import os.xiehou360.im.mei.widget.UserBasicListview;
import os.xiehou360.im.mei.widget.UserVoiceView;

public class UserinfoBaseActivity extends BaseActivity implements RequestTypeCode {

	/**
	 * The public view fields stay null until findCommWidget has run.
	 */
	public ImageButton auth_img, god_img, star_rich_img, star_charm_img, star_celebrity_img, star_love_img, star_gift_img,vip_img;
	public ImageView head_img, img_living;
	public TextView my_age_tv,regist_time, lasttime_tv, country_tv;
	public RelativeLayout wallpaper_rl;
	public UserVoiceView uservoice_view;
	public LinearLayout basic_info_ll;
	public ImageLoader imageLoader;
	public Resources resources;
	public LinearLayout title_ll;
	public UserBasicListview userbasic_listview1, userbasic_listview2, userbasic_listview3;
	public FreshScrollView fresh_scrollview;
	public View dis_time_view;
	public ImageView shiming_img;
	public AnimationUserinfoCarView car_animation;
	public ScrollGridview scrollgridview;
	private FlakeView snow;
	/**
	 * Written by the worker thread in loadAnimationImage and read on the main thread once
	 * ANIMATION_LOAD is handled; it stays null when every load attempt fails.
	 */
	private Bitmap snowBitmap;
	private FrameLayout framelayout;
	public TextView level_tv, titel_tv, level_tag_tv;
	/**
	 * Both are built in onCreate, with constructor arguments 1 and 3 respectively; the animation
	 * helper is rebuilt lazily if it is ever null.
	 */
	private WallpaperUtil wallpaperUtil, anmationImageUtil;
	public LinearLayout level_title_ll, photo_ll;
	public LinearLayout me_medal_ll, me_gift_ll, me_fans_ll;
	public TextView me_gift_tv, me_medal_tv,me_fans_tv, me_fans_name_tv;
	public ImageView ic_medal_point;
	public LinearLayout myPageControlView;// 用来动态绘制小原点
	public Handler mainHandler;
	/**
	 * Values of msg.what that mainHandler dispatches on; the workers send one or the other after
	 * finishing their download.
	 */
	private final int WALLPAPER_LOAD = 10;
	private final int ANIMATION_LOAD = 20;
	public View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Pixel size of the default display; screenWidth is later the side of the square wallpaper
		// and the base for both car-animation sizes.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		resources = getResources();
		wallpaperUtil = new WallpaperUtil(1);
		anmationImageUtil = new WallpaperUtil(3);
		imageLoader = ImageLoader.getInstance(getApplicationContext());

		// A no-argument Handler binds to the Looper of the creating thread, so building it here in
		// onCreate makes handleMessage run on the main thread.
		initMyHandler();
	}
	
	/**
	 * Empty hooks that subclasses may override.
	 */
	public void playVoice(){}
	public void stopVoice(){}
	
	private void initMyHandler() {
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WALLPAPER_LOAD:
					// msg.obj holds the URL the worker just saved, so the wallpaper is re-read
					// from local storage; if that returns null, the current background is kept.
					BitmapDrawable bitmapDrawable = wallpaperUtil.getLocalWallpaper(msg.obj + "");
					if (bitmapDrawable != null) {
						wallpaper_rl.setBackgroundDrawable(bitmapDrawable);
					}
					break;
				case ANIMATION_LOAD:
					// A null bitmap means the download failed, and nothing is shown. The snow
					// check stops a second FlakeView from being added to framelayout if one
					// already exists.
					if ((snowBitmap != null)&&(snow == null)) {
						snow = new FlakeView(getApplicationContext());
						framelayout.addView(snow);
						snow.setDroid(snowBitmap);
						snow.init();
						snow.resume();
					}
					break;
				}

			}
		};
	}

	/**
	 * Looked up through the activity window in setCharmPointData rather than through the inflated
	 * view.
	 */
	private LinearLayout me_charm_point_ll;

	/**
	 * Searches inside the inflated view, so it can only run after findCommWidget has assigned
	 * view, which is why that method calls it last.
	 */
	private void findFourItemView() {
		me_gift_ll = (LinearLayout) view.findViewById(R.id.me_gift_ll);
		me_gift_tv = (TextView) view.findViewById(R.id.me_gift_tv);
		me_medal_ll = (LinearLayout) view.findViewById(R.id.me_medal_ll);
		me_medal_tv = (TextView) view.findViewById(R.id.me_medal_tv);
		ic_medal_point = (ImageView) view.findViewById(R.id.ic_medal_point);
		me_fans_ll = (LinearLayout) view.findViewById(R.id.me_fans_ll);
		me_fans_tv = (TextView) view.findViewById(R.id.me_fans_tv);
	}

	/**
	 * Appending "" passes the counts to setText as text; a bare int there would be taken as a
	 * string resource id. The medal dot is shown only when the flag is true.
	 */
	public void setFourItemView(UserInfo userInfo, boolean ishas_medal_point) {
		me_fans_tv.setText(userInfo.getFanCount()+"");
		me_medal_tv.setText(userInfo.getTitleNum()+"");
		me_gift_tv.setText(userInfo.getGiftNum()+"");
		ic_medal_point.setVisibility(ishas_medal_point ? View.VISIBLE: View.GONE);
	}

	public void findCommWidget() {
		findTitleView();
		title_ll = (LinearLayout) findViewById(R.id.title_ll);

		fresh_scrollview = (FreshScrollView) findViewById(R.id.fresh_scrollview);
		this.framelayout = (FrameLayout) findViewById(R.id.framelayout);
		
		// 添加一个真正的view，用来显示信息
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent and handed to the scroll view at index 0; every lookup below
		// goes through this view rather than the activity.
		view = (LinearLayout) inflater.inflate(R.layout.include_userinfo_view, null);
		// The 32dp margin is converted to pixels for the current density.
		fresh_scrollview.setMarginHieght(Commtool.dip2px(this, 32));
		fresh_scrollview.addChild(view, 0);
		
		wallpaper_rl = (RelativeLayout) view.findViewById(R.id.wallpaper_rl);
		Bitmap bitmap_default = Commtool.getDefaultImage(getApplicationContext(), R.drawable.bg_test);
		// Placeholder background that stays until loadWall_paper finds a real wallpaper.
		wallpaper_rl.setBackgroundDrawable(new BitmapDrawable(bitmap_default));
		level_title_ll = (LinearLayout) view.findViewById(R.id.level_title_ll);
		level_tv = (TextView) view.findViewById(R.id.level_tv);
		titel_tv = (TextView) view.findViewById(R.id.titel_tv);
		level_tag_tv = (TextView) view.findViewById(R.id.level_tag_tv);

		basic_info_ll = (LinearLayout) view.findViewById(R.id.basic_info_ll);
		head_img = (ImageView) view.findViewById(R.id.head_img);
		dis_time_view = view.findViewById(R.id.dis_time_view);
		my_age_tv = (TextView) view.findViewById(R.id.age_tv);
		lasttime_tv = (TextView) view.findViewById(R.id.lasttime_tv);
		country_tv = (TextView) view.findViewById(R.id.country_tv);
		shiming_img = (ImageView) view.findViewById(R.id.shiming_img);
		vip_img= (ImageButton) view.findViewById(R.id.vip_img);
		auth_img = (ImageButton) view.findViewById(R.id.auth_img);
		god_img = (ImageButton) view.findViewById(R.id.god_img);
		star_rich_img = (ImageButton) view.findViewById(R.id.star_rich_img);
		star_charm_img = (ImageButton) view.findViewById(R.id.star_charm_img);
		star_celebrity_img = (ImageButton) view.findViewById(R.id.star_celebrity_img);
		star_love_img = (ImageButton) view.findViewById(R.id.star_love_img);
		star_gift_img = (ImageButton) view.findViewById(R.id.star_gift_img);
		photo_ll = (LinearLayout) view.findViewById(R.id.photo_ll);
		uservoice_view = (UserVoiceView) view.findViewById(R.id.uservoice_view);
		regist_time = (TextView) view.findViewById(R.id.regist_time);
		scrollgridview = (ScrollGridview) view.findViewById(R.id.scrollgridview);
		userbasic_listview1 = (UserBasicListview) view.findViewById(R.id.userbasic_listview1);
		userbasic_listview2 = (UserBasicListview) view.findViewById(R.id.userbasic_listview2);
		userbasic_listview3 = (UserBasicListview) view.findViewById(R.id.userbasic_listview3);
		me_fans_name_tv = (TextView) view.findViewById(R.id.me_fans_name_tv);
		
		myPageControlView = (LinearLayout) view.findViewById(R.id.myPageControlView);
		car_animation = (AnimationUserinfoCarView) view.findViewById(R.id.car_animation);
		img_living = (ImageView) view.findViewById(R.id.img_living);
		
		findFourItemView();
	}
	
	/**
	 * Expects exactly two image URLs separated by ';'. For example, "a;b" shows the view and loads
	 * a and b, while "a;b;c", an empty string or null leaves it hidden. Because of the isInit
	 * guard, only the first successful call sizes and loads the view, and later URLs are ignored.
	 * On a 1080px-wide screen at density 3, the height passed is 1080 - 552 = 528px.
	 */
	public void starCarAnimation(String car_images){
		car_animation.setVisibility(View.GONE);
		if (Commtool.stringValid(car_images)) {
			String[] strings = car_images.split(";");
			if (strings.length == 2) {
				car_animation.setVisibility(View.VISIBLE);
				if (!car_animation.isInit()) {
					car_animation.init(screenWidth, screenWidth- Commtool.dip2px(UserinfoBaseActivity.this, 184));
					car_animation.loadImage(strings[0],strings[1]);
				}
			}
		}
	}

	/**
	 * The wallpaper is made a square of screenWidth by screenWidth. The car view sits at its
	 * bottom with height screenWidth minus 144dp.
	 */
	public void initCommWidget() {
		LinearLayout.LayoutParams layoutParams_parent = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams_parent.width = screenWidth;
		layoutParams_parent.height = screenWidth;
		wallpaper_rl.setLayoutParams(layoutParams_parent);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.width = screenWidth;
		layoutParams.height = screenWidth - Commtool.dip2px(UserinfoBaseActivity.this, 144);
		car_animation.setLayoutParams(layoutParams);
	}

	/**
	 * Title type 1 selects the wealth title, and any other value selects the glamour title.
	 * Single-digit levels are padded with two spaces, so level 7 shows "7  " and level 12 shows
	 * "12". At wealth level 15 and above, a dedicated background replaces the text, and all three
	 * labels are hidden.
	 */
	public void setTitleInfo(UserInfo userInfo) {
		level_tag_tv.setVisibility(View.VISIBLE);
		if (userInfo.getTitleType() == 1) {
			if (userInfo.getRichLevel() >= 15) {
				level_title_ll.setBackgroundResource(R.drawable.bg_caifu_title_15);
				level_tv.setVisibility(View.GONE);
				titel_tv.setVisibility(View.GONE);
				level_tag_tv.setVisibility(View.GONE);
			} else {
				level_title_ll.setBackgroundResource(R.drawable.bg_caifu_title);
				level_tv.setText(userInfo.getRichLevel() > 9 ? userInfo.getRichLevel()
						+ "" : userInfo.getRichLevel() + "  ");
				titel_tv.setText(Commtool
						.getRichTitle(userInfo.getRichLevel()));
				titel_tv.setTextColor(resources.getColor(R.color.color_caifu));
				level_tv.setVisibility(View.VISIBLE);
				titel_tv.setVisibility(View.VISIBLE);
			}

		} else {
			level_title_ll.setBackgroundResource(R.drawable.bg_meili_title);
			level_tv.setText(userInfo.getGlamourLevel() > 9 ? userInfo
					.getGlamourLevel() + "" : userInfo.getGlamourLevel() + "  ");
			titel_tv.setText(Commtool.getGlamourTitle(userInfo
					.getGlamourLevel()));
			titel_tv.setTextColor(resources.getColor(R.color.color_meili));
		}
	}
	/**
	 * heads is a comma-separated list of image URLs, and at most the first three are shown. For
	 * example, "a,b" hides the third slot and downloads a and b into the first two. Null or empty
	 * hides the whole row.
	 */
	public void setCharmPointData(String heads){
		me_charm_point_ll = (LinearLayout) findViewById(R.id.me_charm_point_ll);
		
		ImageView[] iv_charm_point = new ImageView[3];
		iv_charm_point[0] = (ImageView) findViewById(R.id.iv_charm_point_1);
		iv_charm_point[1] = (ImageView) findViewById(R.id.iv_charm_point_2);
		iv_charm_point[2] = (ImageView) findViewById(R.id.iv_charm_point_3);
		
		if (StringUtils.isEmpty(heads)) {
			me_charm_point_ll.setVisibility(View.GONE);
		}else {
			String[] head = heads.split(",");
			me_charm_point_ll.setVisibility(View.VISIBLE);
			int headCount = head.length;
			// Hides the slots with no URL; with three or more URLs the loop body never runs. A
			// hidden slot is not made visible again here.
			for (int i = headCount; i < 3; i++) {
				iv_charm_point[i].setVisibility(View.GONE);
			}
			for (int i = 0; i < head.length && i < iv_charm_point.length; i++) {
				imageLoader.download(head[i], iv_charm_point[i]);
			}
		}
	}
	/**
	 * vip is judged by Commtool.isVip, while auth and god only need to be positive. star holds
	 * ';'-separated flags where "1" means shown; at least four fields are needed. For example,
	 * "1;0;0;1" shows the rich and gift badges, and an optional fifth field controls the celebrity
	 * badge.
	 */
	public void setStarTag(int vip,int auth, int god, String star) {
		this.vip_img.setVisibility(Commtool.isVip(vip) ? View.VISIBLE:View.GONE);
		this.auth_img.setVisibility(auth > 0 ? View.VISIBLE : View.GONE);
		this.god_img.setVisibility(god > 0 ? View.VISIBLE : View.GONE);
		
		star_rich_img.setVisibility(View.GONE);
		star_charm_img.setVisibility(View.GONE);
		star_love_img.setVisibility(View.GONE);
		star_gift_img.setVisibility(View.GONE);
		
		if (Commtool.stringValid(star)) {
			String[] stars = star.split(";");
			if (stars.length > 3) {
				star_rich_img.setVisibility(stars[0].equals("1") ? View.VISIBLE : View.GONE);
				star_charm_img.setVisibility(stars[1].equals("1") ? View.VISIBLE : View.GONE);
				star_love_img.setVisibility(stars[2].equals("1") ? View.VISIBLE : View.GONE);
				star_gift_img.setVisibility(stars[3].equals("1") ? View.VISIBLE : View.GONE);
				if(stars.length > 4){
					star_celebrity_img.setVisibility(stars[4].equals("1") ? View.VISIBLE : View.GONE);
				}
			}
		}
	}	
	/**
	 * With storage present, a locally saved image starts the flakes at once; if none is saved, it
	 * is downloaded and saved. Without storage, it is downloaded into memory only. framelayout
	 * must already be set by findCommWidget.
	 */
	public void loadAnimation(String pageEffectImg) {
		
		if (anmationImageUtil == null) {
			anmationImageUtil = new WallpaperUtil(3);
		}

		if (anmationImageUtil.sdCardExist()) {
			Bitmap bitmap = anmationImageUtil.getLocalAnimationImage(pageEffectImg);
			if (bitmap != null) {
				if (snow == null) {
					snow = new FlakeView(getApplicationContext());
					framelayout.addView(snow);
					snow.setDroid(bitmap);
					snow.init();
					snow.resume();
				}
			} else {
				loadAnimationImage(pageEffectImg, true);
			}
		} else {
			loadAnimationImage(pageEffectImg, false);
		}
	}

	/**
	 * Runs off the main thread. When saving, the saved file is read back and a direct download is
	 * used if that read returns null. ANIMATION_LOAD is posted even on failure, and the handler
	 * then ignores the null bitmap.
	 */
	private void loadAnimationImage(final String url, final boolean save) {
		new Thread() {
			public void run() {
				super.run();
				if (anmationImageUtil == null) {
					anmationImageUtil = new WallpaperUtil(3);
				}
				if (save) {
					anmationImageUtil.loadAndSaveimage(url);
					snowBitmap = anmationImageUtil.getLocalAnimationImage(url);
					if (snowBitmap == null) {
						snowBitmap = anmationImageUtil.loadImage(url);
					}
				} else {
					snowBitmap = anmationImageUtil.loadImage(url);
				}
				mainHandler.sendEmptyMessage(ANIMATION_LOAD);
			}
		}.start();
	}

	/**
	 * Checks three sources in order: the ImageLoader memory cache, then local storage, then a
	 * background download. Without storage and with no cached copy, nothing happens and the
	 * placeholder remains.
	 */
	public void loadWall_paper(String url) {
		if (Commtool.stringValid(url)) {
			Bitmap temp = imageLoader.getBitmapFromCash(url);
			if (temp != null) {
				wallpaper_rl.setBackgroundDrawable(new BitmapDrawable(temp));
			} else {

				if (wallpaperUtil.sdCardExist()) {
					BitmapDrawable bitmapDrawable = wallpaperUtil.getLocalWallpaper(url);
					if (bitmapDrawable != null) {
						wallpaper_rl.setBackgroundDrawable(bitmapDrawable);
					} else {
						if ((url != null) && (!url.equals(""))) {
							loadImage(url);
						}
					}
				}
			}
		}
	}

	/**
	 * The download and save run on a new thread. The URL goes back in message.obj so the handler
	 * can read the saved file on the main thread.
	 */
	public void loadImage(final String url) {

		new Thread() {
			public void run() {
				super.run();
				wallpaperUtil.loadAndSaveimage(url);

				Message message = new Message();
				message.what = WALLPAPER_LOAD;
				message.obj = url;
				mainHandler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Restarts the flake animation paused in onPause, if a flake view has been created.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (snow != null) {
			snow.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (snow != null) {
			snow.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flake view and dropping the reference releases it; later onResume and
		// onPause calls then find null and do nothing.
		if (snow != null) {
			snow.clear();
			snow = null;
		}
	}
}
