package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** Opens the hobbies of the category tapped with the current choice; the answer comes as 1302. */
class HobbyItemClickListener implements AdapterView.OnItemClickListener {

	private SetHobbyActivity activity;

	HobbyItemClickListener(SetHobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, SetHobbyDetailActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("hobby", activity.selectedHobbies);
		activity.startActivityForResult(intent, 1302);
	}
}
