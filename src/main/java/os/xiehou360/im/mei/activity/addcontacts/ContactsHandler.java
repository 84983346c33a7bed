/*
 * Handles AddContactsByMaillist's messages on the main thread and ignores them all once the
 * activity is finishing. Most codes call finishLoad first to clear loading, refresh the empty
 * state and end the pull-to-refresh; 52101 only redraws the list.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 通讯录页的消息：1111/1102 读通讯录失败，52108 匹配到的用户，52107 好友，52101 关注结果，52102 请求失败
 */
class ContactsHandler extends Handler {
	private AddContactsByMaillist activity;

	ContactsHandler(AddContactsByMaillist activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 1111:
		case 1102:
			finishLoad();
			activity.showEmptyState();
			if (msg.what == 1102) {
				activity.showPermissionDialog();
			}
			break;
		case 52108:
			finishLoad();
			// 通讯录里的人，号码是恋恋用户的标为已添加
			List users = (List) msg.getData().getSerializable("info");
			List friends = new ArrayList();
			// Each phone contact is compared with every matched user by phone, and every contact
			// is kept, matched or not.
			for (int i = 0; i < activity.phoneContacts.size(); i++) {
				ContactInfo contact = (ContactInfo) activity.phoneContacts.get(i);
				// A null users list leaves every contact unmarked but still listed.
				for (int j = 0; users != null && j < users.size(); j++) {
					ContactInfo user = (ContactInfo) users.get(j);
					// If several users share a number, later matches overwrite earlier ones, so
					// the last one wins.
					if (contact.phone.equals(user.phone)) {
						contact.added = true;
						contact.setUid(user.getUid());
						contact.accountName = user.name;
						contact.head = user.head;
						contact.relation = user.relation;
					}
				}
				friends.add(contact);
			}
			// The merged list is stored, saved, then shown; hasFriends is true whenever the phone
			// has any contacts, matched or not.
			activity.friences = friends;
			activity.hasFriends = friends.size() > 0;
			activity.saveContactList();
			activity.showContacts();
			break;
		case 52107:
			finishLoad();
			activity.reloadContacts();
			break;
		case 52101:
			activity.contactAdapter.notifyDataSetChanged();
			break;
		case 52102:
			finishLoad();
			XiehouApplication.getInstance().showToast(msg.getData().getString("error_msg"));
			break;
		}
	}

	/**
	 * Shared reset for every code that ends a load, so the loading flag, empty state and refresh
	 * header stay in step.
	 */
	private void finishLoad() {
		activity.loading = false;
		activity.refreshEmptyState();
		activity.contactList.refreshComplete();
	}
}
