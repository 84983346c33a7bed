/*
 * Binds a list of users to rows that show an avatar, a name and a follow button, and reuses row
 * views through a ViewHolder kept in each view's tag. Every click goes through getListener to the
 * one OnTalkClickItr given at construction, tagged with a TalkAdapterClickEnum and the row's
 * UserInfo. Avatar and name clicks ask for the person page, and the button asks to follow. How the
 * button looks depends on whether the row is the user set by setSelfUid and on the row's relation
 * code.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.data.TalkAdapterClickEnum;
import os.xiehou360.im.mei.interfaces.OnTalkClickItr;

public class SimpleMultiAdapter extends BaseAdapter {

	/**
	 * Receives every click from every row, so it must be non-null before any row is clicked,
	 * because the listeners call it directly.
	 */
	private OnTalkClickItr					mTalkClickItr;
	private List<UserInfo>					mData;
	private LayoutInflater					mInflater;
	private ImageLoader						mImageLoader;
	/**
	 * Compared against each row's uid; while it is null no row counts as the current user, so
	 * every row gets a followed or follow state.
	 */
	private String							selfUid;

	public SimpleMultiAdapter(Context context, List<UserInfo> data, OnTalkClickItr talkClickItr) {
		mTalkClickItr = talkClickItr;
		mData = data;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to be
	 * redrawn.
	 */
	public void setData(List<UserInfo> data) {
		this.mData = data;
	}

	public void setSelfUid(String selfUid) {
		this.selfUid = selfUid;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never called for any position.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_multitype, null);
			holder = new ViewHolder();

			holder.img = (ImageView) convertView.findViewById(R.id.multi_item_iv);
			holder.name = (TextView) convertView.findViewById(R.id.multi_item_tv);
			holder.btn = (TextView) convertView.findViewById(R.id.multi_item_btn);
			holder.line = convertView.findViewById(R.id.multi_item_line);
			holder.lineDeep = convertView.findViewById(R.id.multi_item_line_deep);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the last row shows the deep divider; with 3 users, position 2 gets lineDeep and
		// positions 0 and 1 get line. Both views are set on every bind because a recycled row may
		// carry either state.
		if (position != mData.size() - 1) {
			holder.lineDeep.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.lineDeep.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.GONE);
		}

		if (position < mData.size()) {
			UserInfo info = mData.get(position);
			mImageLoader.loadWidthoutResource(info.getHead(), holder.img);
			holder.name.setText(info.getName());

			// A disabled button ignores clicks, so a follow listener left over from a recycled row
			// cannot fire here.
			if (info.getUid().equals(selfUid)) {//就是自己
				holder.btn.setText("");
				holder.btn.setEnabled(false);
				holder.btn.setBackgroundResource(0);
			} else if (info.getRelation() == 1 || info.getRelation() == 2) {//已关注
				holder.btn.setText("已关注");
				holder.btn.setTextColor(XiehouApplication.getInstance().getResources().getColor(R.color.auxi_text_color));
				holder.btn.setEnabled(false);
				holder.btn.setBackgroundResource(0);
			} else {//未关注
				holder.btn.setText("关注");
				holder.btn.setEnabled(true);
				holder.btn.setTextColor(XiehouApplication.getInstance().getResources().getColor(R.color.white));
				holder.btn.setBackgroundResource(R.drawable.btn_blue);

				holder.btn.setOnClickListener(getListener(TalkAdapterClickEnum.followPerson, info, null));
			}

			holder.img.setOnClickListener(getListener(TalkAdapterClickEnum.toPersonPage, info, null));
			holder.name.setOnClickListener(getListener(TalkAdapterClickEnum.toPersonPage, info, null));
		}

		return convertView;
	}

	/**
	 * Captures the click type and up to two extras when the row is bound, so each click reports
	 * the UserInfo the row had at bind time; every caller here passes null as the second extra.
	 */
	private View.OnClickListener getListener(final TalkAdapterClickEnum type, final Object extra1, final Object extra2) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTalkClickItr.OnClick(type, extra1, extra2);
			}
		};
	}

	class ViewHolder {
		View		line;
		View		lineDeep;

		ImageView	img;
		TextView	name;
		TextView	btn;
	}
}
