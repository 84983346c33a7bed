/*
 * Declares a no-argument click callback and a boolean query for implementers.
 */
package os.xiehou360.im.mei.interfaces;

public interface ItrAnimationTV {
	public void OnClick();
	public boolean IsOtherAnimation();
}
