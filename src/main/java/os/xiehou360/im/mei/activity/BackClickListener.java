package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.view.View;

/** The title's back button of the older message screens: closes the screen. */
class BackClickListener implements View.OnClickListener {
	private final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
