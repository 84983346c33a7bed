/*
 * Binds a list of photo replies to list rows, one row per reply, showing name, relative time,
 * avatar and text with smiley spans. The list is held by reference, and setCommentList only swaps
 * that reference without calling notifyDataSetChanged, so callers refresh the view themselves.
 * getView reuses rows through a ViewHolder kept in the view's default tag. It gives the last row
 * different divider styling. It also attaches an avatar click that opens either the current user's
 * own profile or another user's profile, depending on the uid stored in shared preferences.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class CommentAdapter extends BaseAdapter {
	Context context;

	List<UserPhotoReply> commentList = null;

	ImageLoader imageLoader;

	LayoutInflater mLayoutInflater;

	Resources resources;

	FaceUtil faceUtil;

	/**
	 * Obtains the image loader, inflater, resources and FaceUtil once here, so getView does not
	 * look them up for every row.
	 */
	public CommentAdapter(Context context, List<UserPhotoReply> commentList) {
		this.context = context;
		this.imageLoader = ImageLoader.getInstance(context);
		this.mLayoutInflater = LayoutInflater.from(context);
		this.resources = context.getResources();
		this.commentList = commentList;
		faceUtil = new FaceUtil(context);
	}

	@Override
	public int getCount() {
		// The row count is the list size, so the list must be non-null before the adapter is
		// attached to a view.
		return commentList.size();
	}

	public List<UserPhotoReply> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<UserPhotoReply> commentList) {
		this.commentList = commentList;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the reply; code that needs the reply object
		// reads it through getCommentList().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a fresh row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_photo_comment, null);
			holder = new ViewHolder();

			holder.head_img = (ImageView) convertView
					.findViewById(R.id.head_img);

			holder.username_tv = (UserNameTextView) convertView
					.findViewById(R.id.username_tv);

			holder.lasttime_tv = (TextView) convertView
					.findViewById(R.id.lasttime_tv);

			holder.content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.line_view1 = convertView.findViewById(R.id.line_view1);
			holder.line_view2 = convertView.findViewById(R.id.line_view2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last row gets both divider lines in the deep colour. Other rows get the normal line
		// colour plus the item background drawable. Both branches set both lines because a
		// recycled view may still carry the other style.
		if (position == commentList.size() - 1) {
			holder.line_view1.setBackgroundColor(resources
					.getColor(R.color.line_color_deep));
			holder.line_view2.setBackgroundColor(resources
					.getColor(R.color.line_color_deep));
		} else {
			holder.line_view2.setBackgroundColor(resources
					.getColor(R.color.line_color));
			holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
		}

		final UserPhotoReply userPhotoReply = commentList.get(position);

		holder.username_tv.setText(userPhotoReply.getName());// 用户昵称

		holder.lasttime_tv.setText(Commtool.getDaysBetween3(userPhotoReply
				.getTime()));// 最新回复时间

		imageLoader.download(userPhotoReply.getHead(), holder.head_img,
				R.drawable.commhead);// 用户头像

		holder.content_tv.setText(faceUtil.addSmileySpans(userPhotoReply
				.getContent()));// 内容

		// A new listener is set on every bind, so a click refers to this row's reply and not to
		// the reply the recycled view showed before.
		holder.head_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the logged-in uid equals the reply author's uid, the self profile opens with
				// no extras. Otherwise a UserInfo carrying the author's uid, name and avatar is
				// passed to the other-user profile as the "userInfo" extra.
				String userId = SharedPreEditor.getUserInfo(context,
						"Uid");
				if (userId.equals(userPhotoReply.getUid())) {
					Intent it = new Intent(context,
							UserInfoSelfActivity.class);
					context.startActivity(it);
				} else {
					Intent it = new Intent(context,
							UserInfoOtherActivity.class);
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(userPhotoReply.getUid());
					userInfo.setName(userPhotoReply.getName());
					userInfo.setHead(userPhotoReply.getHead());
					it.putExtra("userInfo", userInfo);
					context.startActivity(it);
				}
			}
		});
		// Stores the integer 1 as a keyed tag under the app_name resource id, separate from the
		// holder kept in the default tag.
		convertView.setTag(R.string.app_name, 1);
		return convertView;
	}

	/**
	 * Cached child views of one row; getView fills head_img, username_tv, content_tv, lasttime_tv
	 * and the two line views.
	 */
	static final class ViewHolder {

		ImageView head_img; // 头像

		UserNameTextView username_tv; // 用户名称

		TextView content_tv; // 内容

		TextView lasttime_tv; // 发表时间

		FrameLayout title_framelayout;

		ImageView img_title; // 小组封面

		ImageView ic_notification; // 全局通知

		TextView title_state_tv;
		View line_view1;
		View line_view2;
	}
}
