package os.xiehou360.im.mei.fragement;

import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * The contacts screen's answers on the main thread: 52101 a request's result (arg1 its type: 0 the counts,
 * 1 friends, 2 concerns, 3 fans; arg2 the page), 52102 a failure, SORTED a list sorted in the background.
 * A first page replaces the tab's list, later pages are merged in; lists are kept in the contacts store.
 */
class ContactsHandler extends Handler {
	static final int SUCCESS = 52101;
	static final int FAILURE = 52102;
	static final int SORTED = 52103;
	private final ContactsFragment fragment;

	ContactsHandler(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (fragment.getActivity() == null) {
			return;
		}
		switch (msg.what) {
		case SUCCESS:
			fragment.loading = false;
			fragment.listView.onRefreshComplete();
			if (msg.arg1 == 0) {
				fragment.unreadCounts[0] = toInt(msg.obj);
				fragment.unreadCounts[1] = toInt(msg.getData().getSerializable("info"));
				fragment.unreadCounts[2] = toInt(msg.getData().getSerializable("other_msg"));
				fragment.updateTabTitle();
				break;
			}
			int tab = msg.arg1 - 1;
			if (tab < 0 || tab > 2) {
				break;
			}
			final List<UserInfo> page = msg.obj instanceof List ? (List<UserInfo>) msg.obj : new ArrayList<UserInfo>();
			List target = list(tab);
			if (msg.arg2 <= 1) {
				target.clear();
			}
			fragment.mergeContacts(page, target);
			if (target.size() > 1) {
				Collections.sort(target);
			}
			fragment.unreadCounts[tab] = Math.max(fragment.unreadCounts[tab], target.size());
			new Thread() {
				@Override
				public void run() {
					fragment.contactStore.insertFriendList(page);
				}
			}.start();
			show(tab);
			break;
		case FAILURE:
			fragment.loading = false;
			fragment.listView.onRefreshComplete();
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			show(fragment.tabIndex);
			break;
		case SORTED:
			List sorted = msg.arg1 == 0 ? fragment.allContactsSorted : msg.arg1 == 1 ? fragment.concernsSorted
					: fragment.fansSorted;
			sorted.clear();
			sorted.addAll((List) msg.obj);
			break;
		default:
			break;
		}
	}

	/** Shows the tab's list (or the empty page) when it is the current tab. */
	void show(int tab) {
		if (tab != fragment.tabIndex) {
			return;
		}
		fragment.contactsAdapter.setData(list(tab));
		fragment.contactsAdapter.notifyDataSetChanged();
		fragment.updateTabTitle();
		if (list(tab).size() == 0) {
			fragment.showEmptyView();
		} else {
			fragment.showListView();
		}
	}

	List list(int tab) {
		return tab == ContactsFragment.TAB_FRIEND ? fragment.allContacts
				: tab == ContactsFragment.TAB_CONCERN ? fragment.concernList : fragment.fansList;
	}

	private static int toInt(Object o) {
		return o instanceof Integer ? (Integer) o : 0;
	}
}
