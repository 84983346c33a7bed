/*
 * Filters UserInfo records by a typed keyword as an Android Filter: performFiltering collects the
 * matches on a worker thread, then publishResults hands the list to the adapter on the UI thread
 * and refreshes it. A null or empty keyword returns the original list unchanged.
 */
package os.xiehou360.im.mei.adapter;

import android.widget.Filter;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserFilter extends Filter{
	
	private List<UserInfo> org_userlist;
	List<UserInfo> userInfos;
	UserFilterBaseAdapter baseAdapter;

	/**
	 * @param baseAdapter
	 * @param userInfos
	 *            源数据(即原始的联系人列表)
	 */
	public UserFilter(UserFilterBaseAdapter baseAdapter,List<UserInfo> userInfos) {
		this.baseAdapter=baseAdapter;
		this.userInfos = userInfos;
		// Both fields start as the same list reference.
		this.org_userlist=userInfos;
	}

	// 该方法执行过滤策略,prefix为输入的关键字
	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = new FilterResults(); // 过滤的结果
		ArrayList<UserInfo> mData = new ArrayList<UserInfo>();
		for (int i = 0; i < userInfos.size(); i++) {
			mData.add(userInfos.get(i));
		}
		// 若过滤的关键字为空,则返回源数据
		if (prefix == null || prefix.length() == 0) {
			results.values = org_userlist;
			results.count = org_userlist.size();
		} else {
			int count = mData.size();
			final ArrayList<UserInfo> newValues = new ArrayList<UserInfo>(count);
			int position=-1;
			for (int i = 0; i < count; i++) {
				UserInfo value = mData.get(i);
				position=value.matchThisPerson(prefix.toString());
				// Keeps only users for which matchThisPerson returns a value greater than zero.
				if(position>0){
					newValues.add(value);
				}
			}
			 
			results.values = newValues;
			results.count = newValues.size();
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// 用过滤结果更新适配器中的联系人列表
		baseAdapter.setUserInfos((List<UserInfo>) results.values);
		// A non-empty result redraws the rows; an empty one invalidates the adapter's data.
		if (results.count > 0) {
			baseAdapter.notifyDataSetChanged();
		} else {
			baseAdapter.notifyDataSetInvalidated();
		}
	}
}
