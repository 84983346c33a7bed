/*
 * Like UserInterface, but the callback also carries a chat target.
 */
package os.xiehou360.im.mei.utils.live;

/**
 * 用户信息回调
 *
 */
public interface UserInterfaceChat {

	public void operation(int type, Object content,int chatTo);
}
