package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view whose content is a vertical list of children (addChild); fresh() asks the
 * refresh listener for new content, onRefreshComplete() ends it.
 */
public class MyScrollView extends ScrollView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private LinearLayout content;
	private OnRefreshListener refreshListener;
	private boolean refreshing;

	public MyScrollView(Context context) {
		this(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds to the single vertical LinearLayout inside (the layout's, or one made here). */
	public void addChild(View child, int index) {
		if (content == null) {
			if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
				content = (LinearLayout) getChildAt(0);
			} else {
				content = new LinearLayout(getContext());
				content.setOrientation(LinearLayout.VERTICAL);
				addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		content.addView(child, Math.min(index, content.getChildCount()));
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void fresh() {
		if (refreshing)
			return;
		refreshing = true;
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	public void onRefreshComplete() {
		refreshing = false;
	}
}
