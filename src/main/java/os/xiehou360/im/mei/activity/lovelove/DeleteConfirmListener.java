/*
 * Closes the confirmation dialog, then asks the activity to delete the question through
 * deleteGuess.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

/** 确认删除 */
class DeleteConfirmListener implements View.OnClickListener {
	private final LoveLoveAllInfoActivity activity;

	DeleteConfirmListener(LoveLoveAllInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.deleteDialog.dismiss();
		activity.deleteGuess();
	}
}
