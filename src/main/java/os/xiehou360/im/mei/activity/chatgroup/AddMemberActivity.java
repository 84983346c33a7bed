/*
 * Runs a three-step flow: onCreate reads the extras and asks for the friend list, showFriends
 * fills a multi-choice list, and submit sends the checked uids as a create or add request. Every
 * reply arrives through despatch or handleErrorInfo and is posted to handler. That means handle
 * runs on the thread that created the handler in onCreate. The request codes double as
 * Message.what values, which is how handle tells the replies apart.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChatGroupInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * Picks friends for a chat group. Started with "create" true (a new group, at most "limit" members besides
 * oneself: from the message tab and the group list) or false (adds to group "groupId", which has "count" of
 * "limit" members, "list" being those already in it: from the group settings and member screens).
 * A new group opens in ChatGroupMainActivity; added members are announced with the broadcast
 * "com.xiehou.chatgroup.setting.success" (type 1) that the group screens listen to.
 */
public class AddMemberActivity extends BaseActivity implements HttpMsg {
	private static final String GROUP_HANDLER_URL = "http://api.groupchat.example/call.do?cmd=mobileGroup.handler";
	/**
	 * These request codes come back as msg.what in handle. The error code 100000 matches none of
	 * them, so it falls to the toast.
	 */
	private static final int REQUEST_FRIENDS = 1;
	private static final int REQUEST_CREATE = 6002;
	private static final int REQUEST_ADD = 6011;

	private boolean create;
	private int limit;
	private int count;
	private String groupId;
	/**
	 * Stays empty when no "list" extra is given, so no friend is filtered out.
	 */
	private List<UserInfo> members = new ArrayList<UserInfo>();
	/**
	 * Kept index-aligned with the adapter rows, because submit maps checked row positions straight
	 * onto this list.
	 */
	private List<UserInfo> friends = new ArrayList<UserInfo>();
	/**
	 * Filled in submit and read again when the add reply arrives, so it must not change between
	 * the two.
	 */
	private List<UserInfo> chosen = new ArrayList<UserInfo>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private Handler handler;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		create = getIntent().getBooleanExtra("create", false);
		limit = getIntent().getIntExtra("limit", 0);
		count = getIntent().getIntExtra("count", 0);
		groupId = getIntent().getStringExtra("groupId");
		if (getIntent().getSerializableExtra("list") != null) {
			members = (List<UserInfo>) getIntent().getSerializableExtra("list");
		}
		setContentView(R.layout.activity_add_member);
		titleText.setText(create ? "发起群聊" : "添加成员");
		rightButton.setText(R.string.sure);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == leftButton) {
					finish();
				} else {
					submit();
				}
			}
		};
		leftButton.setOnClickListener(click);
		rightButton.setOnClickListener(click);
		listView = (ListView) findViewById(R.id.listview);
		// Multi-choice mode makes getCheckedItemPositions in submit report the ticked rows.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
		listView.setAdapter(adapter);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handle(msg);
			}
		};
		new ContactsRequest(this, this, REQUEST_FRIENDS).requestContastInfo(getMyUid(), 1);
	}

	/** Friends who are not yet members. */
	private void showFriends(List<UserInfo> list) {
		friends.clear();
		adapter.clear();
		for (UserInfo info : list) {
			boolean member = false;
			for (UserInfo m : members) {
				// Members with a null uid never match, so they cannot hide a friend.
				if (m.getUid() != null && m.getUid().equals(info.getUid())) {
					member = true;
				}
			}
			// Each kept friend is added to both lists in the same step, which preserves the index
			// alignment.
			if (!member) {
				friends.add(info);
				adapter.add(info.getName());
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void submit() {
		chosen.clear();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		JSONArray uids = new JSONArray();
		for (int i = 0; i < friends.size(); i++) {
			// Rows that were never touched read as false, so only ticked friends are collected.
			if (checked.get(i)) {
				chosen.add(friends.get(i));
				uids.put(friends.get(i).getUid());
			}
		}
		if (chosen.isEmpty()) {
			XiehouApplication.getInstance().showToast("请选择好友");
			return;
		}
		// A new group offers the whole limit. An existing group offers limit minus count: limit 40
		// with count 38 leaves 2, so picking 3 shows "最多还能选择2人". A negative room is shown as 0.
		int room = create ? limit : limit - count;
		if (chosen.size() > room) {
			XiehouApplication.getInstance().showToast("最多还能选择" + Math.max(room, 0) + "人");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("uids", uids);
		if (create) {
			// Type 3 creates a group and type 4 adds to groupId. Both send the picked uids as a
			// JSON array.
			map.put("type", 3);
			new ChatGroupOperation(this, this, GROUP_HANDLER_URL, REQUEST_CREATE).requestActions(map, 0, null);
		} else {
			map.put("type", 4);
			map.put("groupId", groupId);
			new ChatGroupOperation(this, this, GROUP_HANDLER_URL, REQUEST_ADD).requestActions(map, 0, null);
		}
	}

	@SuppressWarnings("unchecked")
	private void handle(Message msg) {
		switch (msg.what) {
		case REQUEST_FRIENDS:
			if (msg.obj instanceof List) {
				showFriends((List<UserInfo>) msg.obj);
			}
			break;
		case REQUEST_CREATE:
			// Announces the group count change before opening the new group. msg.obj must be the
			// ChatGroupInfo from the reply.
			sendBroadcast(new Intent("com.xiehou.chatgroup.count_change"));
			Intent it = new Intent(this, ChatGroupMainActivity.class);
			it.putExtra("chatGroupInfo", (ChatGroupInfo) msg.obj);
			startActivity(it);
			finish();
			break;
		case REQUEST_ADD:
			Intent intent = new Intent("com.xiehou.chatgroup.setting.success");
			intent.putExtra("type", 1);
			intent.putExtra("groupId", groupId);
			// value is the number added. userInfos carries the picked users as a Serializable
			// ArrayList.
			intent.putExtra("value", chosen.size());
			intent.putExtra("userInfos", (Serializable) new ArrayList<UserInfo>(chosen));
			sendBroadcast(intent);
			finish();
			break;
		default:
			// Handles errors posted by handleErrorInfo and any unexpected code by toasting msg.obj
			// as text.
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			break;
		}
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, int type, int arg1, int arg2) {
		// Only type and obj reach handle. The other arguments are dropped.
		handler.sendMessage(handler.obtainMessage(type, obj));
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		// code and type are ignored, so every error shows the same toast.
		handler.sendMessage(handler.obtainMessage(100000, err));
	}
}
