package os.xiehou360.im.mei.broadcast;

import android.content.Intent;

/**
 * BaseReceiver 收到广播时回调
 */
public interface BroadcastCallback {

	public void onBroadcast(Intent intent);
}
