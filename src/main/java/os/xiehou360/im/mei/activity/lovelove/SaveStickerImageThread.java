/*
 * Runs off the UI thread to write the sticker snapshot next to the source image, then reports back
 * through the activity's handler.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/** 把贴好贴纸的截图存成 JPEG（savedImagePath），存好后经 handler（what 1）去上传，失败为 52102 */
class SaveStickerImageThread extends Thread {
	private final LoveLoveStickerActivity activity;

	SaveStickerImageThread(LoveLoveStickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		File dir = new File(activity.imagePath).getParentFile();
		// The new file gets a tag_ prefix and a millisecond timestamp and sits in the same folder
		// as imagePath.
		File file = new File(dir, "tag_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			activity.drawingCacheBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The path and the imageSaved flag are set before message 1 is sent, so the handler
			// sees both when it starts the upload.
			activity.savedImagePath = file.getAbsolutePath();
			activity.imageSaved = true;
			activity.handler.sendEmptyMessage(1);
		} catch (Exception e) {
			activity.handler.sendMessage(activity.handler.obtainMessage(52102, "图片保存失败"));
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
