/*
 * Creates the activity's ImagePicker on first use, with scaling on, and reuses it on later taps to
 * start either the album or the camera.
 */
package os.xiehou360.im.mei.activity.talk;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.MutilMediaType;

import os.xiehou360.im.mei.image.ImagePicker;

/**
 * 发布动态的取图对话框：0 从相册选择，1 拍照（对话框点中一项时自己关闭）
 */
class PhotoDialogListener implements AdapterView.OnItemClickListener {
	private final TalkMainActivity activity;

	PhotoDialogListener(TalkMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.imageChooser == null) {
			activity.imageChooser = new ImagePicker(activity, MutilMediaType.talkPic);
			activity.imageChooser.setScaleEnabled(true);
		}
		// Position 0 opens the album; any other position opens the camera.
		if (position == 0) {
			activity.imageChooser.pickFromAlbum();
		} else {
			activity.imageChooser.takePhoto();
		}
	}
}
