/*
 * One callback passing the page as an untyped Object; inside PageControl its nested interface of
 * the same name hides this one.
 */
package os.xiehou360.im.mei.widget;

/**
 * 页码指示器（PageControlView）换页时的回调
 */
public interface OnPageControlListener {

	public void onPageControlChanged(Object pageIndex);
}
