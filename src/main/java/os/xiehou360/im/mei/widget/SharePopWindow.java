/*
 * Builds the popup content on each show: a white vertical list of centered rows, an optional title
 * row with no click handler, one row per target up to the listener count, and a cancel row. Any
 * popup already showing is dismissed before a new focusable one is placed at the bottom of the
 * parent's window.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 分享弹窗：按顺序列出分享去处(微信好友、朋友圈、新浪微博、QQ好友、QQ空间，即share_type 1到5)，
 * 点一行交给调用者给的同序号监听(由监听自己调用setPopDissmiss)；title不为空时显示在最上面，另有"取消"。
 */
public class SharePopWindow {

	private static final String[] TARGETS = { "微信好友", "微信朋友圈", "新浪微博", "QQ好友", "QQ空间" };

	private Context context;
	private PopupWindow popWindow;

	public SharePopWindow(Context context) {
		this.context = context;
	}

	public void showSharePopwindow(View parent, List<OnClickListener> onClickListeners, String title) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		if (title != null && title.length() > 0) {
			layout.addView(createRow(title, null));
		}
		// Rows stop at the shorter of the two lists: with three listeners only the first three
		// targets appear, and listeners past five are ignored. The i-th listener belongs to the
		// i-th target.
		for (int i = 0; i < onClickListeners.size() && i < TARGETS.length; i++) {
			layout.addView(createRow(TARGETS[i], onClickListeners.get(i)));
		}
		layout.addView(createRow("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPopDissmiss();
			}
		}));
		setPopDissmiss();
		popWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// A non-null background together with outside touch lets a tap outside the popup dismiss
		// it.
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popWindow.setOutsideTouchable(true);
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private TextView createRow(String text, OnClickListener listener) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, not dp.
		row.setPadding(0, 30, 0, 30);
		if (listener != null) {
			row.setOnClickListener(listener);
		}
		return row;
	}

	public void setPopDissmiss() {
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}
}
