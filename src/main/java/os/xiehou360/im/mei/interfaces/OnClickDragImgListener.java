/*
 * Declares a drag callback with one object and a click callback with model and bitmap flag.
 */
package os.xiehou360.im.mei.interfaces;

public interface OnClickDragImgListener
{
	public void OnDrag(Object object);
	public void OnClick(Object obj,int model,boolean isBmp);
}
