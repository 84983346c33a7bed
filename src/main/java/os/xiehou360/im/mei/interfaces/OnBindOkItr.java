/*
 * Declares three callbacks, each of which receives only an int port value.
 */
package os.xiehou360.im.mei.interfaces;

public interface OnBindOkItr {
	public void OnBindOk(int port);
	public void OnShareOk(int port);
	public void OnShareFail(int port);
}
