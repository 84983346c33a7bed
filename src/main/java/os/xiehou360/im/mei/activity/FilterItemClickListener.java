package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

/** The discovery filter's verification list: the picked row (0 verified only, 1 no limit) becomes the auth setting. */
class FilterItemClickListener implements AdapterView.OnItemClickListener {
	private final DiscoveryFilterActivity activity;

	FilterItemClickListener(DiscoveryFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.setAuth(position);
		activity.dismissAuthDialog();
	}
}
