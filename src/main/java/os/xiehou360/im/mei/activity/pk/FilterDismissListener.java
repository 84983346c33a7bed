/*
 * Listener for when the time-range popup is dismissed. It resets the left drawable of the gender
 * tab that opened the popup to the down arrow.
 */
package os.xiehou360.im.mei.activity.pk;

import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 时间段弹窗收起时，把打开它的性别标签的箭头换回朝下。
 */
public class FilterDismissListener implements PopupWindow.OnDismissListener {
	private Fragment fragment;
	private TextView tab;

	public FilterDismissListener(Fragment fragment, TextView tab) {
		this.fragment = fragment;
		this.tab = tab;
	}

	@Override
	public void onDismiss() {
		// The popup can be dismissed after the fragment has been detached; in that case the tab is
		// left alone.
		if (fragment.getActivity() != null) {
			tab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rank_down, 0, 0, 0);
		}
	}
}
