package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.TalkItem;

/**
 * A tap on a 炼爱说 message: handled for that row by ConversationClickListener. In 说说详情 a tap on a
 * comment replies to it.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private final MessageTalkActivity activity;
	private final TalkDetailActivity talkHost;

	ItemClickListener(MessageTalkActivity activity) {
		this.activity = activity;
		this.talkHost = null;
	}

	ItemClickListener(TalkDetailActivity talkHost) {
		this.activity = null;
		this.talkHost = talkHost;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (talkHost != null) {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof TalkItem) {
				talkHost.setReplyTarget((TalkItem) item);
			}
			return;
		}
		new ConversationClickListener(activity, position).onItemClick(parent, view, position, id);
	}
}
