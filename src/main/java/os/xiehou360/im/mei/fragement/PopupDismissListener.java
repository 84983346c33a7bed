/*
 * Clears the type menu's open flag and turns the title arrow back whenever the popup is dismissed.
 */
package os.xiehou360.im.mei.fragement;

import android.widget.PopupWindow;

/**
 * 类型菜单关闭时，标题的箭头改回向下
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
	private final SquareFragment fragment;

	PopupDismissListener(SquareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss() {
		fragment.operationOpen = false;
		SquareFragment.setArrowIcon(fragment, false);
	}
}
