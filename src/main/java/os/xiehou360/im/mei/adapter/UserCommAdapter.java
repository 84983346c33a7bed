/*
 * Binds a list of UserInfo records to rows of the list_item_user layout, caching each row's child
 * views in a ViewHolder kept as the row's tag so that recycled rows skip the view lookups. The
 * visit flag, read on every bind, switches the row's lower text between a visit-time label and the
 * user's self-introduction. setUserInfos only replaces the backing list, so the caller must then
 * ask the list to redraw.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.res.Resources;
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
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class UserCommAdapter extends BaseAdapter {

	Context context;
	LayoutInflater mLayoutInflater;
	ImageLoader imageLoader;
	List<UserInfo> userInfos;
	/**
	 * When true, getView fills the talk text with the elapsed time from getTemp plus a visit
	 * suffix instead of the about text; rows change only as they are rebound.
	 */
	private boolean visit;

	public boolean isVisit() {
		return visit;
	}

	public void setVisit(boolean visit) {
		this.visit = visit;
	}

	Resources resources;

	public UserCommAdapter(Context context, List<UserInfo> userInfos) {
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
		this.userInfos = userInfos;
		resources = context.getResources();
	}

	public List<UserInfo> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(List<UserInfo> userInfos) {
		this.userInfos = userInfos;
	}

	@Override
	public int getCount() {
		// Reads the list directly, so the adapter needs a non-null list from the constructor or
		// from setUserInfos.
		return userInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the UserInfo; the record for a row is reachable through
		// the view tag keyed by R.string.app_name, which getView sets.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		if (view == null) {
			// Inflated without a parent; the holder built here becomes the view tag, so later
			// calls with this recycled view only rebind data.
			view = mLayoutInflater.inflate(R.layout.list_item_user, null);
			viewHolder = new ViewHolder();
			viewHolder.head_img = (ImageView) view.findViewById(R.id.head_img);
			viewHolder.username_tv = (UserNameTextView) view
					.findViewById(R.id.username_tv);
			viewHolder.lasttime_tv = (TextView) view
					.findViewById(R.id.lasttime_tv);
			viewHolder.age_tv = (TextView) view.findViewById(R.id.age_tv);
			viewHolder.auth_img = (ImageView) view.findViewById(R.id.auth_img);
			viewHolder.ic_viptype = (ImageView) view.findViewById(R.id.ic_viptype);
			viewHolder.profe_type_img = (ImageView) view
					.findViewById(R.id.profe_type_img);
			viewHolder.title_tv = (TextView) view.findViewById(R.id.title_tv);
			viewHolder.talk_tv = (TextView) view.findViewById(R.id.talk_tv);
			viewHolder.line_view1 = view.findViewById(R.id.line_view1);
			viewHolder.line_view2 = view.findViewById(R.id.line_view2);
			viewHolder.user_ll_all = (LinearLayout) view.findViewById(R.id.user_ll_all);
			
			// Set only when the row is inflated, so a recycled row keeps this selector.
			viewHolder.user_ll_all.setBackgroundResource(R.drawable.bg_listitem_selector);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		UserInfo userInfo = userInfos.get(position);
		imageLoader.download(userInfo.getHead(), viewHolder.head_img,
				R.drawable.commhead);
		viewHolder.username_tv.setText(userInfo.getName(),userInfo.getVipLevel(),userInfo.getUid());
		Commtool.setGenderAge(userInfo.getAge(), userInfo.getGender(),
				viewHolder.age_tv);
		viewHolder.auth_img.setVisibility( userInfo.getIsAuth()>0?View.VISIBLE:View.GONE);
		Commtool.setVipBg(userInfo.getVipLevel(), viewHolder.ic_viptype);

		viewHolder.lasttime_tv.setVisibility(View.VISIBLE);
		// An online time of "-1" shows a fixed hidden-status label and any other non-null value
		// goes through Commtool.getDaysBetween1; null clears the text so a recycled row does not
		// keep the previous user's time.
		if (userInfo.getOnlineTime() != null) {
			if (userInfo.getOnlineTime().equals("-1"))
				viewHolder.lasttime_tv.setText("隐身");
			else
				viewHolder.lasttime_tv.setText(Commtool
						.getDaysBetween1(userInfo.getOnlineTime()));
		} else {
			 viewHolder.lasttime_tv.setText("");
		}

		// 个人简介
		if (visit){
			viewHolder.talk_tv.setText(Commtool.getDaysBetween4(userInfo.getTemp())+"来访");
		}else {
			viewHolder.talk_tv.setText(userInfo.getAbout()==null?"":userInfo.getAbout());
		}

		Commtool.setTitleBg(viewHolder.title_tv, userInfo.getTitle());
		
		// Stores the bound user under the R.string.app_name key, separate from the holder kept in
		// the untagged tag.
		view.setTag(R.string.app_name, userInfo);
		
		// Only the final row gets the deep line color on both dividers; with 5 users, row 4 does,
		// while rows 0 to 3 get the item drawable and the normal color. Both branches set both
		// dividers, so recycling never leaves a stale style.
		if (position == userInfos.size()-1) {
			viewHolder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
		} else {
			viewHolder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
			viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
		}
		return view;
	}

	/**
	 * Caches the child views found at inflation so that binding avoids repeated findViewById
	 * calls.
	 */
	final static class ViewHolder {
		ImageView head_img;
		UserNameTextView username_tv;
		TextView lasttime_tv;
		TextView age_tv;
		ImageView auth_img;
		ImageView ic_viptype;
		ImageView profe_type_img;
		TextView title_tv;
		TextView talk_tv;
		ImageView hot_img;
		View line_view1;
		View line_view2;
		LinearLayout user_ll_all;
	}

}
