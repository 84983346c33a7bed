/*
 * Shows a small popup below a given view, built in code with a name line and a description line,
 * for either a user title or a medal. Only one popup is kept: each show first dismisses the
 * previous one, and a tap on the popup or outside it closes it.
 */
package os.xiehou360.im.mei.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.MedalInfo;

import os.xiehou360.im.mei.domain.UserTitleInfo;

/**
 * 个人资料里点称号或勋章时弹出的说明：称号显示名称与说明(des)，勋章显示名称、说明与是否点亮；点一下关闭。
 */
public class TitlePopWindow {

	private Activity activity;
	private PopupWindow popWindow;

	public TitlePopWindow(Activity activity) {
		this.activity = activity;
	}

	public void showSharePopwindow(View parent, UserTitleInfo info) {
		if (info == null) {
			return;
		}
		show(parent, info.getName(), info.getDes());
	}

	public void showMedalPopwindow(View parent, String title, MedalInfo medal, boolean self) {
		if (medal == null) {
			return;
		}
		// A non-null title replaces the medal's own name.
		String name = title != null ? title : medal.getMedalName();
		String des = medal.getMedalDes();
		// Status 0 appends the not-lit note: a des of "abc" becomes "abc", a new line and the
		// note, and a null des becomes the note alone.
		if (medal.getMedalStatu() == 0) {
			des = (des == null ? "" : des + "\n") + "未点亮";
		}
		show(parent, name, des);
	}

	private void show(View parent, String name, String des) {
		dismiss();
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// Padding is given in raw pixels, not dp.
		layout.setPadding(30, 30, 30, 30);
		TextView nameView = new TextView(activity);
		nameView.setText(name == null ? "" : name);
		layout.addView(nameView);
		TextView desView = new TextView(activity);
		desView.setText(des == null ? "" : des);
		layout.addView(desView);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The window is focusable and outside-touchable and has a transparent background drawable,
		// so a touch outside dismisses it.
		popWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popWindow.setOutsideTouchable(true);
		popWindow.showAsDropDown(parent, 0, 0);
	}

	public void dismiss() {
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}
}
