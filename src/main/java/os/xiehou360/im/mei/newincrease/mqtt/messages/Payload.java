/*
 * Serializable message envelope that Gson builds from the JSON payload string: an action, the
 * typed business data and a message time.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages;

import java.io.Serializable;

/**
 * 负载。
 */
public class Payload implements Serializable {

    // 消息的请求方法
    private String action = "";
    // 消息的具体内容
    private BizData data;

    private long messageTime;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public BizData getData() {
        return data;
    }

    public void setData(BizData data) {
        // A null action discards the given data and stores a new empty BizData instead. Gson fills
        // fields directly when parsing, so this check only applies to code that calls the setter.
        if (action == null) {
            this.data = new BizData();
            return;
        }
        this.data = data;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }
}
