/*
 * Server topics addressed to one user within one channel. For user 7 in channel 42 with
 * "/bizControl", the literal is "lianai/server/exclusive/7/channel/42/bizControl".
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.channel;

import os.xiehou360.im.mei.newincrease.mqtt.topics.base.AbstractServerExclusiveTopic;

/**
 * 频道专属消息主题。
 */
abstract class AbstractChannelExclusiveTopic extends AbstractServerExclusiveTopic implements ChannelTopic {

    protected final long channelId;

    AbstractChannelExclusiveTopic(long channelId, long userId) {
        // The user id must reach the parent first, because its getBasicTopic places it before the
        // module.
        super(userId);
        this.channelId = channelId;
    }

    public final long getChannelId() {
        return channelId;
    }

    @Override
    protected final String getModule() {
        return ChannelTopic.MODULE;
    }

    @Override
    protected String getBasicTopic() {
        return super.getBasicTopic() + "/" + channelId;
    }
}
