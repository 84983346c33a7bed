/*
 * Handles a tap in the hope list. It stores the 1-based choice on the activity and refreshes the
 * list so the mark moves. It then hands the choice back to the caller and closes the screen.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** Picks a "hope" and returns it (1-based) with result 1302, key "hope". */
class HopeItemClickListener implements AdapterView.OnItemClickListener {

	private SetHopeActivity activity;

	HopeItemClickListener(SetHopeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position outside the options array returns at once, with no result set and the screen
		// left open.
		if (position < 0 || position >= activity.hopeOptions.length)
			return;
		activity.selectedHope = position + 1;
		activity.adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.putExtra("key", "hope");
		intent.putExtra("value", activity.selectedHope);
		activity.setResult(1302, intent);
		activity.finish();
	}
}
