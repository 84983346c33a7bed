package os.xiehou360.im.mei.activity;

import android.view.View;

import os.xiehou360.im.mei.db.MessageManager;

/** The "earlier messages" footer of the photo comments: shows one more page of older ones. */
class FootClickListener implements View.OnClickListener {
	private final MessagePhotoActivity activity;

	FootClickListener(MessagePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.loading) {
			activity.unreadCount += MessageManager.PAGE;
			new LoadPhotosTask(activity, false, false).execute();
		}
	}
}
