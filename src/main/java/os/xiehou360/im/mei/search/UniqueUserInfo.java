/*
 * Wraps a UserInfo so it can be searched while also carrying per-search state. Matching is
 * delegated to the wrapped record, and the search screen stores the match type and search text on
 * the wrapper.
 */
package os.xiehou360.im.mei.search;

import com.cn.nortenex.andengine.factory.ISearch;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.List;

public class UniqueUserInfo implements Serializable,ISearch{
	
	private static final long serialVersionUID = 8757113776536950533L;
	public  UserInfo mData;
	public String uniqueNum;//匹配时保存的搜索文本
	public boolean matchLianaiNum;

	@Override
	public int matchThisPerson(String searchText) {
		return mData.matchThisPerson(searchText);
	}
	
	public void copyFromUserInfo(UserInfo uInfo){
		mData = uInfo;
		matchLianaiNum = false;
	}
	
	/**
	 * Appends one new wrapper per user to the target list without clearing it; a null list on
	 * either side does nothing.
	 */
	public static void copyList(List<UserInfo> data,List<UniqueUserInfo> to){
		if (data != null && to != null){
			for (UserInfo userInfo : data) {
				UniqueUserInfo tmp = new UniqueUserInfo();
				tmp.copyFromUserInfo(userInfo);
				to.add(tmp);
			}
		}
	}

}
