/*
 * Builds count round dots in a centred horizontal row: moveToPosition draws the chosen dot in
 * color and the rest in the same colour at lower alpha. Tapping a dot selects it, then passes its
 * index, as the view tag, to the nested OnPageControlListener. The constructor selects dot 0.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 翻页圆点指示器：count个圆点，当前页的圆点为color，其余为半透明；
 * style为5时（夜间）其余圆点更暗。点中某个圆点时回调onPageControl(该圆点的下标)。
 */
public class PageControl extends LinearLayout {

	private int count;
	private int color;
	private int style;
	private int current;
	private OnPageControlListener onPageControlListener;

	public PageControl(Context context, int count, int color) {
		this(context, count, color, 2);
	}

	public PageControl(Context context, int count, int color, int style) {
		super(context);
		this.count = count;
		this.color = color;
		this.style = style;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int size = (int) (6 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			// The tag is the Integer index that the click handler reads back.
			dot.setTag(i);
			dot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveToPosition((Integer) v.getTag());
					if (onPageControlListener != null) {
						onPageControlListener.onPageControl(v.getTag());
					}
				}
			});
			addView(dot, params);
		}
		// With count 0 this returns early and no dot is ever drawn.
		moveToPosition(0);
	}

	private ShapeDrawable dot(int dotColor) {
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(dotColor);
		// ImageView draws nothing of a drawable without a size
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		drawable.setIntrinsicWidth(size);
		drawable.setIntrinsicHeight(size);
		return drawable;
	}

	/** 把第position个圆点设为当前 */
	public void moveToPosition(int position) {
		// Indexes outside 0..count-1 are ignored, leaving the current dot as it was.
		if (position < 0 || position >= count) {
			return;
		}
		current = position;
		// Keeps color's RGB and replaces its alpha: 0xFFFF0000 becomes 0x66FF0000, or 0x33FF0000
		// when style is 5.
		int other = (color & 0x00ffffff) | (style == 5 ? 0x33000000 : 0x66000000);
		// Child i must be dot i, so adding any other child would break this cast and index.
		for (int i = 0; i < count; i++) {
			((ImageView) getChildAt(i)).setImageDrawable(dot(i == current ? color : other));
		}
	}

	public void setOnPageControlListener(OnPageControlListener listener) {
		onPageControlListener = listener;
	}

	public interface OnPageControlListener {
		public void onPageControl(Object tag);
	}
}
