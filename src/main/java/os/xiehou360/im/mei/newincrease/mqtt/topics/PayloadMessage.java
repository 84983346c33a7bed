/*
 * Wraps any payload object with the wall-clock time in milliseconds at construction. When
 * serialized by Gson, this becomes an object with "data" and "messageTime" keys.
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics;

public class PayloadMessage {
    private final Object data;
    private final long messageTime;

    public PayloadMessage(Object data) {
        this.data = data;
        this.messageTime = System.currentTimeMillis();
    }

    public Object getData() {
        return data;
    }

    public long getMessageTime() {
        return messageTime;
    }

}
