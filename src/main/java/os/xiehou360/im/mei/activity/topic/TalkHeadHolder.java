/*
 * Holds view references for the talk head and has no logic. Only the activity is set at
 * construction; every other field stays null until other code assigns it.
 */
package os.xiehou360.im.mei.activity.topic;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.widget.TextViewFixTouchConsume;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 话题动态详情顶部（include_talk_head）的控件：发布者、内容、图片、评论数与喜欢；活动话题另有礼物与喜欢数一栏。
 */
public class TalkHeadHolder {

	/**
	 * Final and set once. The view fields can still be assigned after construction.
	 */
	final Activity activity;
	/**
	 * Package-private, like infoText and the act fields, so only code in this package can set it.
	 * The public fields can be set from anywhere.
	 */
	View splitView;
	public LinearLayout allLayout;
	public ImageView headImage;
	public UserNameTextView nameText;
	public TextView ageText;
	public ImageView authImage;
	public ImageView vipImage;
	public TextView titleText;
	public TextView timeText;
	TextViewFixTouchConsume infoText;
	TextView commentCountText;
	public TextView loveText;
	public LinearLayout imageLayout, imageRow1, imageRow2;
	public FrameLayout[] imageFrames;
	public ImageView[] images;
	TextView topicText;
	LinearLayout topicLayout;
	// 活动话题
	RelativeLayout actLayout;
	ImageView actImage;
	LinearLayout loveLayout;
	ImageView loveIcon;
	TextView loveCountText;
	ImageView sendGiftButton;
	ImageView[] giftImages;

	public TalkHeadHolder(Activity activity) {
		this.activity = activity;
	}
}
