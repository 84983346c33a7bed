/*
 * Adapts the detail screen's comments to comment_item rows. Each row shows the avatar, nickname,
 * time and content, with face codes turned into images by FaceUtil. It also has a reply button
 * whose listener comes from the detail activity.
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
import com.cn.nortenex.andengine.model.LoveComment;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.FaceUtil;

/** 详情页的评论：头像、名字、内容（表情换成图）、时间；点回复按钮回复那人 */
class CommentAdapter extends BaseAdapter {
	/**
	 * context inflates rows and loads images; activity is the detail screen that builds the reply
	 * listeners.
	 */
	private final Activity context;
	private final LoveLoveDetailInfoNewModeActivity activity;
	private final List<LoveComment> comments;
	/**
	 * One FaceUtil per adapter, reused for every row.
	 */
	private final FaceUtil faceUtil;

	CommentAdapter(Activity context, LoveLoveDetailInfoNewModeActivity activity, List<LoveComment> comments) {
		this.context = context;
		this.activity = activity;
		this.comments = comments;
		this.faceUtil = new FaceUtil(context);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public LoveComment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are rebound in full below, including the reply listener.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.comment_item, parent, false);
		}
		// A null content is converted as empty text instead of being passed to FaceUtil.
		LoveComment comment = comments.get(position);
		ImageLoader.getInstance(context).displayImage(comment.getHead(),
				(ImageView) convertView.findViewById(R.id.head_icon), R.drawable.avatar);
		((TextView) convertView.findViewById(R.id.nick_tv)).setText(comment.getName());
		((TextView) convertView.findViewById(R.id.comment_content_tv)).setText(faceUtil.convert(comment.getContent() == null ? ""
				: comment.getContent()));
		((TextView) convertView.findViewById(R.id.comment_date_tv)).setText(comment.getTime());
		// A new listener is set on every bind; without it a recycled row would reply to the
		// comment it showed before. The position is passed along with the comment.
		convertView.findViewById(R.id.btn_reply).setOnClickListener(
				LoveLoveDetailInfoNewModeActivity.createReplyListener(activity, comment, position));
		return convertView;
	}
}
