/*
 * Binds TalkItem entries into listitem_talk_detail rows, either as talks with like and comment
 * counts or, through the reply constructor, as replies without them. Each bind refills the
 * recycled row's ViewHolder and spreads the comma-separated small-image string over up to six
 * frames. It also wires head, like, comment and picture clicks to onAction, which forwards them
 * with the talk and position to the FaceInsertListener if one is set. setData replaces the list
 * and setActionListener replaces the listener; neither redraws by itself.
 */
package os.xiehou360.im.mei.adapter;

import java.util.List;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.TalkItem;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.enums.TalkAction;
import os.xiehou360.im.mei.listener.FaceInsertListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;

/**
 * 旧版说说列表（与 talk.TalkAdapter 同样的行 listitem_talk_detail）：
 * 说说（头像、昵称、内容、小图、时间、赞数、评论数），或一条说说的回复（写回复的人、内容）。
 * 行上的头像、赞、评论、小图交给 FaceInsertListener.onAction（toPersonPage、addLove、comment、toBigPicPage）；
 * 整行点击由列表的 OnItemClickListener 处理。
 */
public class TalkAdapter extends BaseAdapter {
	/**
	 * The row layout has six image slots, so the loop in getView binds at most this many URLs.
	 */
	private static final int MAX_IMAGES = 6;
	private Activity activity;
	private List talks;
	/** 回复列表（说说详情、话题帖子详情） */
	private boolean replies;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private FaceUtil faceUtil;
	private FaceInsertListener listener;

	/**
	 * 说说列表
	 * @param uid 列表所属用户，空则为全部
	 */
	public TalkAdapter(Activity activity, List talks, String uid, FaceInsertListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.talks = talks;
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader = ImageLoader.getInstance(activity);
		this.faceUtil = new FaceUtil(activity);
	}

	/**
	 * 回复列表
	 */
	public TalkAdapter(Activity activity, FaceInsertListener listener, List replies) {
		// Delegates to the main constructor, then sets replies. That flag hides the like and
		// comment counts and lets the reply author's name stand in for a missing nickname.
		this(activity, replies, null, listener);
		this.replies = true;
	}

	/**
	 * Takes effect on the next click of any bound row, because onAction reads the field at click
	 * time rather than at bind time.
	 */
	public void setActionListener(FaceInsertListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the list without notifying, so notifyDataSetChanged is still needed for the list
	 * view to redraw.
	 */
	public void setData(List talks) {
		this.talks = talks;
	}

	/**
	 * Every row action passes through here and is dropped while no listener is set.
	 * TalkLikeAdapter and TalkListAdapter start in that state until setActionListener is called.
	 */
	private void onAction(TalkAction action, Object first, Object second) {
		if (listener != null) {
			listener.onAction(action, first, second);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return talks == null ? 0 : talks.size();
	}

	@Override
	public Object getItem(int position) {
		return talks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows carry their ViewHolder in the tag, so the findViewById lookups run only
		// when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_talk_detail, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.talk_item_iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.talk_item_tv_name);
			holder.age = (TextView) convertView.findViewById(R.id.age_tv);
			holder.content = (TextView) convertView.findViewById(R.id.tv_talk_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_talk_time);
			holder.love = (TextView) convertView.findViewById(R.id.talk_item_tv_love);
			holder.comment = (TextView) convertView.findViewById(R.id.tv_talk_comment);
			holder.images = new ImageView[] { (ImageView) convertView.findViewById(R.id.talk_item_iv1),
					(ImageView) convertView.findViewById(R.id.talk_item_iv2), (ImageView) convertView.findViewById(R.id.talk_item_iv3),
					(ImageView) convertView.findViewById(R.id.talk_item_iv4), (ImageView) convertView.findViewById(R.id.talk_item_iv5),
					(ImageView) convertView.findViewById(R.id.talk_item_iv6) };
			holder.imageAll = convertView.findViewById(R.id.talk_item_ll);
			holder.imageRow2 = convertView.findViewById(R.id.talk_item_ll2);
			holder.frames = new View[] { convertView.findViewById(R.id.talk_item_fl1), convertView.findViewById(R.id.talk_item_fl2),
					convertView.findViewById(R.id.talk_item_fl3), convertView.findViewById(R.id.talk_item_fl4),
					convertView.findViewById(R.id.talk_item_fl5), convertView.findViewById(R.id.talk_item_fl6) };
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TalkItem talk = (TalkItem) talks.get(position);
		// Click listeners are replaced on every bind because a recycled row may have shown another
		// talk. Each one captures this bind's talk and position.
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the author's page with userId when Commtool.stringValid accepts it,
				// otherwise with uid.
				onAction(TalkAction.toPersonPage, Commtool.stringValid(talk.getUserId()) ? talk.getUserId() : talk.getUid(), null);
			}
		});
		holder.love.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAction(TalkAction.addLove, talk, position);
			}
		});
		holder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAction(TalkAction.comment, talk, position);
			}
		});
		imageLoader.download(talk.getHead(), holder.head, R.drawable.commhead);
		// 回复的 replyName 为写回复的人（“回复 某人：”已在内容里）
		String name = replies && !Commtool.stringValid(talk.getNickname()) ? talk.getReplyName() : talk.getNickname();
		// Null fields become empty strings so a recycled row never keeps the previous talk's text.
		holder.name.setText(name == null ? "" : name);
		holder.age.setText(talk.getAge() == null ? "" : talk.getAge());
		String content = talk.getContent() == null ? "" : talk.getContent();
		holder.content.setText(faceUtil.addSmileySpans(content));
		holder.time.setText(talk.getTime() == null ? "" : talk.getTime());
		// Visibility is set in both branches, so a row's like and comment state never depends on
		// what it showed before.
		if (replies) {
			holder.love.setVisibility(View.GONE);
			holder.comment.setVisibility(View.GONE);
		} else {
			holder.love.setVisibility(View.VISIBLE);
			holder.comment.setVisibility(View.VISIBLE);
			holder.love.setText(String.valueOf(talk.getLikeCount()));
			holder.comment.setText(String.valueOf(talk.getCommentCount()));
		}
		// 小图以逗号分隔，最多显示6张
		String[] urls = Commtool.stringValid(talk.getSmallImages()) ? talk.getSmallImages().split(",") : new String[0];
		// 小图在 talk_item_ll 的两行里（每行3张），图所在的框和行随图显示
		holder.imageAll.setVisibility(urls.length > 0 ? View.VISIBLE : View.GONE);
		// For example, "a,b,c,d" gives 4 URLs: the block and the second row are visible, frames
		// 0-3 show and frames 4-5 are hidden. An empty string gives 0 URLs and hides the whole
		// block.
		holder.imageRow2.setVisibility(urls.length > 3 ? View.VISIBLE : View.GONE);
		// URLs beyond the sixth are ignored; each frame is set visible or GONE on every bind.
		for (int i = 0; i < MAX_IMAGES; i++) {
			if (i < urls.length) {
				holder.frames[i].setVisibility(View.VISIBLE);
				imageLoader.download(urls[i], holder.images[i], R.drawable.img_default);
				// Copies i into a final local so each picture's listener reports its own index to
				// toBigPicPage.
				final int index = i;
				holder.images[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onAction(TalkAction.toBigPicPage, talk, index);
					}
				});
			} else {
				holder.frames[i].setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding skips lookups. images and frames are parallel
	 * arrays indexed 0 to 5, one per picture slot.
	 */
	static final class ViewHolder {
		ImageView head;
		TextView name;
		TextView age;
		TextView content;
		TextView time;
		TextView love;
		TextView comment;
		ImageView[] images;
		View imageAll;
		View imageRow2;
		View[] frames;
	}
}
