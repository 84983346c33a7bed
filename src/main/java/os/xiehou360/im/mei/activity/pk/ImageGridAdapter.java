/*
 * Grid adapter for picking a photo. It holds a copy of the local image paths and, when showCamera
 * is set, adds a camera cell at position 0 that moves every image one position later. Each cell is
 * a square ImageView; files are loaded through ImageLoader and the camera cell uses a fixed
 * drawable.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 选 PK 照片的图格：每格一张本地图（边长为屏宽的 1/3），showCamera 时第一格是拍照。
 */
public class ImageGridAdapter extends BaseAdapter {
	private Activity activity;
	private int size;
	private boolean showCamera;
	private List<String> images = new ArrayList<String>();

	public ImageGridAdapter(Activity activity, int screenWidth) {
		this.activity = activity;
		// Each cell's side is one third of the screen width, so three cells fill a row; a
		// 1080-pixel screen gives 360-pixel cells.
		this.size = screenWidth / 3;
	}

	public void setImages(List<String> paths, boolean showCamera) {
		this.showCamera = showCamera;
		// The paths are copied, so later changes to the caller's list do not reach the adapter
		// until setImages is called again.
		images = new ArrayList<String>(paths);
		notifyDataSetChanged();
	}

	/** 第一格是拍照时为 true */
	public boolean isCamera(int position) {
		return showCamera && position == 0;
	}

	public String getPath(int position) {
		// Converts a grid position to a list index. With the camera cell shown, position 1 maps to
		// images[0]; position 0 must not be passed in that case because it would give index -1.
		return images.get(showCamera ? position - 1 : position);
	}

	public void clearSelection() {
		images.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra cell for the camera, so 5 images with the camera cell shown give a count of 6.
		return images.size() + (showCamera ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return isCamera(position) ? null : getPath(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(activity);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (isCamera(position)) {
			iv.setImageResource(R.drawable.img_default_for_pk);
		} else {
			ImageLoader.getInstance(activity).display("file://" + getPath(position), iv, R.drawable.img_default_for_pk);
		}
		return iv;
	}
}
