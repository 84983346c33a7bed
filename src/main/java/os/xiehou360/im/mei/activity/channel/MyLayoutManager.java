/*
 * Lets a vertical RecyclerView wrap its content by measuring every adapter item, not just the
 * visible ones, and summing their heights. Each item view is taken from the recycler, measured
 * against the parent width with unlimited height, and handed back. Empty or horizontal lists use
 * LinearLayoutManager's own measuring.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 弹窗里的 RecyclerView 高度随内容（WRAP_CONTENT）：量出各项高度之和
 */
public class MyLayoutManager extends LinearLayoutManager {

	public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int count = state.getItemCount();
		if (count == 0 || getOrientation() != VERTICAL) {
			super.onMeasure(recycler, state, widthSpec, heightSpec);
			return;
		}
		int width = View.MeasureSpec.getSize(widthSpec);
		int height = 0;
		for (int i = 0; i < count; i++) {
			View view = recycler.getViewForPosition(i);
			RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
			int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
			// The UNSPECIFIED height spec lets each child report its natural height.
			int childHeightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					getPaddingTop() + getPaddingBottom(), p.height);
			view.measure(childWidthSpec, childHeightSpec);
			height += view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
			// Returning each view to the recycler lets the real layout pass reuse it.
			recycler.recycleView(view);
		}
		height += getPaddingTop() + getPaddingBottom();
		// For AT_MOST or EXACTLY specs the total is capped. For example, three 48px items with 4px
		// margins plus 16px padding make 184, and a 150 limit cuts that to 150.
		if (View.MeasureSpec.getMode(heightSpec) != View.MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, View.MeasureSpec.getSize(heightSpec));
		}
		setMeasuredDimension(width, height);
	}
}
