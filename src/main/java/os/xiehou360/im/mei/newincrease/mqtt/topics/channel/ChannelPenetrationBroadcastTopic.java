/*
 * Channel pass-through broadcast topic: "lianai/server/broadcast/channel/<channelId>/penetration".
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.channel;

/**
 * 频道透传消息。
 */
public final class ChannelPenetrationBroadcastTopic extends AbstractChannelBroadcastTopic {
    public ChannelPenetrationBroadcastTopic(long channelId) {
        super(channelId);
    }

    @Override
    protected String getSubTopic() {
        return "/penetration";
    }
}
