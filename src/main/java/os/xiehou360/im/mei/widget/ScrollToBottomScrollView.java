/*
 * Calls its listener on every scroll change that leaves the view at or past the bottom, so
 * repeated scroll events there fire it repeatedly.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚到底部时回调ScrollBottomListener.scrollBottom()。
 */
public class ScrollToBottomScrollView extends ScrollView {

	private ScrollBottomListener scrollBottomListener;

	public ScrollToBottomScrollView(Context context) {
		super(context);
	}

	public ScrollToBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBottomListener(ScrollBottomListener listener) {
		scrollBottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Bottom means scroll offset plus view height reaches the first child's measured height,
		// e.g. 1500 + 500 >= 2000. Padding is not counted.
		if (scrollBottomListener != null && getChildCount() > 0
				&& t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			scrollBottomListener.scrollBottom();
		}
	}

	public interface ScrollBottomListener {
		public void scrollBottom();
	}
}
