/*
 * Shows search results as user rows with name, gender, level badge and image, signature, live tag,
 * avatar and a follow button. The adapter reads the list passed to its constructor, and
 * setUserInfos refills that same list. myUid is read once from SPUtils when the adapter is built.
 * In getView, type 1 hides the follow button; otherwise the button shows only for users not yet
 * followed who are not the current user, and tapping it calls UserInterface.operation with the row
 * position and user.
 */
package os.xiehou360.im.mei.adapter.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.fragement.live.UserInterface;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.SPUtils;

/**
 * @name 搜索用户页适配器
 */
@SuppressLint("InflateParams")
public class SearchUserAdapter extends BaseAdapter {
	private List<UserInfo> userInfos;
	private LayoutInflater layoutInflater;
	private UserInterface userInterface;
	private String myUid;
	private int type = 0;//1:隐藏关注按钮

	public SearchUserAdapter(Context context, List<UserInfo> userInfos, UserInterface userInterface) {
		this.userInfos = userInfos;
		this.userInterface = userInterface;
		layoutInflater = LayoutInflater.from(context);
		// Falls back to an empty string when no uid is stored; because it is read only once, a
		// later change to the stored uid does not reach this adapter.
		myUid = SPUtils.get(context, SGUserInfo.uid, "").toString();
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return userInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<UserInfo> getUserInfos() {
		return userInfos;
	}

	/**
	 * Empties and refills the list given to the constructor in place, so anyone holding that list
	 * sees the new entries; it does not call notifyDataSetChanged, so the caller must.
	 */
	public void setUserInfos(List<UserInfo> userInfos) {
		this.userInfos.clear();
		this.userInfos.addAll(userInfos);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_live_search, null);
			viewHolder = new ViewHolder();
			viewHolder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			viewHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			viewHolder.number_tv = (TextView) convertView.findViewById(R.id.number_tv);
			viewHolder.gender_img = (ImageView) convertView.findViewById(R.id.gender_img);
			viewHolder.about_tv = (TextView) convertView.findViewById(R.id.about_tv);
			viewHolder.attention_img = (ImageView) convertView.findViewById(R.id.attention_img);
			viewHolder.next_img = (ImageView) convertView.findViewById(R.id.next_img);
			viewHolder.live_ing_img = (ImageView) convertView.findViewById(R.id.live_ing_img);
			viewHolder.line_view = convertView.findViewById(R.id.line_view);
			viewHolder.subscript_img = (ImageView) convertView.findViewById(R.id.subscript_img);
			viewHolder.level_img = (ImageView) convertView.findViewById(R.id.level_img);
			// The level image's visibility is set only at inflation; later binds change only its
			// image.
			viewHolder.level_img.setVisibility(View.VISIBLE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final UserInfo userInfo = userInfos.get(position);
		viewHolder.name_tv.setText(userInfo.getName() == null ? "" : userInfo.getName());
		Commtool.setGenderImage(viewHolder.gender_img, userInfo.getGender());// 性别
		Commtool.setSubscriptImage(userInfo.getLevel(), viewHolder.subscript_img);// 角标
		Commtool.setLevelImage(userInfo.getLevel(), viewHolder.level_img);// 等级
		viewHolder.about_tv.setText(userInfo.getAbout() == null ? "" : userInfo.getAbout());
		// The number field stays hidden in every row.
		viewHolder.number_tv.setVisibility(View.GONE);

		// An isLive of 0 or below hides the tag; 2 shows the private-live icon and any other
		// positive value shows the live icon.
		if (userInfo.getIsLive() > 0) {
			viewHolder.live_ing_img.setVisibility(View.VISIBLE);
			viewHolder.live_ing_img.setImageResource(userInfo.getIsLive() == 2 ? R.drawable.ic_tag_live_private_on : R.drawable.ic_tag_live_ing);
		} else {
			viewHolder.live_ing_img.setVisibility(View.GONE);
		}

		//type为1时不显示关注按钮
		if (type == 1) {
			viewHolder.attention_img.setVisibility(View.GONE);
			viewHolder.next_img.setVisibility(View.VISIBLE);
		} else {
			// The follow button appears when isFollow is anything but 1 and the uid differs from
			// myUid, so getUid must not return null here. A new listener captures this row's
			// position and user, so a recycled row reports the entry it now shows.
			if (userInfo.getIsFollow() != 1 && !userInfo.getUid().equals(myUid)) {
				viewHolder.attention_img.setVisibility(View.VISIBLE);
				viewHolder.next_img.setVisibility(View.GONE);
				viewHolder.attention_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The callback may be null, and then the tap does nothing.
						if (userInterface != null) {
							userInterface.operation(position, userInfo);
						}
					}
				});
			} else {
				viewHolder.attention_img.setVisibility(View.GONE);
				viewHolder.next_img.setVisibility(View.VISIBLE);
			}
		}
		
		// 是否显示分割线
		viewHolder.line_view.setVisibility(position == userInfos.size() - 1 ? View.GONE : View.VISIBLE);

		// 加载图片
		Glide.with(XiehouApplication.getInstance()).
			load(userInfo.getHead()).
			placeholder(R.drawable.commhead).
			crossFade().
			into(viewHolder.head_img);
		return convertView;
	}
	
	class ViewHolder {
		ImageView head_img;//头像
		ImageView gender_img;//性别
		TextView name_tv;//昵称
		ImageView subscript_img;//角标
		ImageView level_img;//等级
		TextView number_tv;
		TextView about_tv;//签名
		ImageView attention_img;//关注
		/**
		 * Shown whenever the follow button is hidden, so each row shows exactly one of the two.
		 */
		ImageView next_img;
		ImageView live_ing_img;//正在直播
		View line_view;//分割线
	}
}
