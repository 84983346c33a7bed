/*
 * Adapter for the recommended app rows. It keeps two lists indexed like mDataGames: mDownloading
 * holds 0 for none, 1 for downloading and 2 for downloaded, and mGetSuccess holds whether the
 * reward was claimed. addGameInfos and reflush keep all three lists the same length. The setters
 * find rows by app id and then refresh the view. Rows with activationOnly 3 run a countdown
 * through mHandler that turns them into claimable rows (state 4) when it reaches zero. Button
 * clicks call the activity's ItemClick with position + 1 to match list positions.
 */
package os.xiehou360.im.mei.activity.recommend;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GameRecommendInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

public class GameRecommendAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private GameRecommendActivity mContext;
	private List<GameRecommendInfo> mDataGames;
	private List<Integer> mDownloading;
	private List<Boolean> mGetSuccess;
	/**
	 * App ids with a countdown tick already pending, so repeated getView calls for one row
	 * schedule only one timer at a time.
	 */
	private List<String> mCounting = new ArrayList<String>();
	private Handler mHandler;
	/**
	 * Starts true, so first-time rows show their reward text until the server's flag arrives.
	 */
	private boolean hasReward = true;
	private ImageLoader mImageLoader;

	public GameRecommendAdapter(GameRecommendActivity context) {
		mContext = context;
		mImageLoader=ImageLoader.getInstance(context);
		mInflater = LayoutInflater.from(context);
		mDataGames = new ArrayList<GameRecommendInfo>();
		mDownloading = new ArrayList<Integer>();
		mGetSuccess = new ArrayList<Boolean>();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 1034 carries an app id and the seconds left. At 0 the row becomes state
				// 4, and each refresh calls getView again, which schedules the next tick while the
				// row is still state 3. With remainSecond 2, the row ticks to 1, then to 0, then
				// shows the claim button.
				case 1034:
					String appid = (String) msg.obj;
					int second = msg.arg1;
					System.err.println(appid + ":" + second);
					if (second == 0) {
						setCanGet(appid);
					}
					notifyDataSetChanged();
					break;
				}
			}
		};
	}

	private void setCanGet(String appid) {
		for (int i = 0; i < mDataGames.size(); i++) {
			if (appid.equals(mDataGames.get(i).getAppid())) {
				mDataGames.get(i).setActivationOnly(4);
			}
		}
	}

	/**
	 * New rows are appended with status 0 and unclaimed, keeping the parallel lists aligned with
	 * mDataGames.
	 */
	public void addGameInfos(List<GameRecommendInfo> infos) {
		mDataGames.addAll(infos);
		for (int i = 0; i < infos.size(); i++) {
			mDownloading.add(0);
			mGetSuccess.add(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Marks every row with this app id as claimed, whatever the value of get.
	 */
	public void setGetFinish(String appid, boolean get) {
		for (int i = 0; i < mDataGames.size(); i++) {
			if (mDataGames.get(i).getAppid().equals(appid)) {
				mGetSuccess.set(i, true);
			}
		}
		notifyDataSetChanged();
	}

	public void setHavedInstalled(String appid) {
		for (int i = 0; i < mDataGames.size(); i++) {
			if (mDataGames.get(i).getAppid().equals(appid)) {
				mDataGames.get(i).setActivationOnly(2);
			}
		}
		notifyDataSetChanged();
	}

	public void reflush(List<GameRecommendInfo> infos) {
		mDataGames.clear();
		mDataGames.addAll(infos);
		mDownloading.clear();
		mGetSuccess.clear();
		for (int i = 0; i < infos.size(); i++) {
			mDownloading.add(0);
			mGetSuccess.add(false);
		}
		notifyDataSetChanged();
	}

	public void setHasReward(boolean reward) {
		hasReward = reward;
		notifyDataSetChanged();
	}

	public boolean getHasReward() {
		return hasReward;
	}

	/**
	 * Takes an adapter index; the activity passes the list position minus 1.
	 */
	public void setDownloading(int position) {
		mDownloading.set(position, 1);
		notifyDataSetChanged();
	}

	public void setDownloadFinish(String appid) {
		for (int i = 0; i < mDataGames.size(); i++) {
			if (appid.equals(mDataGames.get(i).getAppid())) {
				mDownloading.set(i, 2);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns false when no row has the id; when several rows share it, the last match decides.
	 */
	public boolean getHasGet(String appid) {
		boolean get = false;
		for (int i = 0; i < mDataGames.size(); i++) {
			if (appid.equals(mDataGames.get(i).getAppid())) {
				get = mGetSuccess.get(i);
			}
		}
		return get;
	}

	/**
	 * Takes an adapter index and returns 0, 1 or 2 as in mDownloading.
	 */
	public int getDownStatus(int position) {
		return mDownloading.get(position);
	}

	@Override
	public int getCount() {
		return mDataGames.size();
	}

	@Override
	public GameRecommendInfo getItem(int position) {
		return mDataGames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void updateData(String appid, int second) {
		for (int i = 0; i < mDataGames.size(); i++) {
			// Updates every row that shares this app id.
			if (appid.equals(mDataGames.get(i).getAppid())) {
				mDataGames.get(i).setRemainSecond(second);
			}
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecommendViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_game_recommend,
					null);
			holder = new RecommendViewHolder();
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_game_icon);
			holder.tvGameName = (TextView) convertView
					.findViewById(R.id.tv_game_name);
			holder.tvGameDesc = (TextView) convertView
					.findViewById(R.id.tv_game_desc);
			holder.tvWeard = (TextView) convertView
					.findViewById(R.id.tv_game_weard);
			holder.btnDown = (Button) convertView
					.findViewById(R.id.btn_download_game);
			holder.viewDiv = convertView.findViewById(R.id.div_view1);
			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag();
		}
		final GameRecommendInfo gameInfo = getItem(position);
		mImageLoader.download(gameInfo.getIcon(), holder.ivIcon, R.drawable.img_default);

		holder.tvGameDesc.setText(gameInfo.getAppSlogan());
		holder.tvGameName.setText(gameInfo.getAppName());
		holder.tvWeard.setText(gameInfo.getRewardString());
		// The button label and its enabled state follow activationOnly and the row's download
		// status, because the same button triggers ItemClick for every state.
		if (gameInfo.getActivationOnly() == 1) {// 可以首次赠送激活
			if (hasReward) {
				holder.tvWeard.setVisibility(View.VISIBLE);
			} else {
				holder.tvWeard.setVisibility(View.GONE);
			}
			if (mDownloading.get(position) == 1) {
				holder.btnDown.setEnabled(false);
				holder.btnDown.setText("下载中");
			} else if (mDownloading.get(position) == 2) {
				holder.btnDown.setEnabled(true);
				holder.btnDown.setText("安装");
			} else {
				holder.btnDown.setEnabled(true);
				holder.btnDown.setText("下载");
			}
		} else if (gameInfo.getActivationOnly() == 2) {// 可以更多赠送
			holder.tvWeard.setVisibility(View.VISIBLE);
			// For state 2, an installed package takes priority over the download status, so the
			// button shows open even if a download finished earlier.
			if (mContext.isAvilible(mContext, gameInfo.getPackName())) {
				holder.btnDown.setEnabled(true);
				holder.btnDown.setText("打开");
			} else if (mDownloading.get(position) == 1) {
				holder.btnDown.setEnabled(false);
				holder.btnDown.setText("下载中");
			} else if (mDownloading.get(position) == 2) {
				holder.btnDown.setEnabled(true);
				holder.btnDown.setText("安装");
			} else {
				holder.btnDown.setEnabled(true);
				holder.btnDown.setText("下载");
			}
		} else if (gameInfo.getActivationOnly() == 3) {// 使用软件。。。赠送
			holder.btnDown.setEnabled(false);
			holder.btnDown.setText("使用软件3\n分钟可领取");
			final String countAppid = gameInfo.getAppid();
			if (!mCounting.contains(countAppid)) {
				mCounting.add(countAppid);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The app id is removed first so the next getView can schedule another
						// tick. When remainSecond is already 0, nothing is posted and the
						// countdown ends.
						mCounting.remove(countAppid);
						if (gameInfo.getRemainSecond() > 0) {
							int t = gameInfo.getRemainSecond() - 1;
							System.err.println(gameInfo.getRemainSecond());
							System.err.println(t);
							updateData(gameInfo.getAppid(), t);
							Message msg = mHandler.obtainMessage();
							msg.what = 1034;
							msg.obj = gameInfo.getAppid();
							msg.arg1 = t;
							mHandler.sendMessage(msg);
						}
					}
				}, 1500);
			}
		} else {// 可以领取赠送
			if (mGetSuccess.get(position)) {
				holder.btnDown.setEnabled(false);
				holder.btnDown.setText("已领取");
			} else {
				holder.btnDown.setEnabled(true);
				holder.btnDown.setText("领取");
			}
		}
		holder.btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds 1 so that ItemClick's position - 1 lands back on this row's adapter index.
				mContext.ItemClick(gameInfo, position + 1);
			}
		});
		return convertView;
	}
}
