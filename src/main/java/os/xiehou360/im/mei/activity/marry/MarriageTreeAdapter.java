/*
 * Adapts a caller-owned list of MarriageTreeInfo to list_item_lable rows. The list is kept, not
 * copied, so after changing it the caller must call notifyDataSetChanged.
 */
package os.xiehou360.im.mei.activity.marry;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.MarriageTreeInfo;

import java.util.List;

import os.xiehou360.im.mei.R;

/** Rows of the marriage tree posts: the poster's head and name, and the text. */
public class MarriageTreeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Raw list; every element must be a MarriageTreeInfo, or the cast in getView fails.
	 */
	private List list;
	private ImageLoader imageLoader;

	public MarriageTreeAdapter(Activity activity, List list) {
		inflater = LayoutInflater.from(activity);
		this.list = list;
		imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a recycled convertView keeps its child views and gets fresh
		// data below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_lable, null);
		MarriageTreeInfo info = (MarriageTreeInfo) list.get(position);
		// commhead is shown as the default head image.
		imageLoader.displayImage(info.getHead(), (ImageView) convertView.findViewById(R.id.head_img), R.drawable.commhead);
		((TextView) convertView.findViewById(R.id.name_tv)).setText(info.getName());
		((TextView) convertView.findViewById(R.id.dec_tv)).setText(info.getBody());
		return convertView;
	}
}
