/*
 * Counts passes of 2 s each until interrupted, logging a delay that grows with the count. On
 * interruption it posts reconnectionFailed to the connection listener through the manager's
 * handler.
 */
package cn.elderen.client.live;

import android.util.Log;

/**
 * This class is to manage the reconnection to server.
 */
public class ReconnectionThreadLive extends Thread {
    
    private static final String LOGTAG = LogUtilLive.makeLogTag(ReconnectionThreadLive.class);
    
    private final XmppManagerLive xmppManager;
    
    private int waiting;

    ReconnectionThreadLive(XmppManagerLive xmppManager) {
        this.xmppManager = xmppManager;
        this.waiting = 0;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                Log.d(LOGTAG, "Trying to reconnect in " + waiting() + " seconds");
                Thread.sleep(2000L);
                waiting++;
            }
        } catch (final InterruptedException e) {
            xmppManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    xmppManager.getConnectionListener().reconnectionFailed(e);
                }
            });
        }
    }
    
    /**
     * Maps the counter to seconds: 0 to 7 gives 10, 8 to 13 gives 60, 14 to 20 gives 300, and
     * above 20 gives 600. For example, after nine passes waiting is 9, so the log says 60.
     */
    private int waiting() {
        if (waiting > 20) {
            return 10 * 60;
        }
        if (waiting > 13) {
            return 5 * 60;
        }
        if (waiting > 7) {
            return 60;
        }
        return 10;
    }

}
