/*
 * When the type menu popup is dismissed, clears NearSquaresActivity's expanded flag and points the
 * arrow image down again.
 */
package os.xiehou360.im.mei.activity;

import android.widget.PopupWindow;

import os.xiehou360.im.mei.R;

/**
 * 类型菜单收起时箭头朝下
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
	private NearSquaresActivity activity;

	PopupDismissListener(NearSquaresActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.operationExpanded = false;
		activity.operationImage.setImageResource(R.drawable.img_arrow_bottom);
	}
}
