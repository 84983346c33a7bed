/*
 * Fills the location field from a tapped nearby place.
 */
package os.xiehou360.im.mei.activity.talk;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.mapapi.search.core.PoiInfo;

/**
 * 点一个附近地点：把它的名称填进位置输入框（标签取的是输入框的字）。
 */
public class PoiItemClickListener implements AdapterView.OnItemClickListener {
	private TalkCreateLbsTagActivity activity;

	public PoiItemClickListener(TalkCreateLbsTagActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows whose item is not a PoiInfo are ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof PoiInfo) {
			activity.locationEdit.setText(((PoiInfo) item).name);
			// Moves the cursor to the end, so further typing appends to the chosen name.
			activity.locationEdit.setSelection(activity.locationEdit.getText().length());
		}
	}
}
