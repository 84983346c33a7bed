/*
 * Holds the intro activity and finishes it on any click of the view this listener is attached to.
 */
package os.xiehou360.im.mei.activity.mall;

import android.view.View;

/**
 * 道具引导页：点页面任意处关闭引导。
 */
class IntroContainerClickListener implements View.OnClickListener {
	private final PropNewIntroActivity activity;

	IntroContainerClickListener(PropNewIntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
