/*
 * Builds the MQTT last-will message for one user's exclusive topic, giving the base class the
 * module "status" and a null sub-topic. getLastWillMessage wraps a LastWillMessage, which holds
 * the user id and status 0, in a PayloadMessage, serializes that with Gson, and returns it as an
 * exactly-once MqttMessage.
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.testament;

import com.google.gson.Gson;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import os.xiehou360.im.mei.newincrease.mqtt.Qos;
import os.xiehou360.im.mei.newincrease.mqtt.topics.PayloadMessage;
import os.xiehou360.im.mei.newincrease.mqtt.topics.base.AbstractClientExclusiveTopic;

public class LastWillTopic extends AbstractClientExclusiveTopic {

    public LastWillTopic(long userId) {
        super(userId);
    }

    @Override
    protected String getSubTopic() {
        return null;
    }

    @Override
    protected String getModule() {
        return "status";
    }

    public MqttMessage getLastWillMessage() {
        PayloadMessage baseMessage = new PayloadMessage(new LastWillMessage(getUserId()));
        Gson gson = new Gson();
        String json = gson.toJson(baseMessage);
        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setQos(Qos.EXACTLY_ONCE.value);
        // getBytes() with no argument encodes the JSON in the platform default charset.
        mqttMessage.setPayload(json.getBytes());
        return mqttMessage;
    }

    private static class LastWillMessage{
        public final long userId;
        public final int status;

        LastWillMessage(long userId) {
            this.userId = userId;
            this.status = 0;
        }

    }
}
