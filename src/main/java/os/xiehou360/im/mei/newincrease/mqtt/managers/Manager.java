package os.xiehou360.im.mei.newincrease.mqtt.managers;

import android.content.Context;
import android.content.Intent;

/**
 * abstract class to broadcast MQTT actions' result
 *
 */
abstract class Manager {
    /**
     * broadcast without extras specified
     *
     * @param context context to broadcast
     * @param action action to broadcast
     */
    protected void broadcast(Context context, String action) {
        // Implicit intent with no extras; any receiver registered for the action string gets it.
        Intent intent = new Intent(action);

        context.sendBroadcast(intent);
    }

    /**
     * broadcast with error extra
     *
     * @param context context to broadcast
     * @param action action to broadcast
     * @param error  error to broadcast
     */
    void broadcastError(Context context, String action, Throwable error) {
        // The Throwable goes in as a Serializable extra, so receivers read it back with
        // getSerializableExtra("error").
        Intent intent = new Intent(action);

        intent.putExtra("error", error);
        context.sendBroadcast(intent);
    }
}
