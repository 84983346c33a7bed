/*
 * Serves a wheel picker every integer from minValue through maxValue as a string. An index outside
 * that range gets null, and the count and widest label are both derived from the two bounds.
 */
package os.xiehou360.im.mei.adapter;

/**
 * 数字滚轮：依次给出 minValue 到 maxValue 的每个整数
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// The width uses the larger magnitude and adds one for a minus sign. For example, -5..12
		// takes 12, length 2, plus 1 gives 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
