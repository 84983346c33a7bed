package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a 炼爱说 message: handled for that row by ConversationClickListener. */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private final MessageTalkActivity activity;

	ItemClickListener(MessageTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new ConversationClickListener(activity, position).onItemClick(parent, view, position, id);
	}
}
