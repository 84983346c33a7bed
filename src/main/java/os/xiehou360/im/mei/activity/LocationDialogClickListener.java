/*
 * Dismisses the location-failure dialog before opening the system location settings, so the dialog
 * is not still showing over the nearby screen when the user returns.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * 定位失败对话框的"开启定位"：打开系统的定位设置
 */
class LocationDialogClickListener implements View.OnClickListener {
	private NearSquaresActivity activity;

	LocationDialogClickListener(NearSquaresActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.locationDialog.dismiss();
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
