/*
 * A time-ordered post list that reuses TalkAdapter rows with no listener, so row clicks do nothing
 * until setActionListener supplies one.
 */
package os.xiehou360.im.mei.adapter;

import java.util.List;

import android.app.Activity;

/**
 * 话题活动详情中的帖子列表（按时间）：与 TalkAdapter 同样的帖子行，动作经 setActionListener 交给页面
 */
public class TalkListAdapter extends TalkAdapter {

	public TalkListAdapter(Activity activity, List items, int screenWidth) {
		super(activity, items, null, null);
	}
}
