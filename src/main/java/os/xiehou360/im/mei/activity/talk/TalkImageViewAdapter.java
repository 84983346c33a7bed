/*
 * Pager adapter that turns a list of image paths into full-page image views loaded through Loader.
 * It tracks the path of the page currently shown and lets callers delete a page by index.
 * getItemPosition always answers POSITION_NONE, so every notifyDataSetChanged rebuilds all pages,
 * which is what makes deletions show up.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.img.utils.Loader;

public class TalkImageViewAdapter extends PagerAdapter {
	private Context mContext;
	private List<String> mInfos;
	private Loader mLoader;
	private String mCurrentPath;

	public TalkImageViewAdapter(Context context) {

		this.mContext = context;
		mInfos = new ArrayList<String>();

		mLoader = Loader.getInstance();
	}

	public void addData(List<String> list) {
		mInfos.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the adapter's own list, not a copy. Callers that put it into a result see every
	 * deletion made so far.
	 */
	public List<String> getAllData(){
		return mInfos;
	}
	
	public String getCurrentPath() {
		return mCurrentPath;
	}

	
	public void deleteOne(int location){
		mInfos.remove(location);
		notifyDataSetChanged();
	}
	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		if (mInfos != null && !mInfos.isEmpty()) {
			mCurrentPath = mInfos.get(position);
			Log.i("---", mCurrentPath + ":" + position);
		}
	}
	
	public void destroyItem(ViewGroup container, int position, Object object) {
		 container.removeView((View) object);
	}

	@Override
	public int getCount() {

		return mInfos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		final String info = mInfos.get(position);
		// Each page inflates a new layout and starts the image load. destroyItem removes the view
		// again when the page leaves.
		View imageLayout = LayoutInflater.from(mContext).inflate(
				R.layout.pageitem_talk_img_view, view, false);
		ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.imageView);
		mLoader.loadImage(info, imageView);
		view.addView(imageLayout, 0);
		
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	
}
