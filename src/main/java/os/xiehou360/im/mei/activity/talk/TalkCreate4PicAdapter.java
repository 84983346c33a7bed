/*
 * Backs a grid of up to six thumbnails for chosen images and adds a trailing add-picture tile
 * while fewer than six are chosen. The addOneImg, addImgs and clearData methods change the list
 * and refresh the grid. getSelectImages returns the live backing list, not a copy.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.img.utils.Loader;
import os.xiehou360.im.mei.utils.Commtool;

public class TalkCreate4PicAdapter extends BaseAdapter {
	private LinearLayout.LayoutParams mParams;
	private LayoutInflater mInflater;
	private Loader mImageLoader;
	private List<String> mImgUrls;

	public TalkCreate4PicAdapter(Context context, int width) {
		// Each cell is a square one sixth of the width minus 44dp of padding. For example, 1080px
		// at density 3 gives (1080 - 36 - 96) / 6 = 158px.
		int w = width - Commtool.dip2px(context, 12) - Commtool.dip2px(context, 32);
		mParams = new LinearLayout.LayoutParams(w/6, w/6);
		mInflater = LayoutInflater.from(context);
		mImageLoader = Loader.getInstance();
		mImgUrls = new ArrayList<String>();
	}

	public List<String> getSelectImages() {
		return mImgUrls;
	}
	
	public void addOneImg(String imgurl){
		mImgUrls.add(imgurl);
		notifyDataSetChanged();
	}

	public void clearData(){
		mImgUrls.clear();
		notifyDataSetChanged();
	}
	
	
	public void addImgs(List<String> imgurls ,boolean clear) {
		if(clear){
			mImgUrls.clear();
		}
		mImgUrls.addAll(imgurls);
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		// For example, 3 images give 4 items and 6 give 6. An empty list gives a single add tile.
		return mImgUrls.size() < 6 ? (mImgUrls.size() + 1) : 6;//未满6张时末尾多一个加号
	}
	
	public int getRealSize(){
		return mImgUrls.size();
	}

	@Override
	public Object getItem(int position) {
		// Only image positions have entries here; the add tile's position is past the end of the
		// list.
		return mImgUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater
				.inflate(R.layout.listitem_talk_create_img, null);
		
		ImageView img = (ImageView) view.findViewById(R.id.iv_talk_img);
		img.setLayoutParams(mParams);
		
		// With six images every cell is a thumbnail. Otherwise the last position is the add tile,
		// and the single-image branch gives the same result as the general one.
		if (mImgUrls.size() == 6) {
			mImageLoader.loadImageThumbnail(mImgUrls.get(position), img);
		} else {
			if (getRealSize() == 1) {
				if (position == 0) {
					mImageLoader.loadImageThumbnail(mImgUrls.get(position), img);
				} else {
					img.setImageResource(R.drawable.btn_add_picture_diary);
				}
			} else {
				if (position == getCount() - 1) {
					img.setImageResource(R.drawable.btn_add_picture_diary);
				} else {
					mImageLoader.loadImageThumbnail(mImgUrls.get(position), img);
				}
			}
		}
		return view;
	}
}
