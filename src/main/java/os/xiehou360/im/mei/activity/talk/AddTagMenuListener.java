/*
 * Reads the request code stored as each menu view's tag, closes the menu and opens the matching
 * tag editor for a result.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;
import android.view.View;

/**
 * 加标签菜单的一项：收起菜单，按请求码打开写心情标签（1001）或位置标签（1002）的页面，结果回到 onActivityResult。
 */
public class AddTagMenuListener implements View.OnClickListener {
	private SelectImageAddTagActivity activity;

	public AddTagMenuListener(SelectImageAddTagActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.tagMenu.dismiss();
		// The view's tag must be an Integer for this unboxing; any code other than 1001 or 1002
		// only closes the menu.
		int code = (Integer) v.getTag();
		if (code == 1001) {
			activity.startActivityForResult(new Intent(activity, TalkCreateMoodTagActivity.class), 1001);
		} else if (code == 1002) {
			activity.startActivityForResult(new Intent(activity, TalkCreateLbsTagActivity.class), 1002);
		}
	}
}
