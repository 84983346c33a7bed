/*
 * Acts on a captured comment by matching the text of the tapped menu entry, so the menu must offer
 * exactly the strings 删除 and 举报.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.LoveComment;

/** 一条评论的操作菜单："删除"（题主或评论人）或"举报" */
class ReplyMenuListener implements AdapterView.OnItemClickListener {
	private final LoveLoveDetailInfoNewModeActivity activity;
	private final LoveComment info;

	ReplyMenuListener(LoveLoveDetailInfoNewModeActivity activity, LoveComment info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.operationDialog.dismiss();
		String item = String.valueOf(parent.getItemAtPosition(position));
		if ("删除".equals(item)) {
			// deleteCommentId is recorded before the delete request is sent.
			activity.deleteCommentId = info.getId();
			LoveLoveDetailInfoNewModeActivity.deleteComment(activity, info.getId());
		} else if ("举报".equals(item)) {
			// The report passes the comment's id and its author's uid, with type "2".
			LoveLoveDetailInfoNewModeActivity.reportGuess(activity, info.getId(), info.getUid(), "2");
		}
	}
}
