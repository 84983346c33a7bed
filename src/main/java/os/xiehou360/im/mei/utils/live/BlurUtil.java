/*
 * Sets a processed copy of a cached head image as the background of a layout. The constructor
 * builds the Handler, so it must run on a thread with a Looper, normally the main thread.
 * setChatBacground does the cache lookups and image work on a new thread and posts the Bitmap back
 * to that Handler, and only the Handler touches the layout.
 */
package os.xiehou360.im.mei.utils.live;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.StringUtils;

public class BlurUtil {

	private ImageLoader imageLoader;
	private LinearLayout blur_layout;
	private String head;
	
	public BlurUtil(LinearLayout blur_layout,String head) {
		super();
		this.blur_layout = blur_layout;
		this.imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());
		this.head = head;
		initHandler();
	}

	public void setChatBacground() {
		if (!StringUtils.isBlank(head)) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					// The processed copy is cached under head + "mohu". Once the else branch below
					// has saved it, later calls skip the FastBlur.doBlur work.
					Bitmap map = imageLoader.getBitmapFromCashMohu(head + "mohu");
					if (map != null) {
						Message message = new Message();
						message.what = 1;
						message.obj = map;
						handler.sendMessage(message);
					} else {
						map = imageLoader.getBitmapFromCash(head);
						if (map != null) {
							Bitmap newBmp = FastBlur.doBlur(map, 35, false);
							Message message = new Message();
							message.what = 1;
							if (newBmp != null) {
								imageLoader.savaBitmap(newBmp, head + "mohu");
								message.obj = newBmp;
							} else {
								message.obj = null;
							}
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 1;
							message.obj = null;
							handler.sendMessage(message);
						}
					}
				}
			}.start();
		}
	}

	private Handler handler;

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 背景图片
				if (msg.what == 1 && msg.obj != null) {
					// Every worker path posts what 1. A null obj, from a cache miss or a null
					// doBlur result, leaves the current background unchanged.
					Bitmap bitmap = (Bitmap) msg.obj;
					blur_layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}

			}
		};

	}
}
