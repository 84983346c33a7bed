/*
 * Control topic for one user within one channel. It is built as
 * "lianai/server/exclusive/<userId>/channel/<channelId>/bizControl".
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.channel;

/**
 * 频道专属的业务控制消息主题。
 */
public final class ChannelBizControlExclusiveTopic extends AbstractChannelExclusiveTopic {

    public ChannelBizControlExclusiveTopic(long channelId, long userId) {
        super(channelId, userId);
    }

    @Override
    protected String getSubTopic() {
        return "/bizControl";
    }
}
