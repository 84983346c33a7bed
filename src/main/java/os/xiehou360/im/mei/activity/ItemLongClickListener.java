package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import cn.elderen.client.NotificationIQ;
import com.cn.nortenex.andengine.model.TalkItem;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageManager;

/**
 * A long press on a stored notice of the older message screens deletes it from the list and the store;
 * on a comment in 说说详情 it opens that comment's menu (举报/删除).
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final Activity activity;

	ItemLongClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof TalkItem && activity instanceof TalkDetailActivity) {
			((TalkDetailActivity) activity).showItemMenu((TalkItem) item);
			return true;
		}
		if (!(item instanceof NotificationIQ)) {
			return false;
		}
		new MessageManager(XiehouApplication.getInstance().getDatabase(), activity).delete((NotificationIQ) item);
		if (activity instanceof MessageTalkActivity) {
			new LoadMessagesTask((MessageTalkActivity) activity, false, false).execute();
		}
		return true;
	}
}
