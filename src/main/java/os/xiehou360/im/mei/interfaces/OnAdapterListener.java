/*
 * Declares an operate callback taking any object and position, plus a boolean notification.
 */
package os.xiehou360.im.mei.interfaces;

public interface OnAdapterListener {
	public void operate(Object object, int position);
	public void needNoChange(boolean isChange);//描述了ListView中数据是否发生改变
}
