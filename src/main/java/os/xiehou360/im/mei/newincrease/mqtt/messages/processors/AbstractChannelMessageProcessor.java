/*
 * Base for processors that need the channel id carried inside the topic string.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors;

/**
 * 通道消息处理类。
 */

public abstract class AbstractChannelMessageProcessor extends AbstractMessageProcessor {

    protected String getChannelId(String topic) {
        String[] sign = topic.split("/");
        String channelId = "";
        // Keeps the segment after the last "channel" segment, so "a/channel/7/b" gives "7". A
        // topic with no such segment, or with "channel" as its final segment, gives "".
        for (int i = 0; i < sign.length; i++) {
            if (sign[i].equals("channel") && i + 1 < sign.length) {
                channelId = sign[i + 1];
            }
        }
        return channelId;
    }
}
