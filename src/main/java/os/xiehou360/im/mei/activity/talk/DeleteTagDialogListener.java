/*
 * Confirm button of the delete dialog; the activity decides which tag counts as selected.
 */
package os.xiehou360.im.mei.activity.talk;

import android.view.View;

import os.xiehou360.im.mei.widget.CommDialog;

/**
 * 确定删除长按的标签。
 */
public class DeleteTagDialogListener implements View.OnClickListener {
	private SelectImageAddTagActivity activity;
	private CommDialog dialog;

	public DeleteTagDialogListener(SelectImageAddTagActivity activity, CommDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The tag is removed first, so it is already gone when the dialog disappears.
		activity.removeSelectedTag();
		dialog.close();
	}
}
