/*
 * Keeps its own list of sticker URLs, filled by setData, and shows each one as a square ImageView
 * whose picture ImageLoader loads from the URL, with img_default as the default image.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;

/** 可选的贴纸（guessNew.guessMaps 给的图片地址），横排 */
class StickerAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<String> urls = new ArrayList<String>();

	StickerAdapter(Activity activity) {
		this.activity = activity;
	}

	void setData(List<String> list) {
		// Copies the caller's entries instead of keeping the list itself, so later changes to that
		// list only show after setData is called again.
		urls.clear();
		urls.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			// 64 dp in pixels; e.g. at density 2.0 each cell is 128 by 128 pixels.
			int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
			view = new ImageView(activity);
			view.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		// Runs for recycled views too, so a reused cell gets the URL for its new position.
		ImageLoader.getInstance(activity).displayImage(urls.get(position), view, R.drawable.img_default);
		return view;
	}
}
