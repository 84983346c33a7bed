/*
 * Lists ranked users, one row per item, with the rank number taken from the row position. Rows are
 * reused, but their views are looked up again on every bind.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 邀请榜单：名次、头像、名字
 */
class RankAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Raw list: every item must be a UserInfo, because getView casts it and any other type throws
	 * ClassCastException.
	 */
	private List list;

	RankAdapter(Activity activity, List list) {
		this.activity = activity;
		this.list = list;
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
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.listitem_invite_top, parent, false);
		}
		UserInfo info = (UserInfo) list.get(position);
		((TextView) convertView.findViewById(R.id.rank_tv_index)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.rank_tv_name)).setText(info.getName());
		// R.drawable.commhead is passed to the loader as the default image for the avatar view.
		ImageLoader.getInstance(activity).displayImage(info.getHead(),
				(ImageView) convertView.findViewById(R.id.rank_iv_img), R.drawable.commhead);
		return convertView;
	}
}
