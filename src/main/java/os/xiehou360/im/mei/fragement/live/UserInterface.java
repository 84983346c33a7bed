/*
 * Callback taking an int option code and a payload object.
 */
package os.xiehou360.im.mei.fragement.live;

public interface UserInterface {
	public void operation(int option,Object obj);
}
