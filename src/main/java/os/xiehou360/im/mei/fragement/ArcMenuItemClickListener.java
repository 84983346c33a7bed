/*
 * Turns a pick on the arc menu into the bottom bar's panel state, working directly on the square
 * fragment's fields.
 */
package os.xiehou360.im.mei.fragement;

import android.view.View;

import os.xiehou360.im.mei.widget.ArcMenu;

/**
 * 广场标签页的弧形菜单：点中一项时收起菜单，按项目打开底部栏的对应面板（0 文字，1 表情，2 更多）
 */
class ArcMenuItemClickListener implements ArcMenu.OnMenuItemClickListener {
	private final SquareFragment fragment;

	ArcMenuItemClickListener(SquareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view, int pos) {
		fragment.closeArcMenu();
		fragment.bottomView.facePanel.setVisibility(pos == 1 ? View.VISIBLE : View.GONE);
		fragment.bottomView.morePanel.setVisibility(pos == 2 ? View.VISIBLE : View.GONE);
		// The input panel is shown for every position, so position 0, or any position other than 1
		// and 2, leaves only it open while the face and more panels are hidden.
		fragment.bottomView.inputPanel.setVisibility(View.VISIBLE);
	}
}
