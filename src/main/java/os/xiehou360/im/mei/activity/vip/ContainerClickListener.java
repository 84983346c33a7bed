/*
 * Finishes the given member intro activity whenever the view it is attached to is clicked.
 */
package os.xiehou360.im.mei.activity.vip;

import android.view.View;

/**
 * 会员引导页：点页面任意处关闭引导。
 */
class ContainerClickListener implements View.OnClickListener {
	private final VipNewIntroActivity activity;

	ContainerClickListener(VipNewIntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
