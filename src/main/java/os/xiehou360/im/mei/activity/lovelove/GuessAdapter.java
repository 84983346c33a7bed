/*
 * Keeps its own list of GuessInfo items, filled by callers through clearData and addData. Each
 * item is bound to an item_lovelove_guess row with a square image. Broadcast receivers change the
 * list in place through updateStatus and remove, matching items by id. open picks the target
 * screen from the viewer uid given to setUid and from the item's status; row clicks and the list's
 * item listeners both call it.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.GuessInfo;

import os.xiehou360.im.mei.R;

/**
 * 恋恋列表（最新、关注、某人的）：一项显示发布者、方形的题图、问题和评论数。点一项：自己发的或已答过的进详情
 * （LoveLoveDetailInfoNewModeActivity），未答的进答题（LoveLoveAnswerNewModeActivity）。
 */
public class GuessAdapter extends BaseAdapter {

	private final Activity activity;
	/**
	 * Side length, in pixels, of the square question image.
	 */
	private final int width;
	private final List<GuessInfo> items = new ArrayList<GuessInfo>();
	/**
	 * The viewer's uid as text, compared in open with each item's author uid. Until setUid is
	 * called it is null, so no item counts as the viewer's own.
	 */
	private String uid;

	public GuessAdapter(Activity activity, int width) {
		this.activity = activity;
		this.width = width;
	}

	public void setUid(Object uid) {
		// String.valueOf turns a numeric uid into text; a null argument becomes the text "null".
		this.uid = String.valueOf(uid);
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addData(List<? extends GuessInfo> list) {
		// Appends, so paging adds to what is already shown; call clearData first to replace the
		// list.
		items.addAll(list);
		notifyDataSetChanged();
	}

	/** 某题的答题状态变了（答完题后的广播） */
	public void updateStatus(String id, String status) {
		// Every item with the id is updated, so duplicates stay consistent; items with a null id
		// are skipped.
		for (GuessInfo info : items) {
			if (info.getId() != null && info.getId().equals(id)) {
				info.setStatus(status);
			}
		}
		notifyDataSetChanged();
	}

	/** 某题已删除 */
	public void remove(String id) {
		// Walks backwards so removing an item does not shift the ones still to check; all copies
		// with the id are removed.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).getId() != null && items.get(i).getId().equals(id)) {
				items.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	/** 打开一题：自己的或已答过的看详情，否则去答题 */
	public void open(GuessInfo info) {
		Intent intent;
		// Status "0" means not yet answered, and a null status counts as unanswered too. Someone
		// else's item with status "0" opens the answer screen; with "1" it opens the detail
		// screen.
		if ((info.getUid() != null && info.getUid().equals(uid)) || (info.getStatus() != null && !"0".equals(info.getStatus()))) {
			intent = new Intent(activity, LoveLoveDetailInfoNewModeActivity.class);
		} else {
			intent = new Intent(activity, LoveLoveAnswerNewModeActivity.class);
		}
		intent.putExtra("love_love_id", info.getId());
		activity.startActivity(intent);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public GuessInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_lovelove_guess, parent, false);
			// Set only when a row is first inflated; recycled rows keep the square size they
			// already have.
			convertView.findViewById(R.id.iv_lovelove_image).setLayoutParams(
					new LinearLayout.LayoutParams(width, width));
		}
		final GuessInfo info = items.get(position);
		ImageLoader loader = ImageLoader.getInstance(activity);
		// Placeholders show until each download finishes. A comment count of zero shows a word
		// label instead of the number.
		loader.displayImage(info.getHeadUrl(), (ImageView) convertView.findViewById(R.id.head_img), R.drawable.avatar);
		loader.displayImage(info.getImageUrl(), (ImageView) convertView.findViewById(R.id.iv_lovelove_image),
				R.drawable.img_default);
		((TextView) convertView.findViewById(R.id.username_tv)).setText(info.getNickName());
		((TextView) convertView.findViewById(R.id.tv_lovelove_question_title)).setText(info.getQuestion());
		((TextView) convertView.findViewById(R.id.tv_comment_count)).setText(
				info.getCommentCount() == 0 ? "评论" : String.valueOf(info.getCommentCount()));
		((TextView) convertView.findViewById(R.id.tv_create_time)).setText(info.getCreateTime());
		// A new listener is set on every bind, so a recycled row opens the item it now shows, not
		// the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(info);
			}
		});
		return convertView;
	}
}
