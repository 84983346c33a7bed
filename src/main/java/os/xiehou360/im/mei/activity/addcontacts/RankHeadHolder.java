/*
 * Bundles the rank header's views with the activity that owns them. Its fields are package-visible
 * and stay null until other classes in this package assign them.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 邀请榜单头部的视图
 */
class RankHeadHolder {
	Activity activity;
	ImageView headImage;
	TextView indexView;
	TextView nameView;
	TextView assistView;
	TextView numView;
	LinearLayout selfLayout;
	View splitView;

	RankHeadHolder(Activity activity) {
		this.activity = activity;
	}
}
