package os.xiehou360.im.mei.utils;

import cn.elderen.client.NotificationIQ;

import java.util.Comparator;

/**
 * Orders notifications whose type is "38" with a positive model first; when both have unread
 * messages, the higher model sorts earlier.
 */
public class MessageSort implements Comparator<NotificationIQ> {

	int type = 1;

	@Override
	public int compare(NotificationIQ lhs, NotificationIQ rhs) {
		int rt = -1;
		if (lhs.getMsgType().equals("38") && lhs.getMsgModel() > 0) {
			rt = -1;
		} else if (rhs.getMsgType().equals("38") && rhs.getMsgModel() > 0) {
			rt = 1;
		} else if ((lhs.getUnreadCount() > 0) && (rhs.getUnreadCount() > 0)) {
			// Reached only when neither side is a positive-model "38", so this compares models
			// among unread items alone.
			if (lhs.getMsgModel() > rhs.getMsgModel()) {
				rt = -1;
			} else if (lhs.getMsgModel() < rhs.getMsgModel()) {
				rt = 1;
			} else {
				rt = 0;
			}
		} else {
			rt = 0;
		}

		return rt;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
