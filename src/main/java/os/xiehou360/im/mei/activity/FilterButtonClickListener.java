package os.xiehou360.im.mei.activity;

import android.view.View;

/** The discovery filter's rows and buttons: each click goes to the screen's onViewClick. */
class FilterButtonClickListener implements View.OnClickListener {
	private final DiscoveryFilterActivity activity;

	FilterButtonClickListener(DiscoveryFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onViewClick(v);
	}
}
