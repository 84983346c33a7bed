/*
 * Feeds a wheel picker from its own copy of a string list, returns null for indexes outside it and
 * reports a fixed maximum length of five; the time flag is only stored and read back.
 */
package os.xiehou360.im.mei.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动条适配器
 *
 */
public class StringWheelAdapter implements WheelAdapter {

	private List<String> mData = new ArrayList<String>();
	private boolean time;

	public boolean isTime() {
		return time;
	}

	public void setTime(boolean time) {
		this.time = time;
	}

	public StringWheelAdapter(List<String> datas,boolean time) {
		mData.addAll(datas);
		this.time=time;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? mData.get(index) : null;
	}

	@Override
	public int getMaximumLength() {
		return 5;
	}

	@Override
	public int getItemsCount() {
		return mData.size();
	}
}
