/*
 * Per-user pass-through topic within a channel:
 * "lianai/server/exclusive/<userId>/channel/<channelId>/penetration".
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.channel;

/**
 * 频道专属的透传消息。
 */
public final class ChannelPenetrationExclusiveTopic extends AbstractChannelExclusiveTopic {

    public ChannelPenetrationExclusiveTopic(long channelId, long userId) {
        super(channelId, userId);
    }

    @Override
    protected String getSubTopic() {
        return "/penetration";
    }
}
