/*
 * A vertical picker drawn directly on a canvas: the adapter supplies item texts, currentItem is
 * the middle row and scrollOffset shifts every row during a drag. A drag moves currentItem one
 * item per item height and notifies listeners through setCurrentItem, and release resets the
 * offset so the wheel rests on currentItem. In cyclic mode indexes wrap around the item count;
 * otherwise they stop at the ends.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import os.xiehou360.im.mei.adapter.WheelAdapter;

/**
 * 滚轮选择器：竖直拖动在适配器的各项之间滚动，松手停在最近的一项；
 * 非循环时停在第一项与最后一项之间，循环时首尾相接。当前项改变时回调OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 文字大小（像素） */
	public int TEXT_SIZE = 24;

	/**
	 * Rows shown at once; the measured height is this many item heights, 5 times 48 px at the
	 * default text size.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private float lastTouchY;
	/**
	 * Drag offset in pixels from the centred position, kept within about half an item by the step
	 * loops in onTouchEvent.
	 */
	private int scrollOffset;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A current item past the new end is clamped to the last item, with no listener call; an
		// empty adapter leaves it unchanged.
		if (adapter != null && adapter.getItemsCount() > 0 && currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设定当前项；超出范围时循环的取模，不循环的不变 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Negatives wrap too: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = ((index % count) + count) % count;
		}
		// Listeners hear only real changes, with the old and the new index; the redraw happens
		// either way.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		itemPaint.setTextSize(TEXT_SIZE);
		// Width fits the longest item at 1.5 times the width of a 0 per character (at least 2
		// characters), plus the label and the padding.
		int width = (int) (Math.max(maxLength, 2) * itemPaint.measureText("0") * 1.5f
				+ (label != null ? itemPaint.measureText(label) : 0)) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		int count = adapter.getItemsCount();
		itemPaint.setTextSize(TEXT_SIZE);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		// Draws one row beyond the five visible ones on each side (i from -3 to 3), so rows
		// sliding in during a drag already appear.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			// Only the middle row at rest gets the dark colour; during a drag every row is grey.
			itemPaint.setColor(i == 0 && scrollOffset == 0 ? 0xff333333 : 0xff999999);
			// Adding a third of the text size lowers the baseline so the text sits roughly centred
			// on y.
			canvas.drawText(text, getWidth() / 2f, y + TEXT_SIZE / 3f, itemPaint);
		}
		linePaint.setColor(0xffcccccc);
		// The two lines bracket the middle row, half an item above and half an item below the
		// centre.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (label != null) {
			itemPaint.setColor(0xff333333);
			itemPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(label, getWidth() - getPaddingRight(), centerY + TEXT_SIZE / 3f, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel still consumes every touch, so nothing under it receives them.
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += (int) (event.getY() - lastTouchY);
			lastTouchY = event.getY();
			// 每拖过一项，当前项前进或后退一项
			while (scrollOffset >= itemHeight / 2 && canMove(-1)) {
				// With 48 px items, an offset of 30 passes the 24 px threshold, so the item moves
				// back by one and the offset becomes -18, keeping the text under the finger.
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset <= -itemHeight / 2 && canMove(1)) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At a non-cyclic end the offset cannot pull past the first or last item, so it is
			// held at zero in that direction.
			if (!canMove(-1) && scrollOffset > 0 || !canMove(1) && scrollOffset < 0) {
				scrollOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// There is no settle animation: the offset jumps to zero and the wheel redraws on
			// currentItem.
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Needs a non-null adapter; onTouchEvent checks for one before any call.
	 */
	private boolean canMove(int step) {
		int next = currentItem + step;
		return cyclic || (next >= 0 && next < adapter.getItemsCount());
	}

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}
}
