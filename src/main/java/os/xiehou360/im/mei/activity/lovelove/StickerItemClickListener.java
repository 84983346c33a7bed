/*
 * Downloads the tapped sticker's image on a new thread, decodes it, and hands the bitmap to
 * addSticker on the UI thread; any exception goes to the handler as message 52102.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;

import java.io.InputStream;
import java.net.URL;

/** 点一张贴纸：下载它的图，贴到图片中间 */
class StickerItemClickListener implements AdapterView.OnItemClickListener {
	private final LoveLoveStickerActivity activity;

	StickerItemClickListener(LoveLoveStickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The URL is read on the UI thread before the thread starts, so the worker uses a fixed
		// value.
		final String url = activity.stickerAdapter.getItem(position);
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap mark = BitmapFactory.decodeStream(in);
					in.close();
					// A stream that doesn't decode to a bitmap gives null and is dropped without
					// any message.
					if (mark != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.addSticker(mark);
							}
						});
					}
				} catch (Exception e) {
					activity.handler.sendMessage(activity.handler.obtainMessage(52102, "贴纸加载失败"));
				}
			}
		}.start();
	}
}
