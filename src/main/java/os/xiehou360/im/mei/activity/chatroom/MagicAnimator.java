/*
 * Shows a magic item's image over the target seat for a given time. start loads the image into
 * magicNormalImage, shifts it sideways onto the seat and shows its layout; a task posted for
 * duration milliseconds hides both and clears running, which callers read through isRunning.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.gifview.GifView;
import pl.droidsonroids.gif.GifImageView;

/**
 * 魔法道具的效果：在目标座位上方显示道具图，持续给定的毫秒数后收起
 */
public class MagicAnimator {

	private ChatRoomMainActivity activity;
	private GifView magicGif;
	private GifImageView magicImage;
	private ImageView magicNormalImage;
	private RelativeLayout magicNormalLayout;
	/**
	 * True from start until the delayed hide runs.
	 */
	private boolean running;

	public MagicAnimator(ChatRoomMainActivity activity, GifView magicGif, GifImageView magicImage,
			ImageView magicNormalImage, RelativeLayout magicNormalLayout) {
		this.activity = activity;
		this.magicGif = magicGif;
		this.magicImage = magicImage;
		this.magicNormalImage = magicNormalImage;
		this.magicNormalLayout = magicNormalLayout;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * @param url 道具图
	 * @param screenWidth 屏宽
	 * @param targetX 目标座位中心的横坐标
	 * @param duration 显示的毫秒数
	 * @param name 道具名
	 * @param height 动画区域高度
	 */
	public void start(String url, int screenWidth, int targetX, int duration, String name, int height) {
		running = true;
		// The placeholder drawable shows until the item image loads.
		ImageLoader.getInstance(activity).displayImage(url, magicNormalImage, os.xiehou360.im.mei.R.drawable.ic_gift_light);
		// Shift from the screen centre: with screenWidth 720 and targetX 120 it is 120 - 360 =
		// -240 pixels.
		magicNormalImage.setTranslationX(targetX - screenWidth / 2);
		// The item name is used only as the image's content description.
		magicNormalImage.setContentDescription(name);
		magicNormalLayout.setVisibility(View.VISIBLE);
		magicNormalImage.setVisibility(View.VISIBLE);
		// duration is in milliseconds; the hide runs on the UI thread through the layout's post
		// queue.
		magicNormalLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				magicNormalLayout.setVisibility(View.GONE);
				magicNormalImage.setVisibility(View.GONE);
				running = false;
			}
		}, duration);
	}
}
