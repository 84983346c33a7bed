/*
 * Tapping a comment row makes that comment the reply target.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 点一条评论：回复它（id 为评论列表中的位置，头尾行为负）。
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

	private final TopicDetailInfoActivity host;

	ItemClickListener(TopicDetailInfoActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the adapter id rather than the position as the index into replies. Negative ids
		// from header or footer rows, and ids past the end, are ignored.
		if (id >= 0 && id < host.replies.size()) {
			host.setReplyTarget((TalkItem) host.replies.get((int) id));
		}
	}
}
