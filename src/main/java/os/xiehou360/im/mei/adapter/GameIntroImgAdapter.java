/*
 * Turns a growing list of image URLs into list items that each hold one image view. Each image is
 * loaded through the loader from ImageLoader.getInstance, with img_default passed as the default
 * drawable. addImgUrls appends and refreshes. getImgUrl returns the live list, so changes made
 * through it appear only after the next notifyDataSetChanged.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

public class GameIntroImgAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> mImgInfos;
	private ImageLoader mImageLoader;

	public GameIntroImgAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance(context);
		mImgInfos = new ArrayList<String>();
	}

	public void addImgUrls(List<String> infos) {
		this.mImgInfos.addAll(infos);
		notifyDataSetChanged();
	}

	public List<String> getImgUrl() {
		return mImgInfos;
	}

	@Override
	public int getCount() {
		return mImgInfos.size();
	}

	@Override
	public String getItem(int position) {
		return mImgInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IntroHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_game_intro_img,
					null);
			viewHolder = new IntroHolder();
			viewHolder.ivWealHead = (ImageView) convertView
					.findViewById(R.id.iv_game_intro);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (IntroHolder) convertView.getTag();
		}

		// The image is requested on every bind, so a recycled view is given this position's URL
		// rather than keeping the previous one.
		mImageLoader.download(getItem(position), viewHolder.ivWealHead,
				R.drawable.img_default);

		return convertView;
	}
}
