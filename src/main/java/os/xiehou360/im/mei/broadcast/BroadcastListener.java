package os.xiehou360.im.mei.broadcast;

import android.content.Intent;

/**
 * 页面收广播的回调
 */
public interface BroadcastListener {

	public void onReceive(Intent intent);
}
