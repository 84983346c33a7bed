/*
 * Client topics addressed to one user within one channel, in the form
 * "lianai/client/exclusive/<userId>/channel/<channelId>" followed by a subtopic. Unlike the server
 * variants, getModule is not final here.
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.channel;

import os.xiehou360.im.mei.newincrease.mqtt.topics.base.AbstractClientExclusiveTopic;

public abstract class AbstractClientChannelExclusiveTopic extends AbstractClientExclusiveTopic implements ChannelTopic {
    protected final long channelId;

    public AbstractClientChannelExclusiveTopic(long channelId, long userId) {
        super(userId);
        this.channelId = channelId;
    }

    public final long getChannelId() {
        return channelId;
    }

    @Override
    protected String getModule() {
        return MODULE;
    }

    @Override
    protected String getBasicTopic() {
        // The channel id is appended after the module from the client exclusive base.
        return super.getBasicTopic() + "/" + channelId;
    }
}
