/*
 * Forwards broadcasts to a page. The receiver registers itself on the stored Context for the given
 * actions. It hands each Intent that has an action to whichever of the listener or the callback
 * was set. Each constructor sets only one of the two. Only the three-argument constructor
 * registers at once; with the others, the page must call register itself.
 */
package os.xiehou360.im.mei.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 页面里用的广播接收器：按给的 action 注册到页面的 Context 上，收到的 Intent 原样交给页面。
 * 页面在 onDestroy 里用 unregisterReceiver 注销它。
 */
public class BaseReceiver extends BroadcastReceiver {

	/** 删除打招呼消息 */
	public static final String ACTION_SAYHI_DELETE = "com.xiehou.action.sayhi_delete";

	private Context context;
	private IBroadcastReceiveListener listener;
	private BroadcastCallback callback;

	public BaseReceiver(Context context, IBroadcastReceiveListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public BaseReceiver(Context context, BroadcastCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/** 只收一个 action，建好就注册 */
	public BaseReceiver(Context context, String action, IBroadcastReceiveListener listener) {
		this(context, listener);
		register(new String[] { action });
	}

	/** 注册这些 action */
	public void register(String[] actions) {
		IntentFilter filter = new IntentFilter();
		// A null array or null entries are skipped, and registration still happens even if no
		// action is left.
		if (actions != null) {
			for (String action : actions) {
				if (action != null) {
					filter.addAction(action);
				}
			}
		}
		context.registerReceiver(this, filter);
	}

	public void registerActions(String[] actions) {
		register(actions);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without an action are dropped before either target sees them.
		if (intent == null || intent.getAction() == null) {
			return;
		}
		if (listener != null) {
			listener.onReceive(intent);
		}
		if (callback != null) {
			callback.onBroadcast(intent);
		}
	}
}
