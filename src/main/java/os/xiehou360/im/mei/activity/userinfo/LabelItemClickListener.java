package os.xiehou360.im.mei.activity.userinfo;

import android.view.View;
import android.widget.AdapterView;

/** Chooses the label tapped (1-based); it is saved or returned from the title's sure button. */
class LabelItemClickListener implements AdapterView.OnItemClickListener {

	private SetLableActivity activity;

	LabelItemClickListener(SetLableActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedLabel = position + 1;
		activity.adapter.notifyDataSetChanged();
	}
}
