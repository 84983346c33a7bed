/*
 * Holds the container whose view currently scrolls and tells whether that view is at its top,
 * using a list check for AbsListView and canScrollVertically for other views.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * ScrollableLayout的帮助类：记住当前可滚动的内容（如当前页的列表），判断它是否已滚到顶部。
 */
public class ScrollableHelper {

	private ScrollableContainer mCurrentScrollableContainer;

	public interface ScrollableContainer {
		View getScrollableView();
	}

	public void setCurrentScrollableContainer(ScrollableContainer container) {
		mCurrentScrollableContainer = container;
	}

	/** 当前内容已在顶部（或没有内容）时为true */
	public boolean isTop() {
		if (mCurrentScrollableContainer == null) {
			return true;
		}
		View view = mCurrentScrollableContainer.getScrollableView();
		if (view == null) {
			return true;
		}
		if (view instanceof AbsListView) {
			AbsListView listView = (AbsListView) view;
			if (listView.getChildCount() == 0) {
				return true;
			}
			// A list is at the top when its first row is position 0 and that row has not moved
			// above the top padding.
			return listView.getFirstVisiblePosition() == 0
					&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
		}
		// canScrollVertically(-1) is false when the view cannot scroll further up.
		return !view.canScrollVertically(-1);
	}
}
