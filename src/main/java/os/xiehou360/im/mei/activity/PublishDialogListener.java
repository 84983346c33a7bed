/*
 * Handles the choice in TalkSelfActivity's publish dialog. It closes the dialog, then picks a talk
 * picture from the album for row 0, or from the camera for any other row, through the host's
 * ImagePicker.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.ImageTypes;

import os.xiehou360.im.mei.image.ImagePicker;

/**
 * 发表说说的选择：0 从相册选择，1 拍照；取到的图片回到 TalkSelfActivity.onActivityResult。
 */
class PublishDialogListener implements AdapterView.OnItemClickListener {

	private final TalkSelfActivity host;

	PublishDialogListener(TalkSelfActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		host.publishDialog.dismiss();
		// The picker is created on first use and kept on the host, so later picks reuse it with
		// scaling already on.
		if (host.imagePicker == null) {
			host.imagePicker = new ImagePicker(host, ImageTypes.talkPic);
			host.imagePicker.setScaleEnabled(true);
		}
		if (position == 0) {
			host.imagePicker.pickFromAlbum();
		} else {
			host.imagePicker.takePhoto();
		}
	}
}
