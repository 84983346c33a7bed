/*
 * Cancel button for a CommDialog: it only dismisses the dialog it was given. The activity argument
 * is not stored.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.view.View;

import os.xiehou360.im.mei.widget.CommDialog;

/**
 * 确认对话框的“取消”：只关掉对话框。
 */
public class ClearCancelListener implements View.OnClickListener {
	private CommDialog dialog;

	public ClearCancelListener(Activity activity, CommDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
