/*
 * Adapter for the album list. Each row shows an album's preview image, name and picture count,
 * with a check mark on the album whose directory equals mSelectFloder. setData appends albums and
 * setSelectFloder changes the marked one, and each refreshes the list. Rows are recycled through
 * an SctAlbumHolder stored as the view tag, and previews load through the Loader instance.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.img.bean.ImageFloder;
import os.xiehou360.im.mei.activity.talk.img.utils.Loader;
import os.xiehou360.im.mei.utils.Commtool;

public class SelectAlbumAdapter extends BaseAdapter {

	/**
	 * 数据
	 */
	private List<ImageFloder> mFloders;
	/**
	 * 图片管理工具类
	 */
	private Loader mLoader;
	/**
	 * 相册预览图的LayoutParams
	 */
	private FrameLayout.LayoutParams mParamsImg;
	/**
	 * inflater
	 */
	private LayoutInflater mInflater;

	/**
	 * Empty by default, so no row is marked until setSelectFloder is called; a null argument would
	 * make the equals call in getView throw.
	 */
	private String mSelectFloder = "";

	public SelectAlbumAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mFloders = new ArrayList<ImageFloder>();
		mLoader = Loader.getInstance();

		// One square size for every preview, taken from Commtool.dip2px for 74.
		int width = Commtool.dip2px(context, 74);
		mParamsImg = new FrameLayout.LayoutParams(width, width);
	}

	/**
	 * 设置被选中的相册
	 * 
	 * @param floder
	 */
	public void setSelectFloder(String floder) {
		mSelectFloder = floder;
		this.notifyDataSetChanged();
	}

	/**
	 * 添加相册数据
	 * 
	 * @param floders
	 */
	public void setData(List<ImageFloder> floders) {
		// Appends rather than replaces, so calling it twice with the same list shows each album
		// twice.
		mFloders.addAll(floders);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFloders.size();
	}

	@Override
	public ImageFloder getItem(int position) {
		return mFloders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SctAlbumHolder holder;
		// Only a new row is inflated and has its child views looked up; recycled rows reuse the
		// holder stored as the tag.
		if (convertView == null) {
			holder = new SctAlbumHolder();
			convertView = mInflater.inflate(R.layout.listitem_select_album,
					null);
			holder.album = (ImageView) convertView.findViewById(R.id.head_img);
			holder.albumName = (TextView) convertView
					.findViewById(R.id.tv_albmu_name);
			holder.albumCount = (TextView) convertView
					.findViewById(R.id.tv_albmu_count);
			holder.selected = (ImageView) convertView
					.findViewById(R.id.iv_isselect);
			holder.flImg = (FrameLayout) convertView
					.findViewById(R.id.fl_album_img);
			convertView.setTag(holder);
		} else {
			holder = (SctAlbumHolder) convertView.getTag();
		}

		ImageFloder floder = getItem(position);

		// Compared against the folder's directory, so only the row whose getDir equals the
		// selected string shows the check mark.
		if (mSelectFloder.equals(floder.getDir())) {
			holder.selected.setVisibility(View.VISIBLE);
		} else {
			holder.selected.setVisibility(View.GONE);
		}

		mLoader.loadImage(floder.getFirstImagePath(), holder.album);
		// Applied on every bind, recycled rows included.
		holder.album.setLayoutParams(mParamsImg);
		holder.albumName.setText(floder.getName());
		// The count is shown with the 张 suffix, so 12 images reads 12张.
		holder.albumCount.setText(floder.getCount() + "张");
		return convertView;
	}
}
