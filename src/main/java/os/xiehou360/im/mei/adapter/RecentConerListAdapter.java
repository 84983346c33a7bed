/*
 * Lists users, each with an avatar, name and a challenge button. Tapping the avatar or name opens
 * that user's profile. Tapping the button records the user in the recent-guess table on a
 * background AsyncTask and starts a guess through GuessBetHandler. The current user's own row gets
 * a blank, disabled button.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.GuessBetHandler;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.RecentGuessDao;

public class RecentConerListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mLayoutInflater;
	ImageLoader imageLoader;
	GuessBetHandler mBetHandler;
	List<UserInfo> userInfos;
	private String selfUid;
	private RecentGuessDao recentGuessDao;
	int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Builds one GuessBetHandler for all rows and a RecentGuessDao on the application's shared
	 * SQLite instance; selfUid is read once here.
	 */
	public RecentConerListAdapter(List<UserInfo> userInfos, Context context) {
		super();
		this.userInfos = userInfos;
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
		mBetHandler = new GuessBetHandler(context);
		selfUid = SharedPreEditor.getUserInfo(context, "Uid");
		recentGuessDao = new RecentGuessDao(XiehouApplication
				.getInstance().getSqliteInstance());

	}

	public List<UserInfo> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(List<UserInfo> userInfos) {
		this.userInfos = userInfos;
	}

	@Override
	public int getCount() {
		return userInfos.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.listitem_multitype, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.multi_item_iv);
			holder.name = (TextView) convertView
					.findViewById(R.id.multi_item_tv);
			holder.btn = (TextView) convertView
					.findViewById(R.id.multi_item_btn);
			holder.split = convertView
					.findViewById(R.id.multi_item_line_deep);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The bottom split line is reset to GONE on every bind and shown only on the last row,
		// because rows are recycled.
		holder.split.setVisibility(View.GONE);
		if (position == userInfos.size() - 1) {
			holder.split.setVisibility(View.VISIBLE);
		}
		if (position < userInfos.size()) {
			UserInfo info = userInfos.get(position);
			imageLoader.download(info.getHead(), holder.img,
					R.drawable.commhead);
			holder.name.setText(info.getName());
			// The normal button state is restored first, since a recycled row may have been
			// disabled for the current user.
			holder.btn.setText("挑战");
			holder.btn.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.btn.setEnabled(true);
			holder.btn.setBackgroundResource(R.drawable.btn_blue);
			// On the current user's own row the button gets empty text, is disabled and gets an
			// empty BitmapDrawable background, so no challenge can start.
			if (info.getUid().equals(selfUid)) {
				holder.btn.setText("");
				holder.btn.setEnabled(false);
				holder.btn.setBackgroundDrawable(new BitmapDrawable());
			}
			// Listeners are rebuilt on each bind with this position; kind 2 starts a challenge,
			// and kind 1 (avatar and name) opens the profile.
			holder.btn.setOnClickListener(getListener(2, position));
			holder.img.setOnClickListener(getListener(1, position));
			holder.name.setOnClickListener(getListener(1, position));
		}
		return convertView;
	}

	/**
	 * type here is the parameter, not the field. index is checked again at click time because
	 * setUserInfos may have swapped in a shorter list after binding.
	 */
	private View.OnClickListener getListener(final int type, final int index) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index > userInfos.size() - 1 || index < 0)
					return;
				UserInfo infos = userInfos.get(index);
				if (type == 1) {
					if (infos.getUid().equals(selfUid)) {
						Intent it = new Intent(context,
								UserInfoSelfActivity.class);
						context.startActivity(it);
					} else {
						Intent it = new Intent(context,
								UserInfoOtherActivity.class);
						it.putExtra("userInfo", infos);
						context.startActivity(it);
					}
				} else if (type == 2) {
					// The insert runs off the main thread, and guess() starts right away without
					// waiting for it to finish.
					new Task(infos).execute();
					mBetHandler.setUserInfo(infos);
					mBetHandler.guess();
				}
			}
		};
	}

	/**
	 * Writes one UserInfo into the recent-guess table on a background thread and returns nothing.
	 */
	class Task extends AsyncTask<Void, Void, Void> {

		UserInfo info;

		private Task(UserInfo info) {
			super();
			this.info = info;
		}

		@Override
		protected Void doInBackground(Void... params) {
			recentGuessDao.insertData(info);
			return null;
		}
	}
}
