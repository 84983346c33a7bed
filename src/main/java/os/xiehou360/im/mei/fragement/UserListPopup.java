/*
 * On each touch-down on the broadcast list, collapses the square's bottom panel and arc menu.
 * Returning false lets the list still scroll and take clicks.
 */
package os.xiehou360.im.mei.fragement;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸广播列表时收起底部栏的面板和弧形菜单；触摸照常交给列表
 */
class UserListPopup implements View.OnTouchListener {
	private final SquareFragment fragment;

	UserListPopup(SquareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fragment.hideBottomPanel();
			fragment.closeArcMenu();
		}
		return false;
	}
}
