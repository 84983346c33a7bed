/*
 * Grid adapter over the activity's faceResIds; MoodItemClickListener writes selected and then
 * refreshes the grid.
 */
package os.xiehou360.im.mei.activity.talk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 心情表情的图格：页面 faceResIds 里的每个表情一格；选了一个时，其余的变淡。
 */
public class MoodFaceAdapter extends BaseAdapter {
	private TalkCreateMoodTagActivity activity;
	/**
	 * -1 means nothing is chosen yet, and every face is drawn at full opacity.
	 */
	int selected = -1;

	public MoodFaceAdapter(TalkCreateMoodTagActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.faceResIds.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.faceResIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as ImageViews, and every bind resets both image and alpha so
		// no stale state carries over.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(activity);
		}
		iv.setImageResource(activity.faceResIds[position]);
		// Example: with selected at 2, face 2 is drawn at 1.0 and all the others at 0.4.
		iv.setAlpha(selected == -1 || selected == position ? 1f : 0.4f);
		return iv;
	}
}
