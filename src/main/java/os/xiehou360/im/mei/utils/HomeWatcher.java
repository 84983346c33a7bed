/*
 * Detects Home presses by listening for the system broadcast that closes system dialogs and
 * reading its reason extra. setOnHomePressedListener must run before startWatch, because it
 * creates the receiver; without it, startWatch registers nothing. stopWatch unregisters the
 * receiver and ignores the error when it is not registered.
 */
package os.xiehou360.im.mei.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 Home 键：系统关闭对话框的广播里 reason 为 homekey（按下）或 recentapps（长按）
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		public void onHomePressed();

		public void onHomeLongPressed();
	}

	private final Context mContext;
	private final IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private InnerRecevier mRecevier;

	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
		// Each call makes a new receiver. Call stopWatch before setting another listener while
		// watching, so that the registered receiver can still be unregistered.
		mRecevier = new InnerRecevier();
	}

	public void startWatch() {
		if (mRecevier != null) {
			mContext.registerReceiver(mRecevier, mFilter);
		}
	}

	public void stopWatch() {
		if (mRecevier != null) {
			try {
				mContext.unregisterReceiver(mRecevier);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	class InnerRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions, and broadcasts arriving while no listener is set, are ignored.
			if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || mListener == null) {
				return;
			}
			String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason)) {
				mListener.onHomePressed();
			} else if ("recentapps".equals(reason)) {
				mListener.onHomeLongPressed();
			}
		}
	}
}
