/*
 * A single callback with no arguments. The implementer must work out what changed itself.
 */
package os.xiehou360.im.mei.activity.channel;

/**
 * 排队列表有变化（移出排队等）后刷新列表
 */
public interface QueueUpdate {
	public void update();
}
