package os.xiehou360.im.mei.newincrease.mqtt.managers;

/**
 *
 * part of public APIs to manage all MQTT topics of a business module
 */

public abstract class ModuleManager extends Manager {
    /**
     * Passed back to ActionCallback so one callback can serve both subscribe and unsubscribe.
     */
    public enum Action {
        SUBSCRIBE,
        UNSUBSCRIBE
    }

    /**
     * Invoked synchronously on the caller's thread by MqttManager, either before subscribeAll or
     * unsubscribeAll returns.
     */
    public interface ActionCallback {
        /**
         * callback when the action of subscribe/unsubscribe succeeds
         *
         * @param action action being performed
         */
        void onSuccess(Action action);

        /**
         * callback when the action of subscribe/unsubscribe failed
         *
         * @param action action being performed
         * @param error  error thrown while performing the action
         */
        void onFail(Action action, Exception error);
    }
}
