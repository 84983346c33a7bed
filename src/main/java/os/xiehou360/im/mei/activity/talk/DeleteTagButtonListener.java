/*
 * Cancel button of the delete-tag dialog: it only closes the dialog and leaves the tags unchanged.
 */
package os.xiehou360.im.mei.activity.talk;

import android.view.View;

import os.xiehou360.im.mei.widget.CommDialog;

/**
 * 不删标签：关掉对话框。
 */
public class DeleteTagButtonListener implements View.OnClickListener {
	private CommDialog dialog;

	public DeleteTagButtonListener(SelectImageAddTagActivity activity, CommDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.close();
	}
}
