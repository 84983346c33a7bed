/*
 * Compresses the source bitmap off the UI thread and writes it with SaveTaggedImageThread.save,
 * then posts the outcome back to the UI thread.
 */
package os.xiehou360.im.mei.activity.talk;

/**
 * 把（转过方向的）原图压缩后存成 cachePath 的 JPEG，存好后在主线程上传它（不带标签的那张）。
 */
public class SaveSourceImageThread extends Thread {
	private SelectImageAddTagActivity activity;

	public SaveSourceImageThread(SelectImageAddTagActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The path is read once, so the upload uses exactly the file that was written.
		final String path = activity.cachePath;
		final boolean saved = SaveTaggedImageThread.save(activity.compressBitmap(activity.sourceBitmap), path);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The false flag marks this as the plain image; a save failure goes through the
				// same error path as a failed upload.
				if (saved) {
					activity.saveImagePath(path);
					activity.uploadImage(path, false);
				} else {
					activity.onUploadError("图片保存失败", 0, 0);
				}
			}
		});
	}
}
