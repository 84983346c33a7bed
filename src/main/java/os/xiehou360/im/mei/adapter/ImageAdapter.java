/*
 * Serves two grids through one adapter, and whether userInfos is non-null decides which one. Head
 * mode shows round 32dp heads loaded with Glide. Photo mode shows small photos through the image
 * loader. In photo mode a missing or empty photo list falls back to one cell showing headUrl, or
 * to no cells if that url is not valid. getCount, getItem and getView all apply the same fallback,
 * so they agree.
 */
package os.xiehou360.im.mei.adapter;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branevia.imageview.loader.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;

/**
 * 图片格子：
 * 1) 个人资料的相册（UserPhoto 小图，每行4格；没有照片时只显示一格头像）
 * 2) 直播间在线观众的头像列表（圆形头像）
 */
public class ImageAdapter extends BaseAdapter {
	private static final int COLUMNS = 4;
	private Context activity;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<UserPhoto> list;
	/**
	 * Non-null only in head mode. Setting it through setUserInfos switches even a photo grid over
	 * to heads.
	 */
	private List<UserInfo> userInfos;
	private int layoutId;
	private boolean square;
	private int width;
	private String headUrl;

	/**
	 * 相册
	 * @param layoutId 格子布局
	 * @param square 格子是否按宽度等分为正方形
	 * @param width 屏幕宽度
	 * @param headUrl 用户头像，相册为空时显示
	 */
	public ImageAdapter(Context activity, List<UserPhoto> list, int layoutId, boolean square, int width, String headUrl) {
		this.activity = activity;
		this.list = list;
		this.layoutId = layoutId;
		this.square = square;
		this.width = width;
		this.headUrl = headUrl;
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader = ImageLoader.getInstance(activity);
	}

	/**
	 * 直播间观众头像
	 */
	public ImageAdapter(Activity activity, List<UserInfo> userInfos) {
		this.activity = activity;
		this.userInfos = userInfos;
		this.inflater = LayoutInflater.from(activity);
	}

	public List<UserPhoto> getList() {
		return list;
	}

	public void setList(List<UserPhoto> list) {
		this.list = list;
	}

	public void setUserInfos(List<UserInfo> userInfos) {
		this.userInfos = userInfos;
	}

	private boolean isHeadMode() {
		return userInfos != null;
	}

	@Override
	public int getCount() {
		if (isHeadMode()) {
			return userInfos.size();
		}
		if (list == null || list.isEmpty()) {
			return Commtool.stringValid(headUrl) ? 1 : 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		if (isHeadMode()) {
			return userInfos.get(position);
		}
		return list == null || list.isEmpty() ? headUrl : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isHeadMode()) {
			// In head mode every cell is a bare ImageView, so convertView can be cast directly.
			ImageView head = (ImageView) convertView;
			if (head == null) {
				head = new ImageView(activity);
				int size = Commtool.dip2px(activity, 32);
				head.setLayoutParams(new AbsListView.LayoutParams(size, size));
				head.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			Glide.with(activity)
					.load(userInfos.get(position).getHead())
					.transform(new BitmapTransformation[]{new CircleTransform(activity)})
					.placeholder(R.drawable.commhead)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(head);
			return head;
		}
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			if (square) {
				// Takes 32dp off the width before splitting it four ways. If 32dp is 96 pixels on
				// a 1080 pixel screen, each cell is (1080 - 96) / 4 = 246 pixels square.
				int size = (width - Commtool.dip2px(activity, 32)) / COLUMNS;
				convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
		// Each photo shows its small image, and the single fallback cell shows the head url
		// instead.
		String url = list == null || list.isEmpty() ? headUrl : list.get(position).getImageSmall();
		imageLoader.download(url, imageView, R.drawable.commhead);
		return convertView;
	}
}
