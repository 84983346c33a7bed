/*
 * Holds the third step's views: the new topic's number and the invite button. Call bind after the
 * content view is set.
 */
package os.xiehou360.im.mei.activity.topic;

import android.app.Activity;
import android.widget.TextView;

/**
 * 创建话题第三步：新话题的号码与“邀请好友”按钮。
 */
class InvitePanel {

	private final Activity activity;
	TextView numberText;
	TextView inviteText;

	InvitePanel(Activity activity) {
		this.activity = activity;
	}

	void bind(int numberId, int inviteId) {
		numberText = (TextView) activity.findViewById(numberId);
		inviteText = (TextView) activity.findViewById(inviteId);
	}
}
