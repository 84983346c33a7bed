/*
 * Measures the first child as the header and gives every other child the full layout height, then
 * handles vertical drags in dispatchTouchEvent by scrolling the whole layout between 0 and the
 * header height. Moves it consumes never reach the children; other events pass on to them. The
 * helper must be given the current scrollable container for downward drags to bring the header
 * back.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 头部可滚走的竖直布局：第一个子控件是头部，其余为内容。向上拖动时先把头部滚出去，再交给内容滚动；
 * 向下拖动时内容已在顶部（见ScrollableHelper）才把头部滚回来。
 */
public class ScrollableLayout extends LinearLayout {

	private ScrollableHelper mHelper = new ScrollableHelper();
	private float mLastY;
	private int mMaxY;

	public ScrollableLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public ScrollableHelper getHelper() {
		return mHelper;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View head = getChildAt(0);
		if (head == null) {
			return;
		}
		// The scroll range: scrolling by the header height hides it fully.
		mMaxY = head.getMeasuredHeight();
		// 头部以外的内容按整屏高度量，头部滚走后内容正好占满
		int contentHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
					contentHeightSpec);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = mLastY - ev.getY();
			mLastY = ev.getY();
			int scrollY = getScrollY();
			// dy > 0 means the finger moved up; with a 300px header, scrollY 250 and dy 80 scroll
			// to 300, not 330.
			if (dy > 0 && scrollY < mMaxY) {
				scrollTo(0, Math.min(mMaxY, scrollY + (int) dy));
				return true;
			}
			if (dy < 0 && scrollY > 0 && mHelper.isTop()) {
				scrollTo(0, Math.max(0, scrollY + (int) dy));
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
