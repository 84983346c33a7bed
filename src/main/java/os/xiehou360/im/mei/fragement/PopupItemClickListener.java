/*
 * Maps a row of the type menu to a mode. It empties the shown broadcasts, switches the fragment to
 * that mode and requests that mode's list for the signed-in user's Uid.
 */
package os.xiehou360.im.mei.fragement;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.db.SharedPreEditor;

/**
 * 广播类型菜单（popTypes）：各行对应模式 1、4、3、2；换模式后重新请求该模式的列表
 */
class PopupItemClickListener implements AdapterView.OnItemClickListener {
	private static final int[] MODES = { 1, 4, 3, 2 };
	private final SquareFragment fragment;

	PopupItemClickListener(SquareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.popupMenu.dismiss();
		// A row outside the table only closes the menu and changes nothing else.
		if (position < 0 || position >= MODES.length) {
			return;
		}
		// For example, row 1 gives mode 4 and row 3 gives mode 2.
		int mode = MODES[position];
		fragment.broadcastList.clear();
		SquareFragment.switchMode(fragment, mode);
		SquareFragment.loadBroadcasts(fragment, mode, SharedPreEditor.getUserInfo(fragment.getActivity(), "Uid"));
	}
}
