/*
 * Click handler for the confirm button of the delete dialog. It deletes either every reminder or
 * the one at the stored position, then closes the dialog.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.view.View;

/**
 * 确认删除：全部清空（位置 -1）或删掉这一条，再关对话框。
 */
public class DeleteConfirmListener implements View.OnClickListener {
	private PKMessageActivity activity;
	private boolean all;
	private int position;

	public DeleteConfirmListener(Activity activity, boolean all, int position) {
		this.activity = (PKMessageActivity) activity;
		this.all = all;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// -1 is the value deleteMessage receives when everything is to be deleted; a single
		// deletion passes the list index unchanged.
		activity.deleteMessage(all ? -1 : position);
		activity.clearDialog.close();
	}
}
