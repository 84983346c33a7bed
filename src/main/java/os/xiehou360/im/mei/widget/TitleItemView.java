/*
 * A text view showing one user title with its name, left icon and background, and keeping the
 * UserTitleInfo so a click handler can read it back.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import os.xiehou360.im.mei.domain.UserTitleInfo;

/**
 * 个人资料里的一个称号：显示称号名、图标与背景，点击时由页面取回它的UserTitleInfo。
 */
public class TitleItemView extends TextView {

	private UserTitleInfo userTitleInfo;

	public TitleItemView(Context context) {
		super(context);
	}

	public TitleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reSetView(UserTitleInfo info) {
		userTitleInfo = info;
		// A null info is stored, but the text, icon and visibility stay as they were.
		if (info == null) {
			return;
		}
		setText(info.getName());
		// A background of 0 keeps the current background.
		if (info.getBacground() != 0) {
			setBackgroundResource(info.getBacground());
		}
		setCompoundDrawablesWithIntrinsicBounds(info.getIcon(), 0, 0, 0);
		setVisibility(VISIBLE);
	}

	public UserTitleInfo getUserTitleInfo() {
		return userTitleInfo;
	}
}
