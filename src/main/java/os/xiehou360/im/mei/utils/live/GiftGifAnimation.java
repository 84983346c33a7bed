/*
 * Plays one gift display at a time in a live room, either a GIF with a caption or a two-frame car
 * moving across the screen, and queues gifts that arrive meanwhile. showContent picks the path by
 * gift type. Loads that miss the caches run on new threads, which post codes back to one Handler
 * created on the constructing thread. A finished or failed display ends with message 3, which
 * clears showing and starts the next queued gift. Set the screen size before a car plays, since
 * its path is measured from it.
 */
package os.xiehou360.im.mei.utils.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.Configs;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.LiveChatInfo;
import os.xiehou360.im.mei.gifview.GifView;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.WallpaperUtil;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GiftGifAnimation {
	
	//礼物区域
	public LinearLayout gift_text_ll;
	public TextView gift_tv;
	public GifView gif_magic;
	public GifImageView img_magic;
	//车辆区域
	public LinearLayout car_ll;
	public LinearLayout car_text_ll;
	public TextView car_tv;
	public ImageView car_img;

	//是否在播放
	private boolean showing;
	private Context context;

	/**
	 * First-in, first-out queue of gifts received while showing is true; message 3 takes entries
	 * from the front one at a time.
	 */
	private List<LiveChatInfo> liveChatInfos = new ArrayList<>();

	String gifUrl = "http://gift-images.example/ship/spaceship.gif";

	private int screen_width;
	private int screen_height;

	private WallpaperUtil wallpaperUtil = new WallpaperUtil(11);
	/**
	 * Codes posted by loadImage(String, int) after a download; the Handler maps each one to the
	 * method that reads the file back and shows it.
	 */
	private final int LOAD_SUCCESS = 100;
	private final int LOAD_SUCCESS2 = 101;
	private final int LOAD_SUCCESS_SHIP = 102;
	private final int LOAD_SUCCESS_SHIP2 = 103;

	/**
	 * True on API 21 and above, where GIFs play from a file stream in gif_magic; older versions
	 * use a GifDrawable in img_magic.
	 */
	private boolean version_five_up;

	/**
	 * Decoded car frames and the URLs they came from, which showCar reuses when the same car is
	 * shown again. carWidth and carHeight come from the first frame and set the aspect ratio of
	 * car_img.
	 */
	private BitmapDrawable car1;
	private BitmapDrawable car2;
	private String url1;
	private String url2;
	private int carWidth;
	private int carHeight;

	public void setScreen_width(int width) {
		this.screen_width = width;
	}

	public void setScreen_height(int height) {
		this.screen_height = height;
	}

	public boolean isShowing() {
		return showing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public GiftGifAnimation(Context context, LinearLayout gift_text_ll, TextView gift_tv, GifView gif_magic,
			GifImageView img_magic, LinearLayout car_ll, LinearLayout car_text_ll, TextView car_tv, ImageView car_img) {
		super();
		this.context = context;
		this.gift_text_ll = gift_text_ll;
		this.gift_tv = gift_tv;
		this.gif_magic = gif_magic;
		this.img_magic = img_magic;
		this.car_ll = car_ll;
		this.car_text_ll = car_text_ll;
		this.car_tv = car_tv;
		this.car_img = car_img;
		version_five_up = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? true : false;
		initHandler();
	}
	
	/**
	 * Hides every gift and car view; called before a new display and when one ends.
	 */
	private void setGone(){
		gif_magic.setVisibility(View.GONE);
		img_magic.setVisibility(View.GONE);
		gift_text_ll.setVisibility(View.GONE);

		car_img.setVisibility(View.GONE);
		car_text_ll.setVisibility(View.GONE);
	}

	private Handler handler;

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 2 ends a display, 3 advances the queue, the LOAD_SUCCESS codes resume a GIF
				// after a download, and 200 resumes a car after its frames load.
				switch (msg.what) {
				case 2:
					//礼物动画停止以后
					setGone();
					// Message 3 follows 500 ms later, so there is a gap between consecutive gifts.
					handler.sendEmptyMessageDelayed(3, 500);
					break;
				case 3:
					// showing is cleared before dequeuing so that showContent plays the next entry
					// instead of queuing it again.
					showing = false;
					if (liveChatInfos.size() > 0) {
						LiveChatInfo liveInfo = liveChatInfos.remove(0);
						showContent(liveInfo);
					}
					break;

				case LOAD_SUCCESS:
					setGifContent();
					break;
				case LOAD_SUCCESS2:
					setGifContent2();
					break;
				case LOAD_SUCCESS_SHIP:
					setGifContentShip();
					break;
				case LOAD_SUCCESS_SHIP2:
					setGifContentShip2();
					break;

				case 200:
					// 座驾图片加载结束
					if (car1 != null && car2 != null) {
						startAniation();
					} else {
						// car1 and car2 stay null after a failed load, because resetCar nulls them
						// before calling loadImage, so a failure lands here and advances the
						// queue.
						setGone();
						handler.sendEmptyMessage(3);
					}

					break;
				default:
					break;
				}
			}
		};
	}

	private void startAniation() {
		gif_magic.setVisibility(View.GONE);
		img_magic.setVisibility(View.GONE);
		gift_text_ll.setVisibility(View.GONE);

		// Width is 250 dp, and height keeps the first frame's aspect ratio using integer math. For
		// example, at 2 px per dp, 500 px wide and a 400 x 200 frame give 500 * 200 / 400 = 250
		// px. carWidth is nonzero once resetCar or loadImage has set it from a decoded bitmap.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Commtool.dip2px(context, 250),Commtool.dip2px(context, 250) * carHeight / carWidth);
		car_img.setLayoutParams(params);
		car_img.setVisibility(View.VISIBLE);
		car_text_ll.setVisibility(View.VISIBLE);

		StringBuffer stringBuffer = new StringBuffer();
		// Caption is the sender name cut to its first 8 characters, then the gift name inside an
		// orange font tag, rendered through Html.fromHtml.
		if (liveChatInfo.getName() != null) {
			if (liveChatInfo.getName().length() > 8) {
				stringBuffer.append(liveChatInfo.getName().subSequence(0, 8));
			} else {
				stringBuffer.append(liveChatInfo.getName());
			}
		}
		stringBuffer.append("&nbsp;&nbsp;");
		stringBuffer.append("<font color='#FCB04C'>送");
		stringBuffer.append(liveChatInfo.getGiftName() == null ? "" : liveChatInfo.getGiftName());
		stringBuffer.append("</font>");
		car_tv.setText(Html.fromHtml(stringBuffer.toString()));

		// Alternates the two frames every 50 ms in a loop while the whole layout is translated.
		AnimationDrawable drawable = new AnimationDrawable();
		drawable.addFrame(car1, 50);
		drawable.addFrame(car2, 50);
		drawable.setOneShot(false);
		car_img.setBackgroundDrawable(drawable);
		drawable.start();

		car_move_count = 0;
		// The first step enters from 1.3 screen widths to the right and half a screen height up,
		// reaching the layout position over 1000 ms while scaling from 0.7 to full size.
		carMoveAnimation((int) (screen_width*1.3), 0, -screen_height / 2, 0, 1000);
	}

	/**
	 * Counts completed steps of the car's path; startAniation resets it to 0.
	 */
	int car_move_count = 0;

	/**
	 * Runs one step of the car path on car_ll. When it ends, it starts the next step from the
	 * previous end point, and setFillAfter keeps car_ll there between steps. Steps 1 to 19 each
	 * shift 1 dp left and 1 dp down over 80 ms, adding up. Step 20 then leaves to 1.3 screen
	 * widths left and half a height down over 1000 ms.
	 */
	private void carMoveAnimation(final float fromx, final float tox, float fromy, final float toy, long time) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(fromx, tox, fromy, toy, time));
		if (car_move_count == 0) {
			animationSet.addAnimation(BroadcastAnimation.getScaleAnimationfromto(time, 0.7f, 0.7f, 1.0f, 1.0f, 0.5f, 0.5f));
		} else if (car_move_count == 25) {
			animationSet.addAnimation(BroadcastAnimation.getScaleAnimationfromto(time, 1.0f, 1.0f, 0.7f, 0.7f, 0.5f, 0.5f));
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
				// 先小步抖动，最后一步驶出屏幕
				if (car_move_count < 20) {
					if (car_move_count < 19) {
						car_move_count = car_move_count + 1;
						carMoveAnimation(tox, tox - Commtool.dip2px(context, 1), toy, toy + Commtool.dip2px(context, 1), 80);
					} else {
						car_move_count = car_move_count + 1;
						carMoveAnimation(tox, -(int) (screen_width*1.3), toy, screen_height / 2, 1000);
					}
				} else {
					// Reached when the exit step ends with the count at 20.
					setGone();
					setCarGone();
				}
			}
		});

		animationSet.setFillAfter(true);
		car_ll.startAnimation(animationSet);
	}

	/**
	 * Moves car_ll back from its off-screen filled position to the layout origin in a 10 ms
	 * translation, so the next car starts from there. It then schedules message 3 after 800 ms to
	 * advance the queue.
	 */
	private void setCarGone() {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(-screen_width*2, 0, screen_height / 2, 0, 10));
		animationSet.addAnimation(BroadcastAnimation.getScaleAnimationfromto(1000, 0.5f, 0.5f, 1.0f, 1.0f, 0.5f, 0.5f));
		animationSet.setFillAfter(true);
		animationSet.setDuration(10);
		car_ll.startAnimation(animationSet);
		handler.sendEmptyMessageDelayed(3, 800);
	}

	private void setGifContentShip() {

	}

	/**
	 * Resumes a GIF after loadImage(String, int) on API 21 and above. If the file still cannot be
	 * read, message 2 is sent at once, which hides the views and advances the queue.
	 */
	private void setGifContent() {
		InputStream is = wallpaperUtil.getFileCashInputStream(liveChatInfo.getGifUlr());
		if (is != null) {
			gift_text_ll.setVisibility(View.VISIBLE);
			gif_magic.setVisibility(View.VISIBLE);
			gif_magic.setMovieResource(is);

			handler.sendEmptyMessageDelayed(2, ANIMATION_TIME);
		} else {
			handler.sendEmptyMessage(2);
		}

	}

	private void setGifContentShip2() {

	}

	/**
	 * Works like setGifContent for older versions, and also keeps the drawable in the application
	 * cache so showGif finds it next time.
	 */
	private void setGifContent2() {
		GifDrawable gifDrawable = wallpaperUtil.getGifBitmapFromCash(liveChatInfo.getGifUlr());
		if (gifDrawable != null) {
			XiehouApplication.getInstance().saveGifDrawable(liveChatInfo.getGifUlr(), gifDrawable);
			gift_text_ll.setVisibility(View.VISIBLE);
			img_magic.setVisibility(View.VISIBLE);
			img_magic.setImageDrawable(gifDrawable);
			handler.sendEmptyMessageDelayed(2, ANIMATION_TIME);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * The gift being displayed. showContent replaces it only while showing is false, so the thread
	 * callbacks that read it see the gift that started them.
	 */
	LiveChatInfo liveChatInfo;

	public void showContent(LiveChatInfo liveInfo) {
		// A gift that arrives during a display is queued instead of interrupting it.
		if (showing) {
			liveChatInfos.add(liveInfo);
		} else {
			this.liveChatInfo = liveInfo;
			if (liveInfo.getGiftType() == (Configs.GIFT_TYPE_GIF)) {
				// 普通礼物
				showGif(liveInfo);
			} else if (liveInfo.getGiftType() == (Configs.GIFT_TYPE_CAR)) {
				// 座驾
				showCar(liveInfo);
			} else if (liveInfo.getGiftType() == (Configs.GIFT_TYPE_SPACESHIP)) {
				// 飞船
				showShip(liveInfo);
			}

		}
	}

	private void showShip(LiveChatInfo liveInfo) {
	}

	/**
	 * A missing frame URL skips straight to message 3, which clears showing and plays the next
	 * queued gift.
	 */
	private void showCar(LiveChatInfo liveInfo) {
		if (StringUtils.isBlank(liveInfo.getCarUrl1()) || StringUtils.isBlank(liveInfo.getCarUrl2())) {
			handler.sendEmptyMessage(3);
		} else {
			showing = true;
			setGone();
			if ((url1 == null || url2 == null)) {
				resetCar();
			} else {
				// Reuses the decoded frames when the first URL matches the last car loaded and
				// both frames exist; otherwise resetCar reloads them.
				if ((liveInfo.getCarUrl1().equals(url1)) && car1 != null && car2 != null) {
					startAniation();
				} else {
					resetCar();
				}
			}
		}
	}

	/**
	 * Looks up both frames in the application bitmap cache, then in local files via wallpaperUtil,
	 * and caches them in memory only when both are found. The URL fields are set first because
	 * loadImage() reads them from its thread.
	 */
	private void resetCar() {
		url1 = liveChatInfo.getCarUrl1();
		url2 = liveChatInfo.getCarUrl2();

		Bitmap bitmap1 = XiehouApplication.getInstance().getBitmap(url1);
		Bitmap bitmap2 = XiehouApplication.getInstance().getBitmap(url2);
		if (bitmap1 == null || bitmap2 == null) {
			bitmap1 = wallpaperUtil.getLocalWallpaperNofit(url1);
			bitmap2 = wallpaperUtil.getLocalWallpaperNofit(url2);
			if (bitmap1 != null && bitmap2 != null) {
				XiehouApplication.getInstance().addBitmap(url1, bitmap1);
				XiehouApplication.getInstance().addBitmap(url2, bitmap2);
			}
		}

		if (bitmap1 != null && bitmap2 != null) {
			carWidth = bitmap1.getWidth();
			carHeight = bitmap1.getHeight();
			car1 = new BitmapDrawable(bitmap1);
			car2 = new BitmapDrawable(bitmap2);
		} else {
			car1 = null;
			car2 = null;
		}

		// car1 and car2 are null here when neither cache held both frames.
		if (car1 != null && car2 != null) {
			startAniation();
		} else {
			loadImage();
		}
	}

	/**
	 * With external storage present, this thread downloads both frames to disk and reads them
	 * back; without it, it loads them directly. Message 200 is posted whether or not both frames
	 * were decoded, and the Handler decides between playing and skipping.
	 */
	private void loadImage() {
		new Thread() {
			@Override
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
					carWidth = bitmap1.getWidth();
					carHeight = bitmap1.getHeight();
					car1 = new BitmapDrawable(bitmap1);
					car2 = new BitmapDrawable(bitmap2);
					XiehouApplication.getInstance().addBitmap(url1, bitmap1);
					XiehouApplication.getInstance().addBitmap(url2, bitmap2);
				}
				handler.sendEmptyMessage(200);
			}

		}.start();
	}

	private int ANIMATION_TIME;

	/**
	 * Plays a regular gift: it shows the caption, then the GIF for ANIMATION_TIME ms, after which
	 * message 2 ends it.
	 */
	private void showGif(LiveChatInfo liveInfo) {
		/** 处理url为空的情况 */
		if (StringUtils.isBlank(liveInfo.getGifUlr())) {
			handler.sendEmptyMessage(3);
		} else {
			showing = true;
			// Drops any pending handler messages so no earlier delayed message ends this display
			// early.
			handler.removeCallbacksAndMessages(null);
			System.gc();
			setGone();

			StringBuffer stringBuffer = new StringBuffer();
			if (liveChatInfo.getName() != null) {
				if (liveChatInfo.getName().length() > 8) {
					stringBuffer.append(liveChatInfo.getName().subSequence(0, 8));
				} else {
					stringBuffer.append(liveChatInfo.getName());
				}
			}
			stringBuffer.append("&nbsp;&nbsp;");
			stringBuffer.append("<font color='#FCB04C'>送");
			stringBuffer.append(liveChatInfo.getGiftName() == null ? "" : liveChatInfo.getGiftName());
			stringBuffer.append("</font>");
			gift_tv.setText(Html.fromHtml(stringBuffer.toString()));
			// Gift durations of 500 ms or less fall back to 3000 ms; for example, 400 gives 3000
			// and 2000 stays 2000.
			ANIMATION_TIME = (liveInfo.getGifTime() > 500) ? liveInfo.getGifTime() : 3000;

			if (version_five_up) {
				InputStream is = wallpaperUtil.getFileCashInputStream(liveInfo.getGifUlr());
				if (is != null) {
					gift_text_ll.setVisibility(View.VISIBLE);
					gif_magic.setVisibility(View.VISIBLE);
					gif_magic.setMovieResource(is);
					handler.sendEmptyMessageDelayed(2, ANIMATION_TIME);
				} else {
					loadImage(liveInfo.getGifUlr(), LOAD_SUCCESS);
				}
			} else {
				// Checks the application memory cache first, then the file cache; a file hit is
				// copied into memory for later gifts.
				GifDrawable drawable = XiehouApplication.getInstance().getGifDrawable(liveInfo.getGifUlr());
				if (drawable == null) {
					drawable = wallpaperUtil.getGifBitmapFromCash(liveInfo.getGifUlr());
					if (drawable == null) {
						loadImage(liveInfo.getGifUlr(), LOAD_SUCCESS2);
					} else {
						XiehouApplication.getInstance().saveGifDrawable(liveInfo.getGifUlr(), drawable);
						img_magic.setVisibility(View.VISIBLE);
						gift_text_ll.setVisibility(View.VISIBLE);
						img_magic.setImageDrawable(drawable);
						handler.sendEmptyMessageDelayed(2, ANIMATION_TIME);
					}
				} else {
					img_magic.setVisibility(View.VISIBLE);
					gift_text_ll.setVisibility(View.VISIBLE);
					img_magic.setImageDrawable(drawable);
					handler.sendEmptyMessageDelayed(2, ANIMATION_TIME);
				}

			}
		}
	}

	/**
	 * Downloads url on a new thread via wallpaperUtil. Once loadAndSaveimage returns, it posts
	 * code so the matching setGifContent method continues on the Handler's thread.
	 */
	public void loadImage(final String url, final int code) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				wallpaperUtil.loadAndSaveimage(url);
				handler.sendEmptyMessage(code);
			}

		}.start();
	}

}
