/*
 * Removes a deleted question from the followed list, matched by the love_love_id extra.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 删除了一题（love_love_had_delete：love_love_id）：从关注列表移去 */
class DeleteReceiver extends BroadcastReceiver {
	private final LoveLoveAttentFragment fragment;

	DeleteReceiver(LoveLoveAttentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The adapter is null until the fragment builds it; a broadcast that arrives earlier is
		// dropped.
		if (fragment.adapter != null) {
			fragment.adapter.remove(intent.getStringExtra("love_love_id"));
		}
	}
}
