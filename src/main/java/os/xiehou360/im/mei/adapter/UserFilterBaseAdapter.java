/*
 * Base for user-list adapters that can be filtered by keyword. Subclasses bind rows from
 * userInfos, and each getFilter call builds a new UserFilter over this adapter and the list held
 * at that moment.
 */
package os.xiehou360.im.mei.adapter;

import java.util.List;

import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.cn.nortenex.andengine.model.UserInfo;

/**
 * 可按关键字过滤的用户列表适配器的基类：UserFilter 把过滤结果放回 userInfos
 */
public abstract class UserFilterBaseAdapter extends BaseAdapter implements Filterable {
	protected List<UserInfo> userInfos;

	public List<UserInfo> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(List<UserInfo> userInfos) {
		this.userInfos = userInfos;
	}

	@Override
	public Filter getFilter() {
		return new UserFilter(this, userInfos);
	}
}
