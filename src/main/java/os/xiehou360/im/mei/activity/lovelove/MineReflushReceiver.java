/*
 * Restarts the user's own list when a publish broadcast arrives; setting pageCursor to "0" before
 * calling loadGuessList is what makes the load start at the first page.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 发布了新题（need_reflush_love_love_info）：从第一页重新加载 */
class MineReflushReceiver extends BroadcastReceiver {
	private final LoveLoveMineActivity activity;

	MineReflushReceiver(LoveLoveMineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.pageCursor = "0";
		activity.loadGuessList();
	}
}
