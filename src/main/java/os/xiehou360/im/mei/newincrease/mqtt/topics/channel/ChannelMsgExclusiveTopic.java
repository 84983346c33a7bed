/*
 * Per-user channel chat topic: "lianai/server/exclusive/<userId>/channel/<channelId>/msg".
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.channel;

/**
 * 频道专属的聊天消息。
 */
public final class ChannelMsgExclusiveTopic extends AbstractChannelExclusiveTopic {

    public ChannelMsgExclusiveTopic(long channelId, long userId) {
        super(channelId, userId);
    }

    @Override
    protected String getSubTopic() {
        return "/msg";
    }
}
