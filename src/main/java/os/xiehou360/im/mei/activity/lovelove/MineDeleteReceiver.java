/*
 * Keeps the user's own list in step with deletions made elsewhere by removing the matching entry
 * from the activity's adapter when the broadcast arrives.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 删除了一题（love_love_had_delete：love_love_id）：从列表移去 */
class MineDeleteReceiver extends BroadcastReceiver {
	private final LoveLoveMineActivity activity;

	MineDeleteReceiver(LoveLoveMineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.adapter.remove(intent.getStringExtra("love_love_id"));
	}
}
