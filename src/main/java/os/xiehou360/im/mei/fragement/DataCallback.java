/*
 * A single method receives the event as an int type code.
 */
package os.xiehou360.im.mei.fragement;

/**
 * 广场标签页向宿主报告事件（SquareFragment.notifyCallback）
 */
public interface DataCallback {
	void onSquareEvent(int type);
}
