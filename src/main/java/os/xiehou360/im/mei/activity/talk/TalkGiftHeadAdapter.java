/*
 * Shows a grid or row of small head images from a list of image strings, capped at 24 visible
 * entries. Entries can be appended, cleared, or moved to the end through addOne, and every change
 * triggers a redraw. Each head is sized to a fixed 25dp square and loaded through Glide with full
 * disk caching.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;

public class TalkGiftHeadAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mHeadInfos;
	/**
	 * A single 25dp by 25dp size, converted to pixels once and shared by every head view.
	 */
	private LinearLayout.LayoutParams params;
	public TalkGiftHeadAdapter(Context context) {

		this.mInflater = LayoutInflater.from(context);
		mHeadInfos = new ArrayList<String>();
		params = new LinearLayout.LayoutParams(
				Commtool.dip2px(context, 25),
				Commtool.dip2px(context, 25));
	}

	/**
	 * Appends to whatever is already held. Call clearData first to replace the list.
	 */
	public void setData(List<String> list) {
		mHeadInfos.addAll(list);
		notifyDataSetChanged();
	}
	
	public void clearData(){
		mHeadInfos.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first equal entry, if there is one, and then appends the value. A repeated value
	 * therefore moves to the end instead of appearing twice. The loop breaks right after removing,
	 * before the iterator advances again.
	 */
	public void addOne(String uid){
		for (String head : mHeadInfos) {
			if (head.equals(uid)) {
				mHeadInfos.remove(head);
				break;
			}
		}
		mHeadInfos.add(uid);
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Caps the count at 24. For example, 30 entries show only the first 24, and the entries at
		// index 24 and beyond stay in the list but are never drawn.
		return mHeadInfos.size()<24?mHeadInfos.size():24;
	}

	@Override
	public Object getItem(int position) {
		return mHeadInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.include_listitem_userhead, null);
			viewHolder = new ViewHolder();
			viewHolder.head = (ImageView) convertView
					.findViewById(R.id.iv_usr_head);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Applied on every bind so recycled views keep the fixed head size.
		viewHolder.head
				.setLayoutParams(params);
		Glide.with(XiehouApplication.getInstance())
				.load(mHeadInfos.get(position))
				.placeholder(R.drawable.img_default)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(viewHolder.head);
		return convertView;
	}

	class ViewHolder {
		ImageView head;
	}

}
