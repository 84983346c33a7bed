/*
 * Handles a pick from the type menu of NearSquaresActivity: the row becomes tabType. Type 1
 * reloads nearby broadcasts. Any other type clears the unread badge and filters the already loaded
 * messages, in place, down to those whose mentions include the current user.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.BroadcastEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选类型：附近广播（1）重新加载；我的广播（2）只留提到我的广播，未读清零
 */
class PopTypeItemClickListener implements AdapterView.OnItemClickListener {
	private NearSquaresActivity activity;

	PopTypeItemClickListener(NearSquaresActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.popupMenu.hide();
		// Row 0 gives type 1 and row 1 gives type 2.
		activity.tabType = position + 1;
		activity.updateTipText();
		if (activity.tabType == 1) {
			activity.requestNearbyData();
			return;
		}
		activity.popupMenu.clearUnreadCount();
		activity.unreadCountView.setVisibility(View.GONE);
		List mine = new ArrayList();
		for (int i = 0; i < activity.messages.size(); i++) {
			BroadcastEntity message = (BroadcastEntity) activity.messages.get(i);
			if (message.getMentions() != null && activity.isMentionedIn(message.getMentions())) {
				mine.add(message);
			}
		}
		activity.messages.clear();
		activity.messages.addAll(mine);
		activity.refreshList();
	}
}
