/*
 * Popup that lists the room's users by uid under a cost line. A tap sends the gift set by
 * setGiftData to that user, one at a time, through the listener. setLocation moves it, and
 * updateCost rewrites the cost line.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.UserProfile;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 选收礼人的框：列出聊吧里的人，选中一人即把礼物送给他（onGiftSend，1 个）
 */
public class UserListPopup extends PopupWindow {

	private ChatRoomPopupListener listener;
	/**
	 * Tap positions index this list, so its order must match the labels built in the constructor.
	 */
	private List users;
	private GiftInfo gift;
	private TextView costText;

	public UserListPopup(ChatRoomMainActivity activity, List users) {
		super(activity);
		this.users = users;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		costText = new TextView(activity);
		layout.addView(costText);
		// Labels are the uids, built once here.
		List<String> names = new ArrayList<String>();
		for (Object o : users) {
			names.add(((UserProfile) o).getUid());
		}
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Nothing is sent until both a listener is set and setGiftData has parsed a gift.
				if (listener != null && gift != null) {
					// Each tap sends exactly one of the gift; to send more, the user taps again.
					listener.onGiftSend(((UserProfile) UserListPopup.this.users.get(position)).getUid(), gift, 1);
				}
			}
		});
		layout.addView(listView);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setLocation(int x, int y) {
		// Passing -1 for width and height keeps the popup's current size and moves it only.
		update(x, y, -1, -1);
	}

	/** 要送的礼物（JSON） */
	public void setGiftData(String giftJson) {
		// A parse error clears the gift, so later taps send nothing.
		try {
			gift = new Gson().fromJson(giftJson, GiftInfo.class);
		} catch (Exception e) {
			gift = null;
		}
	}

	public void setListener(ChatRoomPopupListener listener) {
		this.listener = listener;
	}

	public void updateCost(int cost) {
		// The cost is shown as a bare number with no unit.
		costText.setText(String.valueOf(cost));
	}
}
