/*
 * Builds rows for a mixed list of ContactInfo and UserInfo entries on the user row layout, with
 * the views cached in a ViewHolder stored as the row's tag. Phone contacts get the default head,
 * their name and phone, cleared age and time, and no click action. Users get a downloaded head, a
 * name with VIP level and uid, gender and age, a distance or online time, and a click that opens
 * their profile. Rows are reused, so each branch sets every field and the click listener, and
 * nothing carries over from a previous row.
 */
package os.xiehou360.im.mei.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.ContactInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 联系人列表（好友、关注、粉丝）：头像、昵称、年龄、距离或最后在线时间、签名；
 * 通讯录联系人（ContactInfo）显示姓名和电话
 */
public class ContactListAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list, and setData maps null to a new empty list, so getCount never sees
	 * null.
	 */
	private List data = new ArrayList();
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Context context;

	public ContactListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Does not notify the list view, so the caller must call notifyDataSetChanged after swapping
	 * the data.
	 */
	public void setData(List data) {
		this.data = data == null ? new ArrayList() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_user, null);
			holder = new ViewHolder();
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.username_tv = (UserNameTextView) convertView.findViewById(R.id.username_tv);
			holder.age_tv = (TextView) convertView.findViewById(R.id.age_tv);
			holder.lasttime_tv = (TextView) convertView.findViewById(R.id.lasttime_tv);
			holder.talk_tv = (TextView) convertView.findViewById(R.id.talk_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object item = data.get(position);
		if (item instanceof ContactInfo) {
			// 通讯录联系人：姓名和电话
			ContactInfo contact = (ContactInfo) item;
			holder.head_img.setImageResource(R.drawable.commhead);
			holder.username_tv.setText(contact.name == null ? "" : contact.name);
			holder.age_tv.setText("");
			holder.lasttime_tv.setText("");
			holder.talk_tv.setText(contact.phone == null ? "" : contact.phone);
			// Removes any profile click left on a reused view that last showed a user.
			convertView.setOnClickListener(null);
			return convertView;
		}
		// Every entry that is not a ContactInfo is cast to UserInfo, so an entry of any other type
		// would throw here.
		final UserInfo info = (UserInfo) item;
		// 点一行打开其资料页
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, UserInfoOtherActivity.class).putExtra("userInfo", info));
			}
		});
		imageLoader.download(info.getHead(), holder.head_img, R.drawable.commhead);
		holder.username_tv.setText(info.getName() == null ? "" : info.getName(), info.getVipLevel(), info.getUid());
		Commtool.setGenderAge(info.getAge(), info.getGender(), holder.age_tv);
		// 有距离显示距离，否则显示最后在线时间
		if (info.getDistance() != null && info.getDistance().length() > 0) {
			holder.lasttime_tv.setText(info.getDistance());
		} else {
			holder.lasttime_tv.setText(info.getOnlineTime() == null ? "" : info.getOnlineTime());
		}
		holder.talk_tv.setText(info.getAbout() == null ? "" : info.getAbout());
		return convertView;
	}

	static final class ViewHolder {
		ImageView head_img;
		UserNameTextView username_tv;
		TextView age_tv;
		TextView lasttime_tv;
		TextView talk_tv;
	}
}
