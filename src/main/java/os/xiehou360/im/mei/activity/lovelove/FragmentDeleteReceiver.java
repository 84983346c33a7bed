/*
 * Removes a deleted question from the latest list, matched by its love_love_id extra.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 删除了一题（love_love_had_delete：love_love_id）：从列表移去 */
class FragmentDeleteReceiver extends BroadcastReceiver {
	private final LoveLoveNewFragment fragment;

	FragmentDeleteReceiver(LoveLoveNewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The adapter is null before the list is built; a broadcast that arrives then is ignored.
		if (fragment.adapter != null) {
			fragment.adapter.remove(intent.getStringExtra("love_love_id"));
		}
	}
}
