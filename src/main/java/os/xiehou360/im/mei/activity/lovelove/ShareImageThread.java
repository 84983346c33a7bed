/*
 * Checks on a background thread that the image file exists, then switches to the UI thread to open
 * a chooser for an image/jpeg ACTION_SEND that carries the file's Uri.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** 把一张图交给系统的分享（ACTION_SEND） */
class ShareImageThread extends Thread {
	private final LoveLoveStickerActivity activity;
	private final String filePath;

	ShareImageThread(LoveLoveStickerActivity activity, String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		final File file = new File(filePath);
		// A missing file ends the thread quietly, and no chooser appears.
		if (!file.exists()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				activity.startActivity(Intent.createChooser(intent, "分享"));
			}
		});
	}
}
