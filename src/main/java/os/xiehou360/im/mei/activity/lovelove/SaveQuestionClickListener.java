/*
 * Dismisses the dialog first, then lets saveQuestion validate and return the question, so the
 * dialog closes whether or not saving succeeds.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

import os.xiehou360.im.mei.widget.CommDialog;

/** 保存：关掉对话框，校验并交回问题 */
class SaveQuestionClickListener implements View.OnClickListener {
	private final LoveLoveQuestionSettingActivity activity;
	private final CommDialog dialog;

	SaveQuestionClickListener(LoveLoveQuestionSettingActivity activity, CommDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.saveQuestion();
	}
}
