/*
 * Closes the prompt dialog, then closes the question setting screen through the activity's close
 * method.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

import os.xiehou360.im.mei.widget.CommDialog;

/** 放弃保存：关掉对话框与设置页 */
class DiscardQuestionClickListener implements View.OnClickListener {
	private final LoveLoveQuestionSettingActivity activity;
	private final CommDialog dialog;

	DiscardQuestionClickListener(LoveLoveQuestionSettingActivity activity, CommDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.close();
	}
}
