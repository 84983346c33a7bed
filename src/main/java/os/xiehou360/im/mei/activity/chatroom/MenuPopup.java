/*
 * Drop-down menu for the chat room page: a list of the page's menuItems whose taps go straight to
 * the page's itemClickListener.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 聊吧右上角的更多菜单：换一个聊吧、退出该聊吧（选中交给页面的 itemClickListener）
 */
public class MenuPopup extends PopupWindow {

	private ChatRoomPopupListener listener;

	public MenuPopup(ChatRoomMainActivity activity) {
		super(activity);
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, activity.menuItems));
		// Item order in menuItems decides what each position means to that listener.
		listView.setOnItemClickListener(activity.itemClickListener);
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Focusable and touchable outside, so a tap outside closes the menu.
		setOutsideTouchable(true);
	}

	public void setListener(ChatRoomPopupListener listener) {
		this.listener = listener;
	}
}
