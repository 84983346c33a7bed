/*
 * Comparator that orders users by level, highest first.
 */
package os.xiehou360.im.mei.utils.live;

import java.util.Comparator;

import com.cn.nortenex.andengine.model.UserInfo;

/**
 * 用户信息排序
 *
 */
public class UserinfoSort implements Comparator<UserInfo> {

	@Override
	public int compare(UserInfo lhs, UserInfo rhs) {
		// For levels 5 and 3 this returns -1, so 5 sorts first; equal levels return 0.
		return lhs.getLevel() > rhs.getLevel() ? -1 : (lhs.getLevel() == rhs.getLevel() ? 0 : 1);
	}
	
}
