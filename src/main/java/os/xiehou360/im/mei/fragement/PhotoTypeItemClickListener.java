/*
 * Closes the choice dialog, registers the fragment's photo listener, then starts the picker.
 */
package os.xiehou360.im.mei.fragement;

import android.view.View;
import android.widget.AdapterView;

/**
 * 发图片广播的取图方式（add_photo_type）：0 相册，1 拍照
 */
class PhotoTypeItemClickListener implements AdapterView.OnItemClickListener {
	private final SquareFragment fragment;

	PhotoTypeItemClickListener(SquareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.listDialog.dismiss();
		// Registered before the picker starts.
		fragment.registerPhotoListener();
		if (position == 0) {
			fragment.photoPicker.chooseFromPic();
		} else {
			fragment.photoPicker.chooseFromPhoto();
		}
	}
}
