package os.xiehou360.im.mei.activity;

import com.cn.nortenex.andengine.model.UserEntity;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 从本地读好友(1)、关注(2)或两者(3)，换成联系人列表后交给 handler（消息 1）。
 */
class LoadDataThread extends Thread {
	private final SettingStealthDectionAddContactsActivity activity;
	private final int titleNum;

	LoadDataThread(SettingStealthDectionAddContactsActivity activity, int titleNum) {
		this.activity = activity;
		this.titleNum = titleNum;
	}

	private static List toContacts(List<UserInfo> users) {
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
		if (titleNum != 2) {
			activity.friends = toContacts(activity.contactStore.getfriendList());
		}
		if (titleNum != 1) {
			activity.follows = toContacts(activity.contactStore.getConcernList());
		}
		activity.handler.sendEmptyMessage(1);
	}
}
