/*
 * Declares a click callback carrying a GiftInfo item and its position.
 */
package os.xiehou360.im.mei.interfaces;

import com.cn.nortenex.andengine.model.GiftInfo;

public interface ItrGift {
	public void click(GiftInfo giftInfo, int position);
}
