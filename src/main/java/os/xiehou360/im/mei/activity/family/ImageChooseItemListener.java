/*
 * Handles the family-image source dialog. It dismisses the dialog, then starts the picker for row
 * 0 or the camera for row 1; any other row only closes the dialog.
 */
package os.xiehou360.im.mei.activity.family;

import android.view.View;
import android.widget.AdapterView;

/**
 * 家族图的来源：0 从相册选择，1 拍摄一张；选后关闭选择框。
 */
class ImageChooseItemListener implements AdapterView.OnItemClickListener {

	private final FamilyCreatBeginActivity host;

	ImageChooseItemListener(FamilyCreatBeginActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (host.chooseDialog != null) {
			host.chooseDialog.dismiss();
		}
		if (position == 0) {
			host.startPicker();
		} else if (position == 1) {
			host.startCamera();
		}
	}
}
