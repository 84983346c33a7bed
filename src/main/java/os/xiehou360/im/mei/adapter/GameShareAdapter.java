/*
 * Binds user rows into a list, reading either a plain UserInfo list or UniqueUserInfo entries that
 * pair a user with a matched number string; the unique flag, set only by the two-argument setData,
 * chooses which list getCount and getView read. getView recycles rows through ViewHolder and fills
 * avatar, badges, name, online time, age and gender, VIP and title. The line under the name shows
 * either the user's about text or, when needShowLianai is on and a match string exists, the uid
 * with the match in red. Neither setData calls notifyDataSetChanged, so callers refresh the list
 * themselves. Each bound row also carries its UserInfo as a keyed tag.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.search.UniqueUserInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * @Description: 游戏分享 adapter
 */
public class GameShareAdapter extends BaseAdapter {

	private boolean showFriend;
	List<UserInfo> mList;

	List<UniqueUserInfo> mUniqueUserInfos;
	/**
	 * Selects the list source; once set to true by setData(list, true), the one-argument setData
	 * does not reset it.
	 */
	boolean unique;
	boolean needShowLianai = false;
	LayoutInflater mLayoutInflater;
	ImageLoader imageLoader;
	Context mContext;

	public GameShareAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
		mContext = context;

	}

	public GameShareAdapter(Context context, List<UserInfo> listData) {
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
		mList = listData;
		mContext = context;

	}

	public boolean isShowFriend() {
		return showFriend;
	}

	public void setShowFriend(boolean showFriend) {
		this.showFriend = showFriend;
	}
	
	
	public boolean isNeedShowLianai() {
		return needShowLianai;
	}

	public void setNeedShowLianai(boolean needShowLianai) {
		this.needShowLianai = needShowLianai;
	}

	public void setData(List<UserInfo> mList) {
		this.mList = mList;
	}

	public void setData(List<UniqueUserInfo> mList, boolean unique) {
		this.mUniqueUserInfos = mList;
		this.unique = unique;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (unique) {
			if (mUniqueUserInfos != null)
				count = mUniqueUserInfos.size();
		} else {
			if (mList != null)
				count = mList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not a user; the bound UserInfo is read from the row's
		// R.string.app_name tag instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {

		ImageView head_img, auth_img, ic_viptype, ic_friend;
		TextView lasttime_tv, age_tv, title_tv,talk_tv;
		UserNameTextView username_tv;
		LinearLayout allLL;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_user, null);
			holder = new ViewHolder();
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.username_tv = (UserNameTextView) convertView.findViewById(R.id.username_tv);
			holder.lasttime_tv = (TextView) convertView.findViewById(R.id.lasttime_tv);
			holder.age_tv = (TextView) convertView.findViewById(R.id.age_tv);
			holder.auth_img = (ImageView) convertView.findViewById(R.id.auth_img);
			holder.ic_viptype = (ImageView) convertView.findViewById(R.id.ic_viptype);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.talk_tv = (TextView) convertView.findViewById(R.id.talk_tv);
			holder.allLL = (LinearLayout) convertView.findViewById(R.id.user_ll_all);
			holder.ic_friend = (ImageView) convertView.findViewById(R.id.ic_friend);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserInfo mUserInfo = null;
		String searchText = "";
		if (!unique) {
			// position + 1 > size is position >= size; such a row is returned as inflated or
			// recycled, without binding.
			if (mList == null || position + 1 > mList.size()) {
				return convertView;
			}

			mUserInfo = mList.get(position);
			if (mUserInfo == null) {
				return convertView;
			}
		} else {
			if (mUniqueUserInfos == null || position + 1 > mUniqueUserInfos.size()) {
				return convertView;
			}

			// In unique mode the match string comes from the same entry and drives the highlight
			// below.
			mUserInfo = mUniqueUserInfos.get(position).mData;
			searchText = mUniqueUserInfos.get(position).uniqueNum;
		}

		imageLoader.download(mUserInfo.getHead(), holder.head_img, R.drawable.commhead);
		holder.auth_img.setVisibility(mUserInfo.getIsAuth() > 0 ? View.VISIBLE : View.GONE);
		holder.lasttime_tv.setVisibility(View.VISIBLE);
		holder.username_tv.setText(mUserInfo.getName(), mUserInfo.getVipLevel(), mUserInfo.getUid());
		if(mUserInfo.getOnlineTime()!=null){
			// An online time of "-1" shows the fixed 隐身 (invisible) label instead of a computed
			// day gap.
			if (mUserInfo.getOnlineTime().equals("-1")) {
				holder.lasttime_tv.setText("隐身");
			} else {
				holder.lasttime_tv.setText(Commtool.getDaysBetween1(mUserInfo.getOnlineTime()));
			}
		}else{
			holder.lasttime_tv.setText("");
		}
		

		Commtool.setGenderAge(mUserInfo.getAge(), mUserInfo.getGender(), holder.age_tv);

		Commtool.setVipBg(mUserInfo.getVipLevel(), holder.ic_viptype);
		// With needShowLianai off or an empty match string, the about text is shown instead.
		if(needShowLianai && searchText.length() > 0)
		{
			// Example: uid "12345" and match "23" give index 1; 1 + 2 = 3 < 5, so the text is 1, a
			// red 23, then 45. With match "45", index 3 + 2 == 5 takes the second branch, which
			// has no trailing part.
			int firstIndex = mUserInfo.getUid().indexOf(searchText);
			String tmp = new String(mUserInfo.getUid());
			if(firstIndex > -1 && firstIndex < tmp.length())
			{
				if((searchText.length() + firstIndex) < tmp.length())
				{
					holder.talk_tv.setText(Html.fromHtml("恋恋号：" + tmp.substring(0, firstIndex) +"<font color=\"red\">"+ searchText +"</font>" + tmp.substring(searchText.length()+firstIndex)));
				} 
				else if((searchText.length() + firstIndex) ==  tmp.length())
				{
					holder.talk_tv.setText(Html.fromHtml("恋恋号：" + tmp.substring(0, firstIndex) +"<font color=\"red\">"+ searchText +"</font>"));
				} 
			}
			else
			{
				// A match string not found in the uid shows the uid without highlighting.
				holder.talk_tv.setText("恋恋号：" + tmp);
			}
			
		}
		else
		{
			holder.talk_tv.setText(mUserInfo.getAbout());
		}
		Commtool.setTitleBg(holder.title_tv, mUserInfo.getTitle());

		// When showFriend is false, the icon's visibility is not changed here; relation 2 is the
		// value that shows it.
		if (showFriend) {
			holder.ic_friend.setVisibility(mUserInfo.getRelation() == 2 ? View.VISIBLE : View.GONE);
		}

		// Keyed by a resource id so it does not overwrite the ViewHolder stored with the plain
		// setTag.
		convertView.setTag(R.string.app_name, mUserInfo);
		return convertView;

	}

}
