/*
 * A subclass of BroadcastPopMenu whose methods each forward to a superclass method under a
 * different name. It keeps no state of its own.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 广场标签页的广播类型菜单：即 BroadcastPopMenu（"@我的"一行带未读数），加上标签页用的名字
 */
public class ChatPopupMenu extends BroadcastPopMenu {

	public ChatPopupMenu(Context context, String[] items, boolean near) {
		super(context, items, near);
	}

	public int getUnreadCount() {
		return getContact_count();
	}

	/** 未读数加一并刷新菜单 */
	public void addUnread() {
		// The increment comes first, so the refresh shows the new count.
		setContact_count();
		dataChange();
	}

	public void clearUnread() {
		// Only resets the count; unlike addUnread(), no dataChange() call follows.
		clearContact_count();
	}

	public void setDayMode(boolean dayMode) {
		setMode_day(dayMode);
	}

	public void show(View anchor) {
		showPopwindow(anchor);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		setOndissmissListener(listener);
	}
}
