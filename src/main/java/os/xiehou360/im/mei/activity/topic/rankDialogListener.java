/*
 * Closes the source dialog and starts the matching path in the activity's imageHelper.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

/**
 * 发布照片的图片来源：第 0 项从相册选择，第 1 项拍摄一张。
 */
class rankDialogListener implements AdapterView.OnItemClickListener {

	private final TopicActDetailActivity host;

	rankDialogListener(TopicActDetailActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		host.listDialog.dismiss();
		// Any position other than 0 takes a photo.
		if (position == 0) {
			host.imageHelper.pickFromAlbum();
		} else {
			host.imageHelper.takePhoto();
		}
	}
}
