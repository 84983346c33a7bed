/*
 * Shows a list of UserInfo rows and narrows it by a name search through an Android Filter. Two
 * list references are shared state: org_userlist keeps the full list given to the constructor, and
 * userVOs is the list currently shown. performFiltering reads org_userlist and returns either that
 * same list or a new list of matches. publishResults then makes the result the new userVOs.
 * deleteUserVO removes the user from both lists, so a later search does not bring a deleted user
 * back. getView reads only userVOs, and the inflated layout id comes from the constructor.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class NearUserAdapter extends BaseAdapter{
	LayoutInflater mLayoutInflater;
	Context context;
	List<UserInfo> userVOs;
	ImageLoader imageDownloader;
	/**
	 * When true, rows whose fanType is "1" show the new badge; when false, the badge is always
	 * hidden.
	 */
	private boolean isfans = false;
	/**
	 * Layout resource id inflated for each new row, so several screens can share this adapter with
	 * different row layouts; each layout must contain every id looked up in getView.
	 */
	int layout;
	
	public NearUserAdapter(List<UserInfo> userVOs, Context context,int layout,boolean isblack,boolean isfans) {
		super();
		this.userVOs = userVOs;
		this.context = context;
		this.layout = layout;
		this.isfans = isfans;
		// This keeps the same list object, not a copy. Removals through deleteUserVO reach
		// both fields, also after a filter result replaces userVOs.
		this.org_userlist = userVOs;
		imageDownloader = ImageLoader.getInstance(context);
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	
	public List<UserInfo> getUserVOs() {
		return userVOs;
	}
	
	/**
	 * Matches by uid and removes only the first match in each list; it does not notify observers,
	 * so the caller must call notifyDataSetChanged afterwards.
	 */
	public void deleteUserVO(UserInfo userInfo){
		// When no filter result has replaced userVOs, both fields point to one list object.
		// Skipping this loop then stops the same list being searched twice, which would remove a
		// second entry with the same uid.
		if (org_userlist != userVOs) {
			for (int i = 0 ; i < org_userlist.size() ; i++) {
				if (org_userlist.get(i).getUid().equals(userInfo.getUid())) {
					org_userlist.remove(i);
					break;
				}
			}
		}
		for (int i = 0 ; i < userVOs.size() ; i++) {
			if (userVOs.get(i).getUid().equals(userInfo.getUid())) {
				userVOs.remove(i);
				break;
			}
			
		}
		
	}


	/**
	 * Replaces only the shown list; org_userlist still holds the constructor's list, so the next
	 * search runs over that list and not over the one given here.
	 */
	public void setUserVOs(List<UserInfo> userVOs) {
		this.userVOs = userVOs;
	}


	@Override
	public int getCount() {
		return userVOs.size();
	}
	


	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
        private FilterDemo mFilter;

	/**
	 * Created on first call and then reused, so every search goes through one FilterDemo instance.
	 */
	public Filter getFilter() {
		
		if(mFilter == null)
			mFilter = new FilterDemo();
		return mFilter;
	
	}
	
	private List<UserInfo> org_userlist;// 用于保存原有的数据

	private class FilterDemo extends Filter{  
      
        /**
         * Android's Filter calls this off the UI thread and then passes its result to
         * publishResults on the UI thread.
         */
        @Override  
        protected FilterResults performFiltering(CharSequence prefix) {  
        	FilterResults results = new FilterResults();  
  
            // The filter copies org_userlist, so each new search runs over the full list.
            ArrayList<UserInfo> mData = new ArrayList<UserInfo>();  
            for(int i = 0 ; i < org_userlist.size() ; i++){
            	mData.add(org_userlist.get(i));
            }
            // An empty or null search returns org_userlist itself rather than the copy, so
            // publishing it makes userVOs and org_userlist the same object again.
            if(prefix==null || prefix.length()==0){  
                results.values=org_userlist;  
                results.count=org_userlist.size();  
            }else{  
                // Matching is case-insensitive because the query and every name are lower-cased
                // before comparison. For example, the query "AN" becomes "an" and matches the name
                // "Diana".
                String prefixString = prefix.toString().toLowerCase();  
                                  
                final int count = mData.size();  
                final ArrayList<UserInfo> newValues = new ArrayList<UserInfo>(count);  
                  
                for (int i = 0; i <count; i++) {  
                    final UserInfo value = mData.get(i);  
                    final String valueText = value.getUserName().toLowerCase();  
                      
                    // Keep the item if its name contains the text we are looking for
                    if (valueText.contains(prefixString)) {  
                        newValues.add(value);  
                    } else {  
                        // Otherwise split the name into words and keep the item
                        // if one of the words starts with the text.
                        final String[] words = valueText.split(" ");  
                        final int wordCount = words.length;  
                          
                        for ( int k = 0; k < wordCount; k++) {  
                            if (words[k].startsWith(prefixString)) {  
                            	System.out.println("acc");
                                newValues.add(value);  
                                break;  
                            }  
                        }  
                    }  
                }  
                  
                // set the Filter results  
                results.values = newValues;  
                results.count = newValues.size();  
            }  
            return results;  
        }  
  
        @Override  
        protected void publishResults(CharSequence constraint,  
                FilterResults results) {  
        	// The filter result becomes the shown list; this is how userVOs comes to differ from
        	// org_userlist.
        	userVOs = (List<UserInfo>) results.values;  
            // A result with matches redraws the list; an empty result invalidates it instead.
            if (results.count > 0) {  
                notifyDataSetChanged();  
            } else {  
                notifyDataSetInvalidated();  
            }  
  
        }  
          
  
    }  
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position indexes the shown list, which may be a filter result, not the full list.
		final UserInfo userInfo = userVOs.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(layout, null);
			holder = new ViewHolder();
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.headImageView = (ImageView) convertView
					.findViewById(R.id.head_icon);
			holder.introcuce_tv = (TextView) convertView.findViewById(R.id.introduce_tv);
			holder.hot_icon = (ImageView) convertView.findViewById(R.id.hot_icon);
			holder.nick_tv = (TextView) convertView.findViewById(R.id.nick_tv);
			holder.age_tv = (TextView) convertView.findViewById(R.id.age);
			holder.distance_tv = (TextView) convertView.findViewById(R.id.distance);
			holder.new_tv = (TextView) convertView.findViewById(R.id.new_tv);
			holder.sex_img = (ImageView) convertView.findViewById(R.id.sex_img);
			holder.status_icon =  (ImageView) convertView.findViewById(R.id.status_icon);
			holder.auth_icon = (ImageView) convertView.findViewById(R.id.auth_icon);
			holder.level_title = (TextView) convertView.findViewById(R.id.level_title);
			holder.praised_cnt = (TextView) convertView.findViewById(R.id.praised_cnt);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.age_tv.setText(String.valueOf(userInfo.getAge()));
		holder.date_tv.setText(Commtool.getDaysBetween(userInfo.getLasttime()));
		// distance_tv is hidden when the distance is null and shown otherwise.
		if (userInfo.getDis() == null) {
			holder.distance_tv.setVisibility(View.GONE);
		}else {
			holder.distance_tv.setVisibility(View.VISIBLE);
			holder.distance_tv.setText(new StringBuilder().append(userInfo.getDis()).append("km").toString());
		}
		// A praise count of 0 hides the praise label; any other count shows it, e.g. 3 becomes the
		// prefix, 3 and the suffix in one string.
		if (userInfo.getPraiseCnt() != 0) {
			holder.praised_cnt.setVisibility(View.VISIBLE);
			holder.praised_cnt.setText(new StringBuilder("赞").append(userInfo.getPraiseCnt()).append("次").toString());
		}else {
			holder.praised_cnt.setVisibility(View.GONE);
		}
		holder.introcuce_tv.setText(userInfo.getDeclaration());
		holder.nick_tv.setText(userInfo.getUserName());
		imageDownloader.download(userInfo.getImageUrl(),holder.headImageView,R.drawable.commhead);
		// Sex 1 selects the male icon; every other value selects the female icon.
		holder.sex_img.setImageResource(userInfo.getSex() == 1 ? R.drawable.sex_male_icon : R.drawable.sex_female_icon);
		if (isfans && userInfo.getFanType() != null && userInfo.getFanType().equals("1")) {
			holder.new_tv.setVisibility(View.VISIBLE);
		}else {
			holder.new_tv.setVisibility(View.GONE);
		}
		holder.auth_icon.setVisibility(userInfo.getIsAuth() == 1 ? View.VISIBLE : View.GONE);
		// The level title appears only from level 5 upward. For a male user with rich level 4 it
		// is hidden, while level 5 shows Commtool.getTitle(5, 1) on the rich background. Female
		// users use glamour level with type 2 in the same way.
		if (userInfo.getSex() == 1) {//男设置财富
			if (userInfo.getRichLevel() < 5) {
				holder.level_title.setVisibility(View.GONE);
			}else {
				holder.level_title.setVisibility(View.VISIBLE);
				holder.level_title.setText(Commtool.getTitle(userInfo.getRichLevel(), 1));
				holder.level_title.setBackgroundResource(R.drawable.bg_tv_rich);
			}
		}else {//女设置魅力
			if (userInfo.getGlamourLevel() < 5) {
				holder.level_title.setVisibility(View.GONE);
			}else {
				holder.level_title.setVisibility(View.VISIBLE);
				holder.level_title.setText(Commtool.getTitle(userInfo.getGlamourLevel(), 2));
				holder.level_title.setBackgroundResource(R.drawable.bg_tv_glamour);
			}
		}
		// Shown only when status is exactly "1"; a null or any other status hides it.
		holder.status_icon.setVisibility((userInfo.getStatus() != null && userInfo.getStatus().equals("1")) ? View.VISIBLE : View.GONE);
		String hot = userInfo.getHot();
		// The hot icon needs a numeric hot value above 10. Null, empty, or e.g. "10" hide it,
		// while "11" shows it.
		if (hot == null || hot.equals("") || Integer.valueOf(hot) <= 10) {
			holder.hot_icon.setVisibility(View.GONE);
		}else {
			holder.hot_icon.setVisibility(View.VISIBLE);
		}
		// Stores the row's UserInfo under a separate tag key, so code holding the row view can
		// read it with getTag(R.string.near_user) without touching the ViewHolder tag.
		convertView.setTag(R.string.near_user,userInfo);
		return convertView;
	}

	static final class ViewHolder {
		/** 距离 */
		TextView distance_tv;
		/** 头像图片 */
		ImageView headImageView;
		/** 个人宣言 */
		TextView introcuce_tv;
		/** 昵称 */
		TextView nick_tv;
		/** 性别 */
		TextView sex_tv;
		/** 上次登录时间 */
		TextView date_tv;
		/** 年龄 */
		TextView age_tv;
		/** 新 */
		TextView new_tv;
		ImageView sex_img;
		ImageView hot_icon;
		ImageView status_icon;
		ImageView auth_icon;
		/** level title  */
		TextView level_title;
		/**被赞次数*/
		TextView praised_cnt;
		

	}
}
