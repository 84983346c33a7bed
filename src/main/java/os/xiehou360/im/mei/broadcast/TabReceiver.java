/*
 * Subclass of BaseReceiver adding just an action constant; the constructor forwards both arguments
 * unchanged.
 */
package os.xiehou360.im.mei.broadcast;

import android.content.Context;

public class TabReceiver extends BaseReceiver {
	/** 退出动作 */
	public static final String ACTION_MAINTAB_EXIT = "com.xiehou.action.tab";
	
	public TabReceiver(Context context, IBroadcastReceiveListener listener) {
		super(context, listener);
	}
}
