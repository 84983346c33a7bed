/*
 * Extends the topic package's TalkHeadHolder with three more views; the constructor leaves them
 * null, so whoever builds the holder must assign them before use.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import os.xiehou360.im.mei.widget.TextViewFixTouchConsume;

/**
 * 说说详情顶部（include_talk_head）的控件：话题动态详情的那些，加分隔线、内容与评论数。
 */
class TalkHeadHolder extends os.xiehou360.im.mei.activity.topic.TalkHeadHolder {

	View split;
	TextViewFixTouchConsume contentText;
	TextView reviewText;

	TalkHeadHolder(Activity activity) {
		super(activity);
	}
}
