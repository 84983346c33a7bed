/*
 * Picks the image source for publishing from the user's own list, dismissing the dialog before it
 * either opens the gallery or prepares a camera file.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/** 发布的取图方式：第 0 项从相册选（请求码 601），第 1 项拍照（600，照片写到 photoPath） */
class PublishChoiceListener implements AdapterView.OnItemClickListener {
	private final LoveLoveMineActivity activity;

	PublishChoiceListener(LoveLoveMineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.publishDialog.dismiss();
		if (position == 0) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 601);
		} else {
			// photoPath is set before startCamera runs; the file name is the current millisecond
			// count plus .jpg at the external storage root.
			activity.photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ System.currentTimeMillis() + ".jpg";
			activity.startCamera();
		}
	}
}
