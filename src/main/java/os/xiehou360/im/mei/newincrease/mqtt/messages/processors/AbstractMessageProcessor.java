/*
 * Base for processors, giving each instance its own Gson and an empty broadcast hook to override.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors;

import com.google.gson.Gson;

/**
 * 抽象消息处理类。
 */

public abstract class AbstractMessageProcessor implements MessageProcessor {

    protected Gson gson = new Gson();

    /**
     * 发送广播。
     */
    protected void broadcast() {

    }
}
