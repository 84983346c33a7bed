/*
 * A long-press on a comment opens the detail activity's menu for that comment.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/** 长按一条评论：它的操作菜单（删除或举报） */
class CommentLongClickListener implements AdapterView.OnItemLongClickListener {
	private final LoveLoveDetailInfoNewModeActivity activity;

	CommentLongClickListener(LoveLoveDetailInfoNewModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows come before the comments, so with one header, position 1 is comment 0. A
		// press on the header returns false, leaving the press unconsumed.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		if (index < 0 || index >= activity.comments.size()) {
			return false;
		}
		LoveLoveDetailInfoNewModeActivity.showCommentMenu(activity, activity.comments.get(index));
		return true;
	}
}
