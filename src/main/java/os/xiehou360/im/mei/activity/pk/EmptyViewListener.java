/*
 * Click handler for the empty view; each click starts a new LoadMessagesThread that reads the
 * reminders again from the database.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.view.View;

/**
 * 没有提醒时点空白页：重新读本地的提醒。
 */
public class EmptyViewListener implements View.OnClickListener {
	private Activity activity;

	public EmptyViewListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new LoadMessagesThread(activity).start();
	}
}
