/*
 * Backs the gift list with one row per received gift, showing the sender's head, name with VIP
 * level, gift name and count, and a relative time. Rows only ever get appended through addInfos,
 * one page at a time from the activity. Each head image opens either the user's own profile or the
 * sender's profile, decided by comparing uids with the one passed in.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.TalkAwardInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class TalkGetGiftListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<TalkAwardInfo> mGiftList;
	private Context mContext;
	private ImageLoader mImageLoader;
	private String mUid;
	public TalkGetGiftListAdapter(Context mContext,String uid) {

		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		mGiftList = new ArrayList<TalkAwardInfo>();
		mImageLoader = ImageLoader.getInstance(mContext);
		this.mUid = uid;
	}

	/**
	 * Appends rather than replaces, so each new page lands after the earlier ones.
	 * notifyDataSetChanged then redraws the list.
	 */
	public void addInfos(List<TalkAwardInfo> list) {
		mGiftList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGiftList.size();
	}

	@Override
	public TalkAwardInfo getItem(int position) {
		return mGiftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position. TalkGetGiftListActivity reads this id as an index into the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GetGiftHolder viewHolder;
		// Inflates and caches child views only for a fresh row. Recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_talk_getgift, null);
			viewHolder = new GetGiftHolder();
			viewHolder.ivHead = (ImageView) convertView
					.findViewById(R.id.head_img);
			viewHolder.userName = (UserNameTextView) convertView
					.findViewById(R.id.username_tv);
			viewHolder.tvGift = (TextView) convertView
					.findViewById(R.id.tv_talk_gift);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.lasttime_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GetGiftHolder) convertView.getTag();
		}

		final TalkAwardInfo info = mGiftList.get(position);
		mImageLoader.download(info.getHead(), viewHolder.ivHead,
				R.drawable.img_default);
		viewHolder.tvTime.setText(Commtool.getDaysBetween5(info
				.getUpdateDate()));
		viewHolder.userName.setText(info.getName(),info.getVipLevel(),mUid);
		// The label joins the gift name and count with an "X". For example, a gift named Rose with
		// a count of 3 shows as "RoseX3".
		viewHolder.tvGift.setText(info.getGiftName()+"X"+info.getGiftCodeNum());
		// The listener is replaced on every bind, so a recycled row opens the user of its current
		// item, not of the item it showed before.
		viewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// A match with the user's own uid opens the self screen with no extras. Any other
				// uid opens the other-user screen with the uid, name and head passed in a
				// UserInfo.
				if (info.getUid().equals(mUid)) {
					Intent it = new Intent(mContext,
							UserInfoSelfActivity.class);
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext,
							UserInfoOtherActivity.class);
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(info.getUid());
					userInfo.setName(info.getName());
					userInfo.setHead(info.getHead());
					it.putExtra("userInfo", userInfo);
					mContext.startActivity(it);
				}

			}
		});
		return convertView;
	}


}
