/*
 * A drop-down popup listing the given type names in a plain list; the caller supplies the
 * item-click and dismiss handling. It also holds an unread counter that callers raise, read and
 * reset, and nothing here displays it.
 */
package os.xiehou360.im.mei.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 标题下弹出的类型菜单（如"附近广播/我的广播"），并记着未读的条数
 */
public class TypePopupWindow extends PopupWindow {
	private ListView listView;
	private int unreadCount;

	public TypePopupWindow(Activity activity, String[] types, boolean focusable) {
		super(activity);
		listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, types));
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// focusable decides whether the popup takes focus; with outside touch on and a background
		// set, a touch outside closes it.
		setFocusable(focusable);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setDismissListener(PopupWindow.OnDismissListener listener) {
		setOnDismissListener(listener);
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void addUnreadCount() {
		unreadCount++;
	}

	public void clearUnreadCount() {
		unreadCount = 0;
	}

	public void showAt(View anchor) {
		showAsDropDown(anchor);
	}

	public void hide() {
		dismiss();
	}
}
