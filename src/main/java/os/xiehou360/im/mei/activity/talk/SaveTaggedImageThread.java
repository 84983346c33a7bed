/*
 * Writes a bitmap to disk on a worker thread and passes the file to the activity's upload on the
 * UI thread; save is shared with SaveSourceImageThread.
 */
package os.xiehou360.im.mei.activity.talk;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把带标签的截图存成 outputPath 的 JPEG，存好后在主线程上传它（带标签的那张）。
 */
public class SaveTaggedImageThread extends Thread {
	private SelectImageAddTagActivity activity;
	private Bitmap bitmap;

	public SaveTaggedImageThread(SelectImageAddTagActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		final String path = activity.outputPath;
		final boolean saved = save(bitmap, path);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (saved) {
					activity.saveImagePath(path);
					// The true flag marks this upload as the tagged image.
					activity.uploadImage(path, true);
				} else {
					activity.onUploadError("图片保存失败", 0, 0);
				}
			}
		});
	}

	/**
	 * Returns false instead of throwing: a null bitmap, an unwritable path or any IO error all
	 * give false.
	 */
	static boolean save(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try {
			File file = new File(path);
			// Creates any missing parent directories before the stream is opened.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90, so any transparency in the bitmap is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
