/*
 * Adds page counting to PoiResultAdapter, so the first page after clear can replace the old rows.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 附近地点的列表：每行名称和地址；按页搜索，记着 clear 后来了几页。
 */
public class PoiSearchAdapter extends PoiResultAdapter {
	private int pages;

	public PoiSearchAdapter(Activity activity) {
		super(activity);
	}

	public void clear() {
		items.clear();
		pages = 0;
		notifyDataSetChanged();
	}

	/** replace 为 true（关键字搜索之后）时 clear 后的第一页换掉原来的，其后各页接在后面 */
	public void addItems(List<PoiInfo> list, boolean replace) {
		if (replace && pages == 0) {
			items.clear();
		}
		// Counted after the check, so only the first call since clear, with replace set, empties
		// the list; later pages append.
		pages++;
		addItems(list);
	}
}
