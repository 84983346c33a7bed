/*
 * Handles a pick in the avatar dialog by closing the list dialog first, then calling the activity
 * method that matches the row's id.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * 头像选择列表：第 0 项从相册选择，第 1 项拍摄一张
 */
public class AvatarItemClickListener implements AdapterView.OnItemClickListener {

	private RegistViewNew2 registView;

	public AvatarItemClickListener(RegistViewNew2 registView) {
		this.registView = registView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		registView.listDialog.dismiss();
		// The row's id chooses the action, not its position. Any id other than 0 or 1 only closes
		// the dialog.
		if (id == 0) {
			registView.activity.chooseFromPic();
		} else if (id == 1) {
			registView.activity.chooseFromPhoto();
		}
	}
}
