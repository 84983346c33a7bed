/*
 * Lays out children in a four-column grid and lets one be dragged to another slot. The listeners
 * share touch state. onTouch records lastX/lastY on down and move, and onClick and onLongClick
 * hit-test that point with indexAt. A long press sets dragged; later moves carry that child under
 * the finger. The up or cancel event then moves it in the child list and requests layout.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * 可拖动排序的格子：子控件每行4个，边长childSize、间隔3dp。点击回调OnItemClickListener；
 * 长按后拖到另一格松手，子控件换到那一格并回调OnRearrangeListener.onRearrange(原位置, 新位置)。
 */
public class DraggableGridView extends ViewGroup implements View.OnTouchListener,
		View.OnClickListener, View.OnLongClickListener {

	private static final int COLUMNS = 4;

	private int childSize;
	private int gap;
	/**
	 * Index of the child being dragged, or -1; onLayout skips it so it stays where onTouch placed
	 * it.
	 */
	private int dragged = -1;
	private int lastX;
	private int lastY;
	private ScrollView scrollView;
	private OnRearrangeListener onRearrangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (3 * context.getResources().getDisplayMetrics().density);
		setOnTouchListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setChildSize(int childSize) {
		this.childSize = childSize;
		requestLayout();
	}

	/** 拖动时让外面的ScrollView不抢触摸 */
	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		onRearrangeListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private int getSize() {
		// With a width of 400 and a gap of 3, cells are (400 - 15) / 4 = 96 px.
		return childSize > 0 ? childSize : (getWidth() - gap * (COLUMNS + 1)) / COLUMNS;
	}

	private int indexAt(int x, int y) {
		int size = getSize() + gap;
		if (size <= gap || x < 0 || y < 0) {
			return -1;
		}
		int col = x / size;
		int row = y / size;
		int index = row * COLUMNS + col;
		// A point in the right margin gives col 4, and a point below the last child gives an index
		// beyond the count; both return -1.
		return col < COLUMNS && index < getChildCount() ? index : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = childSize > 0 ? childSize
				: (getMeasuredWidth() - gap * (COLUMNS + 1)) / COLUMNS;
		int spec = MeasureSpec.makeMeasureSpec(Math.max(size, 0), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = getSize();
		for (int i = 0; i < getChildCount(); i++) {
			if (i == dragged) {
				continue;
			}
			int left = gap + (i % COLUMNS) * (size + gap);
			int top = gap + (i / COLUMNS) * (size + gap);
			getChildAt(i).layout(left, top, left + size, top + size);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// 被拖动的格子最后画，浮在其他格子上面
		if (dragged < 0 || dragged >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return dragged;
		}
		// Shifts later children down one place: with 5 children and dragged 1, the draw order is
		// 0, 2, 3, 4, 1.
		return i >= dragged ? i + 1 : i;
	}

	@Override
	public void onClick(View v) {
		int index = indexAt(lastX, lastY);
		if (index >= 0 && onItemClickListener != null) {
			onItemClickListener.onItemClick(null, getChildAt(index), index, index);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		int index = indexAt(lastX, lastY);
		if (index < 0) {
			return false;
		}
		dragged = index;
		if (scrollView != null) {
			scrollView.requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged >= 0) {
				View child = getChildAt(dragged);
				int half = child.getWidth() / 2;
				// Centres the dragged child on the finger by laying it out directly; no
				// requestLayout is made, so the other cells stay put.
				child.layout(x - half, y - half, x + half, y + half);
				invalidate();
				return true;
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragged >= 0) {
				int from = dragged;
				int to = indexAt(x, y);
				dragged = -1;
				// A drop outside every cell, or on the original cell, only lays out again;
				// otherwise removing at from and inserting at to shifts the cells between them by
				// one.
				if (to >= 0 && to != from) {
					View child = getChildAt(from);
					removeViewAt(from);
					addView(child, to);
					if (onRearrangeListener != null) {
						onRearrangeListener.onRearrange(from, to);
					}
				}
				requestLayout();
				if (scrollView != null) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				}
				// Consumes the up event so the view's click handling does not also fire after a
				// drag.
				return true;
			}
			break;
		}
		return false;
	}
}
