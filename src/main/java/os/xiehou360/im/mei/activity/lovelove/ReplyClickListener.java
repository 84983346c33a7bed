/*
 * Captures one comment when it is built and passes it to the activity's static setReplyTarget on
 * each tap.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

import com.cn.nortenex.andengine.model.LoveComment;

/** 点一条评论的回复：输入框改为回复那人 */
class ReplyClickListener implements View.OnClickListener {
	private final LoveLoveDetailInfoNewModeActivity activity;
	private final LoveComment info;

	ReplyClickListener(LoveLoveDetailInfoNewModeActivity activity, int position, LoveComment info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		LoveLoveDetailInfoNewModeActivity.setReplyTarget(activity, info);
	}
}
