/*
 * A long-press on an answered question opens a shared menu dialog whose single entry deletes that
 * row.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.CommListviewDialog;

/** 长按一项：操作菜单（"删除"，从列表移去） */
class AnswerItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final LoveLoveAnswerFragment fragment;

	AnswerItemLongClickListener(LoveLoveAnswerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are subtracted so the index matches answerList.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		if (index < 0 || index >= fragment.answerList.size()) {
			return false;
		}
		// The dialog is created once and reused; only its listener changes per press, carrying the
		// new index.
		if (fragment.listDialog == null) {
			fragment.listDialog = new CommListviewDialog(fragment.getActivity());
		}
		fragment.listDialog.setOnItemListener(new AnswerItemListener(fragment, index));
		fragment.listDialog.show(new String[] { "删除" }, R.string.operation);
		// Returning true consumes the press, so the normal item click does not also fire.
		return true;
	}
}
