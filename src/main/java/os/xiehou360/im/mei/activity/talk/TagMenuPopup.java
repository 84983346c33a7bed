package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 加标签的菜单：心情标签（请求码 1001）、位置标签（1002）、取消（0）；点哪一项交给监听，它从 view 的 tag 读请求码。
 */
public class TagMenuPopup extends PopupWindow {

	public TagMenuPopup(Activity activity, View.OnClickListener listener) {
		super(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		int[] texts = { R.string.talk_tag_mood, R.string.talk_tag_location, R.string.cancel };
		int[] codes = { 1001, 1002, 0 };
		int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
		for (int i = 0; i < texts.length; i++) {
			TextView tv = new TextView(activity);
			tv.setText(texts[i]);
			tv.setTag(codes[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(pad, pad, pad, pad);
			tv.setOnClickListener(listener);
			layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
