package os.xiehou360.im.mei.activity.talk;

import android.widget.ImageView;
import android.widget.TextView;

import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 聊天界面ListView所对应Adapter中显示Item内容的ViewHolder
 *
 */
class GetGiftHolder {

	/** 头像 */
	ImageView ivHead;

	/** 姓名 */
	UserNameTextView userName;
	/** 礼物 */
	TextView tvGift;
	/** 时间 */
	TextView tvTime;
}
