/*
 * Finishes the given member intro activity when the intro image it is attached to is clicked.
 */
package os.xiehou360.im.mei.activity.vip;

import android.view.View;

/**
 * 会员引导页：点引导图关闭引导。
 */
class PropIntroClickListener implements View.OnClickListener {
	private final VipNewIntroActivity activity;

	PropIntroClickListener(VipNewIntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
