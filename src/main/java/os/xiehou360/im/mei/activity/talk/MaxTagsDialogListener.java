/*
 * Acknowledge button for the tag-limit notice; it only closes the dialog and changes no tags.
 */
package os.xiehou360.im.mei.activity.talk;

import android.view.View;

import os.xiehou360.im.mei.widget.CommDialog;

/**
 * “最多 8 个标签”的提示：知道了就关掉。
 */
public class MaxTagsDialogListener implements View.OnClickListener {
	private CommDialog dialog;

	public MaxTagsDialogListener(SelectImageAddTagActivity activity, CommDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.close();
	}
}
