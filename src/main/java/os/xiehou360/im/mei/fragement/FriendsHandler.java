package os.xiehou360.im.mei.fragement;

import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * The friends screen's answers on the main thread: 52101 a request's result (arg1 its type: 0 the counts,
 * 1 the friends; arg2 the page), 52102 a failure, STORED the stored friends (arg1 the page to ask the
 * server for next), SORTED the list to show. Friends from the server are kept in the contacts store.
 */
class FriendsHandler extends Handler {
	static final int SUCCESS = 52101;
	static final int FAILURE = 52102;
	static final int STORED = 52103;
	static final int SORTED = 52104;
	private final FriendFragement fragment;

	FriendsHandler(FriendFragement fragment) {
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
			if (msg.arg1 == 0) {
				fragment.concernsCount = toInt(msg.getData().getSerializable("info"));
				fragment.fansCount = toInt(msg.getData().getSerializable("other_msg"));
				fragment.updateCounts();
				break;
			}
			fragment.requesting = false;
			fragment.listView.onRefreshComplete();
			final List<UserInfo> page = msg.obj instanceof List ? (List<UserInfo>) msg.obj : new ArrayList<UserInfo>();
			List merged = new ArrayList();
			if (msg.arg2 > 1) {
				merged.addAll(fragment.friendList);
			}
			merged.addAll(page);
			new Thread() {
				@Override
				public void run() {
					fragment.contactStore.insertFriendList(page);
				}
			}.start();
			new LoadFriendsThread(fragment, merged).start();
			break;
		case FAILURE:
			fragment.requesting = false;
			fragment.listView.onRefreshComplete();
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			fragment.updateEmptyState();
			break;
		case STORED:
			if (msg.obj instanceof List && ((List) msg.obj).size() > 0) {
				new LoadFriendsThread(fragment, (List) msg.obj).start();
			}
			fragment.requestFans(msg.arg1);
			break;
		case SORTED:
			fragment.friendList.clear();
			fragment.friendList.addAll((List) msg.obj);
			fragment.friendAdapter.setData(fragment.friendList);
			fragment.friendAdapter.notifyDataSetChanged();
			fragment.updateEmptyState();
			break;
		default:
			break;
		}
	}

	private static int toInt(Object o) {
		return o instanceof Integer ? (Integer) o : 0;
	}
}
