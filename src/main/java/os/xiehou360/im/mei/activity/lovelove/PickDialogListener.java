/*
 * Handles the image-source dialog for two screens. The constructor that was used decides which
 * field is non-null and so which branch runs.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import com.cn.nortenex.andengine.model.ImageUploadType;

import os.xiehou360.im.mei.image.ImagePicker;

/**
 * 取图方式：第 0 项从相册选（请求码 601），第 1 项拍照（600）。主界面的照片写到 cameraImagePath；旧版发布页经
 * ImagePicker 取图（结果回到它的 onActivityResult）。
 */
class PickDialogListener implements AdapterView.OnItemClickListener {
	private final LoveLoveMainActivity activity;
	private final LoveLovePublishActivity publishActivity;

	PickDialogListener(LoveLoveMainActivity activity) {
		this.activity = activity;
		this.publishActivity = null;
	}

	PickDialogListener(LoveLovePublishActivity activity) {
		this.activity = null;
		this.publishActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Old publish page path: a new ImagePicker is created on every pick, with scaling enabled
		// and the love-guess upload type.
		if (publishActivity != null) {
			publishActivity.headCommListviewDialog.dismiss();
			publishActivity.bitmapProcess = new ImagePicker(publishActivity, ImageUploadType.loveGuessImg);
			publishActivity.bitmapProcess.setScaleEnabled(true);
			if (position == 0) {
				publishActivity.bitmapProcess.pickFromAlbum();
			} else {
				publishActivity.bitmapProcess.takePhoto();
			}
			return;
		}
		activity.pickDialog.dismiss();
		if (position == 0) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 601);
		} else {
			// cameraImagePath is assigned before openCamera is called; it names the file by the
			// current millisecond count at the external storage root.
			activity.cameraImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ System.currentTimeMillis() + ".jpg";
			activity.openCamera();
		}
	}
}
