/*
 * Updates one row of the new-questions fragment after an answer broadcast by passing the question
 * id and the new status to the adapter.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 答完一题（need_reflush_love_love_one_object：llrlid 题号，llstatus 新状态）：更新列表中那一项 */
class OneObjectReflushReceiver extends BroadcastReceiver {
	private final LoveLoveNewFragment fragment;

	OneObjectReflushReceiver(LoveLoveNewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast that arrives before the adapter exists is ignored.
		if (fragment.adapter != null) {
			fragment.adapter.updateStatus(intent.getStringExtra("llrlid"), intent.getStringExtra("llstatus"));
		}
	}
}
