/*
 * Does the same as the container listener but for the intro image: a click finishes the intro
 * activity.
 */
package os.xiehou360.im.mei.activity.mall;

import android.view.View;

/**
 * 道具引导页：点引导图关闭引导。
 */
class IntroImageClickListener implements View.OnClickListener {
	private final PropNewIntroActivity activity;

	IntroImageClickListener(PropNewIntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
