/*
 * Writes a bitmap to disk as JPEG at quality 90, creating parent directories first. Failures are
 * logged, and the stream is closed whenever it was opened.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/** 把裁好的图存成 JPEG 到 path（目录不在就建） */
class PostRunnable implements Runnable {
	private final Bitmap bitmap;
	private final String path;

	PostRunnable(LoveLoveCropImageActivity activity, Bitmap bitmap, String path) {
		this.bitmap = bitmap;
		this.path = path;
	}

	@Override
	public void run() {
		File file = new File(path);
		// mkdirs does nothing harmful when the directory already exists.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			Log.w("PostRunnable", "save " + path, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
