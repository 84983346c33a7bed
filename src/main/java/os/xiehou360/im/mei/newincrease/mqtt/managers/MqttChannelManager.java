package os.xiehou360.im.mei.newincrease.mqtt.managers;

import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import os.xiehou360.im.mei.newincrease.mqtt.MqttUnsupportedOperationException;
import os.xiehou360.im.mei.newincrease.mqtt.Qos;
import os.xiehou360.im.mei.newincrease.mqtt.Subscription;
import os.xiehou360.im.mei.newincrease.mqtt.topics.channel.ChannelBizControlBroadcastTopic;
import os.xiehou360.im.mei.newincrease.mqtt.topics.channel.ChannelBizControlExclusiveTopic;
import os.xiehou360.im.mei.newincrease.mqtt.topics.channel.ChannelClientStatusTopic;
import os.xiehou360.im.mei.newincrease.mqtt.topics.channel.ChannelMsgBroadcastTopic;
import os.xiehou360.im.mei.newincrease.mqtt.topics.channel.ChannelMsgExclusiveTopic;
import os.xiehou360.im.mei.newincrease.mqtt.topics.channel.ChannelPenetrationBroadcastTopic;
import os.xiehou360.im.mei.newincrease.mqtt.topics.channel.ChannelPenetrationExclusiveTopic;

/**
 * class to manage channel level MQTT subscription
 */

public final class MqttChannelManager extends ModuleManager {
    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static final MqttChannelManager CHANNEL_MODULE = new MqttChannelManager();

    private MqttChannelManager() {
        // do nothing
    }

    public static MqttChannelManager manager() {
        return CHANNEL_MODULE;
    }

    /**
     * subscribe all channel level MQTT MqttTopic
     *
     * @param channelId channel id
     * @param userId    client user id
     */
    public synchronized void subscribeAll(long channelId, long userId) {
        subscribeAll(channelId, userId, null);
    }

    /**
     * subscribe all channel level MQTT MqttTopic with a callback
     *
     * @param channelId channel id
     * @param userId    client user id
     * @param callback  subscription callback
     */
    public synchronized void subscribeAll(long channelId, long userId, ActionCallback callback) {
        // Topics depend on channelId and userId, so unsubscribeAll must be called with the same
        // pair used to subscribe, or the old topics stay subscribed.
        Subscription[] subscriptions = getAllSubscriptions(channelId, userId);

        MqttManager.getInstance().subscribe(subscriptions, callback);
    }

    /**
     * unsubscribe all channel level MQTT MqttTopic
     *
     * @param channelId channel id
     * @param userId    client user id
     */
    public synchronized void unsubscribeAll(long channelId, long userId) {
        unsubscribeAll(channelId, userId, null);
    }

    /**
     * unsubscribe all channel level MQTT MqttTopic with a callback
     *
     * @param channelId channel id
     * @param userId    client user id
     * @param callback  unsubscription callback
     */
    public synchronized void unsubscribeAll(long channelId, long userId, ActionCallback callback) {
        Subscription[] subscriptions = getAllSubscriptions(channelId, userId);

        MqttManager.getInstance().unsubscribe(subscriptions, callback);
    }
    /**
     * NOT supported
     */
    public synchronized void subscribe(Subscription[] mqttTopics) throws MqttUnsupportedOperationException {
        // These stubs always throw, so a caller cannot subscribe to an arbitrary topic set; only
        // the *All methods reach the broker.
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
     * Three broadcast topics keyed by channel, plus three exclusive topics keyed by channel and
     * user, all at QoS 2.
     */
    private Subscription[] getAllSubscriptions(long channelId, long userId) {
        return new Subscription[]{
                new Subscription(new ChannelBizControlBroadcastTopic(channelId),
                        Qos.EXACTLY_ONCE),
                new Subscription(new ChannelBizControlExclusiveTopic(channelId, userId),
                        Qos.EXACTLY_ONCE),
                new Subscription(new ChannelMsgBroadcastTopic(channelId),
                        Qos.EXACTLY_ONCE),
                new Subscription(new ChannelMsgExclusiveTopic(channelId, userId),
                        Qos.EXACTLY_ONCE),
                new Subscription(new ChannelPenetrationBroadcastTopic(channelId),
                        Qos.EXACTLY_ONCE),
                new Subscription(new ChannelPenetrationExclusiveTopic(channelId, userId),
                        Qos.EXACTLY_ONCE),
        };
    }

    /**
     * publish client status to channel-client-status MqttTopic
     *
     * @param channelId  channel id
     * @param userId     user id
     * @param isReEnter whether entering the channel because of reconnection
     */
    public void publishEnterChannelMsg(long channelId, long userId, boolean isReEnter) {
        // status 1: enter
        publishChannelStatusMsg(channelId, userId, 1, isReEnter);
    }

    /**
     * publish client status to channel-client-status MqttTopic
     *
     * @param channelId  channel id
     * @param userId     user id
     */
    public void publishExitChannelMsg(long channelId, long userId) {
        // status 0: exit
        publishChannelStatusMsg(channelId, userId, 0, false);
    }

    /**
     * The status value must match the ChannelClientStatusTopic.Status annotation: 1 is enter and 0
     * is exit. Exit always sends isReEnter as false.
     */
    private void publishChannelStatusMsg(long channelId, long userId, @ChannelClientStatusTopic.Status int status, boolean isReEnter) {
        MqttAndroidClient mqttClient = MqttManager.getInstance().getMqttClient();
        // When there is no client yet, nothing is published and the caller is not told.
        if (mqttClient != null) {
            ChannelClientStatusTopic topic = new ChannelClientStatusTopic(userId);
            MqttMessage message = topic.getChannelClientStatusMessage(channelId, status, isReEnter);
            try {
                // publish returns a token without waiting, so success here means the message was
                // only queued. Only a synchronous MqttException is logged.
                mqttClient.publish(topic.getLiteral(), message);
            } catch (MqttException e) {
                Log.e(MqttChannelManager.class.getName(), e.toString());
            }
        }
    }
}
