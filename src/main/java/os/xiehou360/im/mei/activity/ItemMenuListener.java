/*
 * Closes the menu of one comment and then either deletes that comment or reports it.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 一条评论的菜单（举报、删除）：自己的评论只有“删除”；别人的评论第一项举报，第二项（说说主人才有）删除。
 */
class ItemMenuListener implements AdapterView.OnItemClickListener {

	private final TalkDetailActivity host;
	private final TalkItem item;

	ItemMenuListener(TalkDetailActivity host, TalkItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		host.listDialog.dismiss();
		// Any entry on the user's own comment deletes it. On another user's comment, position 1
		// deletes and position 0 goes to loadData with the comment id and its author.
		if (item.getCommentUid().equals(host.uid) || position == 1) {
			host.deleteTalk(item.getCommentId());
		} else {
			host.loadData(item.getCommentId(), item.getCommentUid());
		}
	}
}
