/*
 * Adds nothing to PullToFreshScrollView but its two constructors and a nested OnRefreshListener
 * that extends the parent's, so callers can name the listener through this type.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新的ScrollView（排行页）：下拉松开回调OnRefreshListener.onRefresh()，onRefreshComplete()收起。
 */
public class MyScrollView extends PullToFreshScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnRefreshListener extends PullToFreshScrollView.OnRefreshListener {
	}
}
