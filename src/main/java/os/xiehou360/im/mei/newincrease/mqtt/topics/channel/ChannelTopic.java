/*
 * Supplies the "channel" module segment that every channel topic places in its path.
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.channel;

/**
 * 直播关联的主题。
 */
interface ChannelTopic {
    String MODULE = "channel";
}
