/*
 * Long-pressing a comment opens its reply menu, indexed by adapter id.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 长按一条评论：弹出它的操作（举报、删除）。
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final TopicDetailInfoActivity host;

	ItemLongClickListener(TopicDetailInfoActivity host) {
		this.host = host;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (id >= 0 && id < host.replies.size()) {
			host.showReplyMenu((TalkItem) host.replies.get((int) id));
			// Consumes the press only for a real comment. Header, footer or out-of-range rows
			// return false and fall through.
			return true;
		}
		return false;
	}
}
