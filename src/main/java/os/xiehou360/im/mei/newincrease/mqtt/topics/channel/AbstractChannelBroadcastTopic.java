/*
 * Server broadcast topics for one channel, in the form
 * "lianai/server/broadcast/channel/<channelId>" followed by a subtopic. Channel 42 with "/msg"
 * gives "lianai/server/broadcast/channel/42/msg".
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.channel;

import os.xiehou360.im.mei.newincrease.mqtt.topics.base.AbstractServerBroadcastTopic;

/**
 * 频道广播消息主题。
 */
abstract class AbstractChannelBroadcastTopic extends AbstractServerBroadcastTopic implements ChannelTopic {

    protected final long channelId;

    AbstractChannelBroadcastTopic(long channelId) {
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
        // The channel id goes after the module segment that the parent class builds.
        return super.getBasicTopic() + "/" + channelId;
    }
}
