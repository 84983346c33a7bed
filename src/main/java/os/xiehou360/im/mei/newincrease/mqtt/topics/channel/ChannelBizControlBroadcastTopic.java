/*
 * Channel broadcast topic for control messages. Channel 42 gives
 * "lianai/server/broadcast/channel/42/bizControl".
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.channel;

/**
 * 频道广播控制消息主题，例如频道开始，结束等。
 */
public final class ChannelBizControlBroadcastTopic extends AbstractChannelBroadcastTopic {

    public ChannelBizControlBroadcastTopic(long channelId) {
        super(channelId);
    }

    @Override
    protected String getSubTopic() {
        return "/bizControl";
    }
}
