/*
 * Builds a focusable popup that lists ranking period options as text rows in a vertical layout,
 * with the selected row in red. Call setSelectedIndex before setItems, because colours are set
 * only when the rows are built. A tap reports the row's tag plus one to the RankSelectListener;
 * onClick itself does not dismiss the popup.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 排行榜的时间段筛选弹窗：一列选项，当前选中的标红，点一项回调 onRankSelected(序号 + 1)。
 */
public class RankFilterPopup extends PopupWindow implements View.OnClickListener {
	private Activity activity;
	private RankSelectListener listener;
	private LinearLayout layout;
	private int selectedIndex;

	public RankFilterPopup(Activity activity, RankSelectListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set, even a transparent one, so that touches outside the popup
		// are handled.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void setItems(String[] items) {
		layout.removeAllViews();
		// Padding is 10dp in pixels, for example 20 px on a density 2.0 screen, and is doubled
		// left and right.
		int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
		for (int i = 0; i < items.length; i++) {
			TextView tv = new TextView(activity);
			tv.setText(items[i]);
			tv.setTag(i);
			tv.setPadding(pad * 2, pad, pad * 2, pad);
			tv.setTextColor(Color.parseColor(i == selectedIndex ? "#fe3030" : "#666666"));
			tv.setOnClickListener(this);
			layout.addView(tv);
		}
	}

	@Override
	public void onClick(View v) {
		// setItems stored tag i on each row, so the first row reports 1.
		listener.onRankSelected((Integer) v.getTag() + 1);
	}
}
