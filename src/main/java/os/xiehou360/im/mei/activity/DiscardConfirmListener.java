/*
 * The stored Activity is cast to TalkPublishActivity at click time to reach its commDialog, so the
 * listener works only with that screen.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.view.View;

/**
 * 发表页"要确定放弃吗？"的放弃：关掉对话框并退出，不发表。
 */
public class DiscardConfirmListener implements View.OnClickListener {

	private Activity activity;

	public DiscardConfirmListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((TalkPublishActivity) activity).commDialog.dismiss();
		activity.finish();
	}
}
