/*
 * Handles the one-entry menu built by AnswerItemLongClickListener. The chosen row is removed from
 * the local list only; no request is sent here.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;
import android.widget.AdapterView;

/** 操作菜单选了"删除"：把第 index 项从列表移去 */
class AnswerItemListener implements AdapterView.OnItemClickListener {
	private final LoveLoveAnswerFragment fragment;
	private final int index;

	AnswerItemListener(LoveLoveAnswerFragment fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.listDialog.dismiss();
		// index was fixed at long-press time, and the size check skips it if the list has since
		// shrunk, e.g. after a refresh.
		if (position == 0 && index < fragment.answerList.size()) {
			fragment.answerList.remove(index);
			fragment.answerListAdapter.notifyDataSetChanged();
		}
	}
}
