/*
 * Callback that ChannelQueueClosedView invokes when its close icon is tapped.
 */
package os.xiehou360.im.mei.activity.channel;

public interface ChannelQueueCloseImpl {
	void close();
}
