/*
 * Returns the tapped place to the caller as extras and closes the page.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mapapi.search.core.PoiInfo;

/**
 * 选一个附近地点：回传它的名称和经纬度（select_addr_name/lat/lon），关页。
 */
public class PoiSelectItemClickListener implements AdapterView.OnItemClickListener {
	private TalkPoiSelectActivity activity;

	public PoiSelectItemClickListener(TalkPoiSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Anything that is not a PoiInfo leaves the page open with no result.
		if (!(item instanceof PoiInfo)) {
			return;
		}
		PoiInfo poi = (PoiInfo) item;
		Intent intent = new Intent();
		intent.putExtra("select_addr_name", poi.name);
		// Coordinates are sent only when the place has a location, so the caller must handle
		// missing lat and lon extras.
		if (poi.location != null) {
			intent.putExtra("select_addr_lat", poi.location.latitude);
			intent.putExtra("select_addr_lon", poi.location.longitude);
		}
		// select_addr_name is always present with RESULT_OK.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
