/*
 * Reloads the latest list from its first page when the broadcast arrives.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 发布了新题（need_reflush_love_love_info）：最新列表从第一页重新加载 */
class FragmentReflushReceiver extends BroadcastReceiver {
	private final LoveLoveNewFragment fragment;

	FragmentReflushReceiver(LoveLoveNewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no list view the fragment's view is not built yet, so there is nothing to refresh.
		if (fragment.listView != null) {
			// The cursor is reset before the reload, so onRefreshData fetches page "0" instead of
			// the next page.
			fragment.pageCursor = "0";
			fragment.onRefreshData();
		}
	}
}
