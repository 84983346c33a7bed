/*
 * Plays a magic-expression animation in a chat room: a GIF plays first, then it is replaced by an
 * avatar image that shrinks and slides to a target point, stays there, snaps back and the view
 * hides. init(Context) must run before showContent, because it inflates the layout, finds the
 * child views and creates the handler. showContent stores the sizes and timing, clears any queued
 * steps and calls setContent. setContent plays the GIF from the cache, or downloads it on a
 * background thread and retries when the handler gets LOAD_SUCCESS or LOAD_SUCCESS2. The rest of
 * the timeline is a chain of delayed handler messages: 2, then 4, then 3, then 150.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.branevia.imageview.loader.ImageLoader;

import java.io.InputStream;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.gifview.GifView;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 聊天室内的魔法表情动画
 */
@SuppressWarnings("all")
public class AnimationChatRoomMagicView extends LinearLayout {

	/**
	 * Set true only once a GIF is actually on screen, and set false when the avatar snaps back; it
	 * stays false if a download finishes and the file is still not in the cache.
	 */
	private boolean showing; // 正是魔法表情
	private boolean init;// 初始化
	Context context;
	private GifView gif_magic;// gif文件
	private GifImageView img_magic;// gif文件
	private ImageView img_magic_normal;// 图片文件
	private RelativeLayout img_magic_normal_rl;// 图片rl
	private String gifUrl;// gif地址

	/**
	 * height, width and screenWidth set the avatar's move: the horizontal travel is width -
	 * screenWidth / 2 and the vertical travel is -height.
	 */
	private int height;// 空间的根后然高度
	private int width;// 空间的根后然宽度
	private int screenWidth;// 手机屏幕的width

	private final int LOAD_SUCCESS = 100;// 图片加载成功
	private final int LOAD_SUCCESS2 = 101;// 图片加载成功
	private Handler handler;
	private ImageLoader imageLoader;
	/**
	 * Used both to read the cached GIF and, in loadImage, to download and store it.
	 */
	private WallpaperUtil wallpaperUtil = new WallpaperUtil(10);
	/**
	 * Lets loadImage run only one download thread at a time; a call made while it is set is
	 * dropped, not queued.
	 */
	private boolean run;// 是否是进行去
	/**
	 * Scale the avatar shrinks to in startImageAnimation and grows back from in backLocation.
	 */
	private float scare;// 缩小的比例
	private boolean version_five_up;// android系统版本是否更新到5.0以上

	public boolean isShowing() {
		return showing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public AnimationChatRoomMagicView(Context context) {
		super(context);
	}

	public AnimationChatRoomMagicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called once before showContent; every later method uses the views and the handler
	 * set up here.
	 */
	public void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_animation_chatroom_magic, this);
		gif_magic = (GifView) findViewById(R.id.gif_magic);
		img_magic = (GifImageView) findViewById(R.id.img_magic);
		img_magic_normal = (ImageView) findViewById(R.id.img_magic_normal);
		img_magic_normal_rl = (RelativeLayout) findViewById(R.id.img_magic_normal_rl);
		imageLoader = ImageLoader.getInstance(context);
		version_five_up = Build.VERSION.SDK_INT >= 21;
		initHandler();
		setOnclick();

		// The cast comes before the division so the ratio is not cut to integer 0; for example 54
		// / 240 gives 0.225.
		scare = (float) Commtool.dip2px(context, 36)
				/ Commtool.dip2px(context, 160);

		init = true;

	}

	/**
	 * 设置内容
	 * 
	 * @param gifUrl
	 *            gif地址
	 * @param screenwidth
	 *            手机屏幕的宽度
	 * @param width
	 *            空间的根后然宽度
	 * @param time
	 *            动画时间
	 * @param url
	 *            头像图片地址
	 * @param height
	 *            图片的头像已经底部栏的高度差
	 */
	public void showContent(String gifUrl, int screenwidth, int width,
			int time, String url, int height) {
		this.height = height;
		this.screenWidth = screenwidth;
		this.width = width;
		this.gifUrl = gifUrl;
		// Everything starts hidden, and the view becomes visible only when a GIF is actually set.
		setVisibility(View.GONE);
		gif_magic.setVisibility(View.GONE);
		img_magic.setVisibility(View.GONE);
		img_magic_normal.setVisibility(View.GONE);
		img_magic_normal_rl.setVisibility(View.VISIBLE);
		// How long the GIF plays before message 2 swaps it for the avatar.
		ANIMATION_TIME = time;
		// Drops queued steps from an earlier run so they cannot hide or move this one partway
		// through.
		handler.removeCallbacksAndMessages(null);
		System.gc();

		setContent(url);

	}

	/**
	 * 设置内容
	 */
	private void setGifContent() {

		// Reads only what the download thread stored; if the file is still missing, nothing is
		// shown.
		InputStream bitmap = wallpaperUtil.getFileCashInputStream(gifUrl);
		if (bitmap != null) {
			setVisibility(View.VISIBLE);
			gif_magic.setVisibility(View.VISIBLE);
			gif_magic.setMovieResource(bitmap);
			handler.sendEmptyMessageDelayed(2, ANIMATION_TIME);
			showing = true;
		}
	}

	/**
	 * 设置内容
	 */
	private void setGifContent2() {
		GifDrawable gifDrawable = wallpaperUtil.getGifBitmapFromCash(gifUrl);
		if (gifDrawable != null) {
			setVisibility(View.VISIBLE);
			img_magic.setVisibility(View.VISIBLE);
			img_magic.setImageDrawable(gifDrawable);

			handler.sendEmptyMessageDelayed(2, ANIMATION_TIME);
			showing = true;
		}
	}

	/**
	 * 设置内容
	 */
	private void setContent(String url) {

		// The avatar starts loading now with R.drawable.commhead as placeholder, but stays hidden
		// until message 2.
		imageLoader.download(url, img_magic_normal, R.drawable.commhead);

		// SDK 21 and above plays the GIF in GifView from a stream; older versions use a
		// GifDrawable in a GifImageView.
		if (version_five_up) {
			InputStream bitmap = wallpaperUtil.getFileCashInputStream(gifUrl);
			if (bitmap != null) {
				setVisibility(View.VISIBLE);
				gif_magic.setVisibility(View.VISIBLE);
				gif_magic.setMovieResource(bitmap);
				handler.sendEmptyMessageDelayed(2, ANIMATION_TIME);
				showing = true;
			} else {
				// On a cache miss the file is downloaded in the background, and LOAD_SUCCESS
				// repeats the cache lookup through setGifContent.
				loadImage(gifUrl, LOAD_SUCCESS);
			}
		} else {
			GifDrawable gifDrawable = wallpaperUtil.getGifBitmapFromCash(gifUrl);
			if (gifDrawable == null) {
				loadImage(gifUrl, LOAD_SUCCESS2);
			} else {
				setVisibility(View.VISIBLE);
				img_magic.setVisibility(View.VISIBLE);
				img_magic.setImageDrawable(gifDrawable);
				handler.sendEmptyMessageDelayed(2, ANIMATION_TIME);
				showing = true;
			}
		}

	}

	private int ANIMATION_TIME = 2300;
	/**
	 * How long the shrunken avatar stays at its target before message 3 sends it back.
	 */
	private int STAY_TIME = 4000;

	private void initHandler() {
		// A Handler made without a Looper is bound to the thread running init, so the messages the
		// download thread posts make their view changes on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// 加载图片成功
				case LOAD_SUCCESS:
					setGifContent();
					break;
				// 加载图片成功
				case LOAD_SUCCESS2:
					setGifContent2();
					break;
				// Step 2 swaps the GIF for the avatar, and 500 ms later step 4 starts the shrink
				// and move.
				case 2:
					img_magic_normal.setVisibility(View.VISIBLE);
					gif_magic.setVisibility(View.GONE);
					img_magic.setVisibility(View.GONE);
					handler.sendEmptyMessageDelayed(4, 500);
					break;
				case 3:
					backLocation();
					break;
				case 4:
					startImageAnimation();
					break;
				// 动画结束
				case 150:
					setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * 开始图标动画
	 */
	private void startImageAnimation() {
		// 动画播放容器

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getScaleAnimation3(1000,
				scare, scare));// 缩小动画
		// Example: width 900, screenWidth 1080 and height 200 move the avatar 360 px right and 200
		// px up over 1000 ms.
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(
				0f, width - screenWidth / 2, 0f, -height, 1000));// 位置移动动画
		// Keeps the container shrunk and moved until backLocation resets it.
		animationSet.setFillAfter(true);
		animationSet.setDuration(1000);

		img_magic_normal_rl.startAnimation(animationSet);

		handler.sendEmptyMessageDelayed(3, STAY_TIME);

	}

	/**
	 * view 点击事件
	 */
	public void setOnclick() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * 动画结束，控件回归到最初位置
	 */
	private void backLocation() {
		// The avatar is hidden first so the 10 ms jump back is not seen.
		img_magic_normal.setVisibility(View.GONE);
		// 动画播放容器
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getScaleAnimation5(10,
				scare, scare, 1f, 1f));// 放大动画
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(
				-width + screenWidth / 2, 0f, -height, 0f, 10));// 位置移动动画
		animationSet.setFillAfter(true);
		animationSet.setDuration(10);

		img_magic_normal_rl.startAnimation(animationSet);

		// The whole view hides 150 ms later, after the 10 ms reset is done.
		handler.sendEmptyMessageDelayed(150, 150);
		showing = false;
	}

	public void loadImage(final String url, final int code) {
		// A second call made during a download returns at once, so the code it carries is never
		// sent.
		if (!run) {
			run = true;
			new Thread() {
				@Override
				public void run() {
					super.run();
					wallpaperUtil.loadAndSaveimage(url);
					// 下载结束，允许下一次加载
					AnimationChatRoomMagicView.this.run = false;
					handler.sendEmptyMessage(code);
				};
			}.start();
		}

	}

}
