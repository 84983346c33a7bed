/*
 * Supplies a wheel's item count, each item's text and its maximum text length.
 */
package os.xiehou360.im.mei.adapter;

public interface WheelAdapter {

	public int getItemsCount();
	public String getItem(int index);
	public int getMaximumLength();
}
