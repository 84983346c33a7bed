/*
 * Binds family members, read as UserInfo, to item_family_member rows showing a head image and a
 * nickname. The activity passed in only provides the inflater and the image loader.
 */
package os.xiehou360.im.mei.activity.family;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 家族成员列表的一行（item_family_member）：头像与昵称。
 */
class MemberListAdapter extends BaseAdapter {

	private List list = new ArrayList();
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;

	MemberListAdapter(FamilyMemberListActivity host) {
		inflater = LayoutInflater.from(host);
		imageLoader = ImageLoader.getInstance(host);
	}

	/**
	 * Stores the list as given, or an empty one for null. It does not call notifyDataSetChanged,
	 * so the caller must call it for the view to update.
	 */
	public void setList(List list) {
		this.list = list == null ? new ArrayList() : list;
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
		// Inflated rows are reused, so both views are rebound every time; commhead is the
		// placeholder head image.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_family_member, parent, false);
		}
		UserInfo user = (UserInfo) list.get(position);
		imageLoader.displayImage(user.getHeadUrl(), (ImageView) convertView.findViewById(R.id.member_item_head_img), R.drawable.commhead);
		((TextView) convertView.findViewById(R.id.member_item_name_tv)).setText(user.getNickname());
		return convertView;
	}
}
