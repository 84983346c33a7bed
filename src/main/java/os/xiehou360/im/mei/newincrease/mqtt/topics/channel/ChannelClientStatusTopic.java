/*
 * Names a user's client status topic, "lianai/client/exclusive/<userId>/channel/status". It also
 * builds the MQTT message published on it. The topic has no channel id; the channel id goes into
 * the JSON payload instead, which wraps a ClientStatusMessage in a timestamped PayloadMessage.
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.channel;

import com.google.gson.Gson;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import os.xiehou360.im.mei.newincrease.mqtt.Qos;
import os.xiehou360.im.mei.newincrease.mqtt.topics.PayloadMessage;
import os.xiehou360.im.mei.newincrease.mqtt.topics.base.AbstractClientExclusiveTopic;

/**
 * 频道客户端在线状态信息。
 */
public class ChannelClientStatusTopic extends AbstractClientExclusiveTopic implements ChannelTopic {

    /**
     * The annotation has no members. It only labels int parameters that take OFFLINE or ONLINE.
     */
    public @interface Status {
    }

    public static final int OFFLINE = 0;
    public static final int ONLINE = 1;

    public ChannelClientStatusTopic(long userId) {
        super(userId);
    }

    @Override
    protected String getModule() {
        return MODULE;
    }

    @Override
    protected String getSubTopic() {
        return "/status";
    }

    /**
     * 获取对应状态的客户端状态信息的MQTT消息
     *
     * @param channelId 频道id
     * @param status    状态
     * @param reconnect 是否为重连消息
     * @return MQTT消息，不能为null。
     */
    public MqttMessage getChannelClientStatusMessage(long channelId, @Status int status, boolean reconnect) {
        // The user id comes from the topic itself, so the payload always names the same user as
        // the topic path.
        PayloadMessage baseMessage = new PayloadMessage(new ClientStatusMessage(channelId, getUserId(), status, reconnect));
        Gson gson = new Gson();
        // The resulting JSON has "data" holding userId, channelId, status and reconnect, next to
        // "messageTime".
        String json = gson.toJson(baseMessage);
        MqttMessage message = new MqttMessage();
        message.setQos(Qos.EXACTLY_ONCE.value);
        // getBytes() without an argument encodes with the platform default charset.
        message.setPayload(json.getBytes());
        return message;
    }

    /**
     * Public final fields so that Gson writes each one into the payload under its own name.
     */
    private static class ClientStatusMessage {
        public final long userId;
        public final long channelId;
        public final int status;
        public final boolean reconnect;


        ClientStatusMessage(long channelId, long userId, int status, boolean reconnect) {
            this.userId = userId;
            this.channelId = channelId;
            this.status = status;
            this.reconnect = reconnect;
        }
    }
}
