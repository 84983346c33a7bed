/*
 * Declares one callback that receives the int id of a clicked view.
 */
package os.xiehou360.im.mei.interfaces;

public interface OnPopupListener {
	public void OnClickBtn(int viewId);
}
