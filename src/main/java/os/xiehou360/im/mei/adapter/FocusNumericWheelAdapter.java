/*
 * Supplies a wheel with a fixed ladder of amounts instead of the range from min to max. The ladder
 * runs 1 to 10, then 20 to 100 by tens, 200 to 10000 by hundreds and 11000 to 100000 by thousands,
 * 208 items in all. Min and max feed only getMaximumLength. The three-argument constructor leaves
 * the list empty, so a wheel built with it has no items.
 */
package os.xiehou360.im.mei.adapter;

import java.util.ArrayList;
import java.util.List;

public class FocusNumericWheelAdapter implements WheelAdapter {
	public static final int DEFAULT_MAX_VALUE = 9;
	private static final int DEFAULT_MIN_VALUE = 0;
	private int maxValue;
	private int minValue;
	private String format;
	private List<Integer> num = new ArrayList<Integer>();

	public FocusNumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public FocusNumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public FocusNumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
		for (int i = 0; i < 10; i++) {
			num.add((i + 1));
		}
		for (int i = 20; i <= 100; i += 10) {
			if (i % 10 == 0) {
				num.add(i);
			}
		}
		for (int i = 200; i <= 10000; i += 100) {
			if (i % 100 == 0) {
				num.add(i);
			}
		}
		for (int i = 11000; i <= 100000; i += 1000) {
			if (i % 1000 == 0) {
				num.add(i);
			}
		}
	}

	@Override
	public String getItem(int index) {
		// Index 0 gives "1" and index 207 gives "100000"; an index outside 0 to 207 throws.
		return num.get(index) + "";
	}

	@Override
	public int getItemsCount() {
		return num.size();
	}

	/**
	 * This is based on min and max and on the listed numbers, so with the fixed list it
	 * covers the longest item, 100000, with six digits.
	 */
	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		for (Integer n : num) {
			maxLen = Math.max(maxLen, Integer.toString(n).length());
		}
		return maxLen;
	}
}
