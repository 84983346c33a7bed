/*
 * Single-method callback that both super-gift views call with (true, 2, null) when their animation
 * ends.
 */
package os.xiehou360.im.mei.activity.channel;

import com.cn.nortenex.andengine.model.FriendDinamicInfo;

public interface ChannelStarImpl {
	public void showStar(boolean showStart,int stype,FriendDinamicInfo friendDinamicInfo);
}
