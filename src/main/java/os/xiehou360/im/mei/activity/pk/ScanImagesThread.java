/*
 * Runs a MediaStore query for JPEG and PNG images, most recently modified first. It adds the paths
 * of files that still exist to the page's imagePaths, and records the folder of the first of them.
 * It always notifies the page's handler when done.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * 扫描手机里的 jpeg/png 图片（新的在前），放进页面的图片集合，记下第一张所在的目录，再通知 handler 显示。
 */
public class ScanImagesThread implements Runnable {
	private PKSelectImageActivity activity;

	public ScanImagesThread(Activity activity) {
		this.activity = (PKSelectImageActivity) activity;
	}

	@Override
	public void run() {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA },
					MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			// The cursor has a single column, DATA, so column 0 is the file path.
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// MediaStore can still list files that have been deleted, so each path is checked
				// on disk.
				if (path != null && new File(path).exists()) {
					activity.imagePaths.add(path);
					// Because of the descending sort, the folder recorded is the one holding the
					// newest existing image.
					if (activity.currentFolder == null) {
						activity.currentFolder = new File(path).getParentFile();
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Sent after the finally block, even when the query failed, so the progress dialog is
		// always closed.
		activity.handler.sendEmptyMessage(0);
	}
}
