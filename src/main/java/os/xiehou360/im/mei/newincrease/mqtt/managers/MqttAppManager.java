package os.xiehou360.im.mei.newincrease.mqtt.managers;

import os.xiehou360.im.mei.newincrease.mqtt.MqttUnsupportedOperationException;
import os.xiehou360.im.mei.newincrease.mqtt.Qos;
import os.xiehou360.im.mei.newincrease.mqtt.Subscription;
import os.xiehou360.im.mei.newincrease.mqtt.topics.app.AppServerBroadcastTopic;

/**
 * class to manage app level MQTT subscription
 */

public final class MqttAppManager extends ModuleManager {
    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static final MqttAppManager APP_MODULE = new MqttAppManager();

    private MqttAppManager() {
        // do nothing
    }

    public static MqttAppManager manager() {
        return APP_MODULE;
    }

    /**
     * subscribe all app level MQTT MqttTopic
     */
    public synchronized void subscribeAll() {
        subscribeAll(null);
    }

    /**
     * subscribe all app level MQTT MqttTopic with a callback
     *
     * @param callback subscription callback
     */
    public synchronized void subscribeAll(ActionCallback callback) {
        // The same list is built for subscribe and unsubscribe, so both always cover the same
        // topics.
        Subscription[] subscriptions = getAllSubscriptions();

        MqttManager.getInstance().subscribe(subscriptions, callback);
    }

    /**
     * unsubscribe all app level MQTT MqttTopic
     */
    public synchronized void unsubscribeAll() {
        unsubscribeAll(null);
    }

    /**
     * unsubscribe all app level MQTT MqttTopic with a callback
     *
     * @param callback unsubscription callback
     */
    public synchronized void unsubscribeAll(ActionCallback callback) {
        Subscription[] subscriptions = getAllSubscriptions();

        MqttManager.getInstance().unsubscribe(subscriptions, callback);
    }
    /**
     * NOT supported
     */
    public synchronized void subscribe(Subscription[] mqttTopics) throws MqttUnsupportedOperationException {
        // Overrides nothing; these stubs exist only so that callers get a clear failure instead of
        // choosing arbitrary topics. Only the *All methods reach the broker.
        throw new MqttUnsupportedOperationException("Not supported");
    }
    /**
     * NOT supported
     */
    public synchronized void subscribe(Subscription[] mqttTopics, ActionCallback callback) throws MqttUnsupportedOperationException {
        throw new MqttUnsupportedOperationException("Not supported");
    }
    /**
     * NOT supported
     */
    public synchronized void unsubscribe() throws MqttUnsupportedOperationException {
        throw new MqttUnsupportedOperationException("Not supported");
    }
    /**
     * NOT supported
     */
    public synchronized void unsubscribe(ActionCallback callback) throws MqttUnsupportedOperationException {
        throw new MqttUnsupportedOperationException("Not supported");
    }

    /**
     * To add an app level topic, add it here; subscribeAll and unsubscribeAll both pick it up.
     */
    private Subscription[] getAllSubscriptions() {
        return new Subscription[]{
                new Subscription(new AppServerBroadcastTopic(), Qos.EXACTLY_ONCE),
        };
    }
}
