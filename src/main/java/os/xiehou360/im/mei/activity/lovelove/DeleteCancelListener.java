/*
 * Closes the delete confirmation dialog; nothing is deleted.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

/** 取消删除 */
class DeleteCancelListener implements View.OnClickListener {
	private final LoveLoveAllInfoActivity activity;

	DeleteCancelListener(LoveLoveAllInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.deleteDialog.dismiss();
	}
}
