/*
 * Confirm button of the bind prompt on the publish screen: it dismisses the shared dialog, then
 * passes the flag minus one to onShareConfirm.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.view.View;

/**
 * 发表页"是否绑定"对话框的确定：flag 2 绑定QQ空间，3 绑定新浪微博（交给 onShareConfirm 的 1、2）。
 */
public class BindConfirmListener implements View.OnClickListener {

	private TalkPublishActivity activity;
	private int flag;

	public BindConfirmListener(Activity activity, int flag) {
		// The cast throws ClassCastException unless the caller is a TalkPublishActivity.
		this.activity = (TalkPublishActivity) activity;
		this.flag = flag;
	}

	@Override
	public void onClick(View v) {
		activity.commDialog.dismiss();
		activity.onShareConfirm(flag - 1);
	}
}
