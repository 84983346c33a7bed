/*
 * Shows the activity's photos as rows built in code: a square image view for the commented photo
 * and a "sender：body" text. It reads photos on each call, so LoadPhotosTask's clear-and-add shows
 * after notifyDataSetChanged.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import os.xiehou360.im.mei.R;

/** The photo comment messages: the commented photo, who commented and what. */
class PhotoAdapter extends BaseAdapter {
	private final MessagePhotoActivity activity;

	PhotoAdapter(MessagePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.photos.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row must be a LinearLayout with an ImageView at child 0 and a TextView at
		// child 1. These rows are built only here, in that order.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(activity);
			// Converts 56 density-independent pixels to pixels, so a density of 2.0 gives 112; the
			// cast drops any fraction.
			int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
			row.addView(new ImageView(activity), new LinearLayout.LayoutParams(size, size));
			row.addView(new TextView(activity));
		}
		NotificationIQ message = (NotificationIQ) activity.photos.get(position);
		// The small image address and this row's image view are passed to cacheHelper on every
		// call, so a recycled row is pointed at its new message's image.
		activity.cacheHelper.show(message.getImageSmall(), (ImageView) row.getChildAt(0), R.drawable.commhead);
		((TextView) row.getChildAt(1)).setText(message.getFromUsername() + "：" + message.getBody());
		return row;
	}
}
