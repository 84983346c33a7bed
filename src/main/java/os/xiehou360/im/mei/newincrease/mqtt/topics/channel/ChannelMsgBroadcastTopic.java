/*
 * Public channel chat topic: "lianai/server/broadcast/channel/<channelId>/msg".
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.channel;

/**
 *  频道公共聊天消息。
 */
public final class ChannelMsgBroadcastTopic extends AbstractChannelBroadcastTopic {

    public ChannelMsgBroadcastTopic(long channelId) {
        super(channelId);
    }

    @Override
    protected String getSubTopic() {
        return "/msg";
    }
}
