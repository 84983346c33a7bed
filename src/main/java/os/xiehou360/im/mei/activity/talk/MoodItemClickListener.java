/*
 * Records the tapped face on the activity and dims the others in the grid.
 */
package os.xiehou360.im.mei.activity.talk;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点一个心情表情：它成为标签的心情，图格里突出它。
 */
public class MoodItemClickListener implements AdapterView.OnItemClickListener {
	private TalkCreateMoodTagActivity activity;

	public MoodItemClickListener(TalkCreateMoodTagActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.setMood(position);
		// Assumes the grid's adapter is a MoodFaceAdapter; notifyDataSetChanged redraws every cell
		// with its new alpha.
		MoodFaceAdapter adapter = (MoodFaceAdapter) parent.getAdapter();
		adapter.selected = position;
		adapter.notifyDataSetChanged();
	}
}
