/*
 * Generic callback that reports an operation type with an untyped payload.
 */
package os.xiehou360.im.mei.utils.live;

public interface UserInterface {

	public void operation(int type, Object content);
}
