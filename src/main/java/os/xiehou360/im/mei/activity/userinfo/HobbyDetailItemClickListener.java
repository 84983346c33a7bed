/*
 * Toggles the tapped hobby between chosen and not chosen.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.view.View;
import android.widget.AdapterView;

/** Tapping a hobby chooses it, tapping a chosen one drops it. */
class HobbyDetailItemClickListener implements AdapterView.OnItemClickListener {

	private SetHobbyDetailActivity activity;

	HobbyDetailItemClickListener(SetHobbyDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position outside candidateCodes returns.
		if (position < 0 || position >= activity.candidateCodes.size())
			return;
		Integer code = activity.candidateCodes.get(position);
		// The remove branch leaves the update to removeHobby. The add branch adds the code, calls
		// addHobby, then refreshes the adapter and the top views.
		if (activity.selectedCodes.contains(code)) {
			activity.removeHobby(code);
		} else {
			// selectedCodes is changed before addHobby and the refreshes, so they already see the
			// new choice.
			activity.selectedCodes.add(code);
			activity.addHobby(code);
			activity.adapter.notifyDataSetChanged();
			activity.refreshTopViews();
		}
	}
}
