/*
 * On every scroll change, including ones away from the bottom, tells the listener whether the view
 * is now at the bottom.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时告诉OnScrollToBottomListener是否已到底部。
 */
public class ScrollBottomScrollView extends ScrollView {

	private OnScrollToBottomListener onScrollToBottom;

	public ScrollBottomScrollView(Context context) {
		super(context);
	}

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		onScrollToBottom = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollToBottom != null && getChildCount() > 0) {
			// At the bottom when scroll offset plus visible height reaches the first child's
			// measured height: t 800 plus height 1200 against a 2000px child gives true. Padding
			// is not counted.
			onScrollToBottom.onScrollBottomListener(t + getHeight() >= getChildAt(0).getMeasuredHeight());
		}
	}

	public interface OnScrollToBottomListener {
		public void onScrollBottomListener(boolean isBottom);
	}
}
