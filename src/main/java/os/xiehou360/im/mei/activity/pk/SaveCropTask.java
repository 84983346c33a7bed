/*
 * Saves the cropped bitmap as a JPEG at the given path and then starts the upload. It does nothing
 * while an upload is running or when there is no bitmap.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import os.xiehou360.im.mei.util.DialogUtils;

/**
 * 把裁出的图存成 path 的 JPEG，再上传它；正在上传时不再重复。
 */
public class SaveCropTask implements Runnable {
	private PKCropImageActivity activity;
	private Bitmap bitmap;
	private String path;

	public SaveCropTask(Activity activity, Bitmap bitmap, String path) {
		this.activity = (PKCropImageActivity) activity;
		this.bitmap = bitmap;
		this.path = path;
	}

	@Override
	public void run() {
		// While uploading is set, repeated taps do not start a second upload; the flag is cleared
		// by CropHandler or UploadCallback.
		if (activity.uploading || bitmap == null) {
			return;
		}
		try {
			File file = new File(path);
			// Creates the folder so that opening the output stream does not fail because the
			// directory is missing.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			DialogUtils.dismiss();
			Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The flag is set only after the file has been written; a failed save leaves it false, so
		// the user can try again.
		activity.uploading = true;
		activity.startUpload(path);
	}
}
