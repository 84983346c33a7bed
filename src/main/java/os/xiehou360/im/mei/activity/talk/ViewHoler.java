/*
 * Holds the views of one list row: head and badge images, six image views with six frame layouts,
 * the text fields, the user name view and three linear layouts.
 */
package os.xiehou360.im.mei.activity.talk;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.widget.UserNameTextView;

class ViewHoler {
	
	ImageView head,ic_viptype,iv1,iv2,iv3,iv4,iv5,iv6,play_img;
	ImageView iv_top;//置顶图标
	
	ImageView[] ivs;
	
	TextView age,comment,haveMore,time,likeNum,title_tv,talkCity;
	EllipsizingTextView talkTitle;
	UserNameTextView name;
	LinearLayout llImgAll,llImg1,llImg2;
	FrameLayout fl1,fl2,fl3,fl4,fl5,fl6;
	FrameLayout[] fls;
}
