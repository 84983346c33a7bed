/*
 * Runs the contact requests off the main thread and receives their answers as the HttpMsg
 * callback. titleNum chooses the requests: 1 sends only the friends request, 2 sends only the
 * follows request, and 3 sends both. Each answer in despatch replaces the activity's friends or
 * follows list with UserEntity objects that carry only uid and nickname. It then sends message 1
 * to the activity's handler, so with both requests the handler hears twice. Errors go to
 * activity.onFailure unchanged.
 */
package os.xiehou360.im.mei.activity;

import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserEntity;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 向服务器要好友(1)、关注(2)或两者(3)（与通讯录页、发起群聊同一来源），每到一份换成联系人列表后交给 handler（消息 1）。
 */
class LoadDataThread extends Thread implements HttpMsg {
	private final SettingStealthDectionAddContactsActivity activity;
	private final int titleNum;

	LoadDataThread(SettingStealthDectionAddContactsActivity activity, int titleNum) {
		this.activity = activity;
		this.titleNum = titleNum;
	}

	/**
	 * A null input gives an empty list, never null.
	 */
	static List toContacts(List<UserInfo> users) {
		List list = new ArrayList();
		if (users != null) {
			for (UserInfo u : users) {
				UserEntity e = new UserEntity();
				e.setUid(u.getUid());
				e.setNickname(u.getName());
				list.add(e);
			}
		}
		return list;
	}

	@Override
	public void run() {
		// Any value other than 2 sends the type 1 request and any value other than 1 sends the
		// type 2 request, so 3 (or 0) sends both.
		if (titleNum != 2) {
			new ContactsRequest(activity, this, 1).requestContastInfo(activity.getMyUid(), 1);
		}
		if (titleNum != 1) {
			new ContactsRequest(activity, this, 2).requestContastInfo(activity.getMyUid(), 1);
		}
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, int type, int arg1, int arg2) {
		// The answer's type picks the list: 1 replaces friends, and any other type replaces
		// follows.
		if (type == 1) {
			activity.friends = toContacts((List<UserInfo>) obj);
		} else {
			activity.follows = toContacts((List<UserInfo>) obj);
		}
		activity.handler.sendEmptyMessage(1);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		activity.onFailure(err, code, type);
	}
}
