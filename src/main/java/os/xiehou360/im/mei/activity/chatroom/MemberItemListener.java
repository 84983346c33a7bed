/*
 * On a tap on an item in the page's memberList, sends a request carrying the user's uid, login key
 * and the item's code. It goes through sendCostOperation with request code 5520, whose answer
 * ChatRoomHandler shows as a toast.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.ChanceItem;

import org.json.JSONObject;

/**
 * 点下方的一个机会：发出这个聊吧机会（mobileChance.new，请求码 5520）
 */
public class MemberItemListener implements AdapterView.OnItemClickListener {

	private ChatRoomMainActivity activity;

	public MemberItemListener(ChatRoomMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside memberList, such as a header or a stale tap, are ignored.
		if (position < 0 || position >= activity.memberList.size()) {
			return;
		}
		ChanceItem item = (ChanceItem) activity.memberList.get(position);
		JSONObject json = new JSONObject();
		// A failed put is swallowed, and the request still goes out with the fields already added.
		try {
			json.put("uid", activity.getUid());
			json.put("loginKey", activity.getLoginKey());
			json.put("code", item.getCode());
		} catch (Exception e) {
		}
		// 5520 routes the answer to ChatRoomHandler's toast branch.
		activity.sendCostOperation(json, 0, 5520, null);
	}
}
