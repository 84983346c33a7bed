/*
 * Adapts a list of GuessInfo items to item_lovelove_guess rows. Each row shows the avatar,
 * question image, nickname, question, comment count and time. The list passed in is held by
 * reference, so changes made through that reference show after notifyDataSetChanged.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.GuessInfo;

import os.xiehou360.im.mei.R;

/** 我答过的题：一项显示发布者、题图和问题（item_lovelove_guess） */
class AnswerListAdapter extends BaseAdapter {
	private final Activity activity;
	private final List answers;
	private final List questions;

	AnswerListAdapter(Activity activity, List answers, List questions) {
		this.activity = activity;
		this.answers = answers;
		this.questions = questions;
	}

	@Override
	public int getCount() {
		// The row count follows the answers list alone.
		return answers.size();
	}

	@Override
	public GuessInfo getItem(int position) {
		// Every element must be a GuessInfo or this cast fails.
		return (GuessInfo) answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given. Otherwise every field below is
		// rebound, so a reused row shows no stale data.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_lovelove_guess, parent, false);
		}
		GuessInfo info = getItem(position);
		ImageLoader loader = ImageLoader.getInstance(activity);
		// The avatar and img_default placeholders show until each download finishes; the comment
		// count below is written as a plain number, even when it is zero.
		loader.displayImage(info.getHeadUrl(), (ImageView) convertView.findViewById(R.id.head_img), R.drawable.avatar);
		loader.displayImage(info.getImageUrl(), (ImageView) convertView.findViewById(R.id.iv_lovelove_image),
				R.drawable.img_default);
		((TextView) convertView.findViewById(R.id.username_tv)).setText(info.getNickName());
		((TextView) convertView.findViewById(R.id.tv_lovelove_question_title)).setText(info.getQuestion());
		((TextView) convertView.findViewById(R.id.tv_comment_count)).setText(String.valueOf(info.getCommentCount()));
		((TextView) convertView.findViewById(R.id.tv_create_time)).setText(info.getCreateTime());
		return convertView;
	}
}
