/*
 * Pairs an MQTT topic with the QoS level it is subscribed at.
 */
package os.xiehou360.im.mei.newincrease.mqtt;

import os.xiehou360.im.mei.newincrease.mqtt.topics.base.Topic;

public class Subscription {

    /**
     * Both fields are final, so a Subscription's topic and QoS references cannot be reassigned
     * after construction.
     */
    private final Topic topic;
    private final Qos qos;

    public Subscription(Topic topic, Qos qos) {
        this.topic = topic;
        this.qos = qos;
    }

    public Topic getTopic() {
        return topic;
    }

    public Qos getQos() {
        return qos;
    }
}
