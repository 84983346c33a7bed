/*
 * On a long press, reuses the download button's handler by finding that button in the adapter's
 * activity and clicking it.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.view.View;

import os.xiehou360.im.mei.R;

/**
 * 长按大图：同点“下载”，保存这张图。
 */
public class ImageLongClickListener implements View.OnLongClickListener {
	private TalkTagImageViewAdapter adapter;

	public ImageLongClickListener(TalkTagImageViewAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		View download = ((Activity) adapter.context).findViewById(R.id.tv_download);
		if (download != null) {
			download.performClick();
		}
		// Returns true even when the button is not found, so the long press is consumed and no
		// normal click follows.
		return true;
	}
}
