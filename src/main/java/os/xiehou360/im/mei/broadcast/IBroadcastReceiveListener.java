/*
 * Callback contract through which a received broadcast Intent is handed on.
 */
package os.xiehou360.im.mei.broadcast;

import android.content.Intent;

public interface IBroadcastReceiveListener {

    public void onReceive(Intent intent);
}
