/*
 * Click handler for the cancel button of the delete dialog; it only closes clearDialog and deletes
 * nothing.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.view.View;

/**
 * 取消删除：关对话框。
 */
public class DialogCancelListener implements View.OnClickListener {
	private PKMessageActivity activity;

	public DialogCancelListener(Activity activity) {
		this.activity = (PKMessageActivity) activity;
	}

	@Override
	public void onClick(View v) {
		activity.clearDialog.close();
	}
}
