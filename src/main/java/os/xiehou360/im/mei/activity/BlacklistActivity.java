/*
 * Shows the signed-in user's blacklist in a pull-to-refresh list and lets entries be removed from
 * it. The list is first filled from the local BlackListDao table. A pull, or opening the screen
 * when no refresh time has been saved under lasttime_black, asks FriendsList.blackList for the
 * server copy. Server replies arrive through the HttpMsg callbacks despatch and handleErrorInfo,
 * which post Messages to handler so that list, adapter and database change on the main thread.
 * Removal runs in order: the title button turns on delete mode, a row click opens a confirm
 * dialog, and confirming sends AddCancelBlack with step set to REMOVE.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.AddCancelBlack;
import com.cn.nortenex.andengine.entity.FriendsList;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.BlackListDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.XiehouDialog;

public class BlacklistActivity extends Activity implements View.OnClickListener,
		HttpMsg {
	private ImageButton title_left_imgbtn, title_right_imgbtn;
	private TextView title_tv;
	private PullToRefreshListView blacklist_Listview;
	private Button title_right_btn;
	private FriendsList friendsList;
	private Handler handler;
	// message type used for the next result passed to despatch()
	private int step = 1;
	/**
	 * Message kinds read by handleMessage; SUCCESS equals the starting value of step, so replies
	 * to the first fetch in onCreate are read as SUCCESS.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	private final int REMOVE = 3;
	BlackAdapter tAdapter;
	/**
	 * Rows currently shown; replaced on each successful fetch, and its size decides whether the
	 * title button may start delete mode.
	 */
	List<UserInfo> list;
	private BlackListDao blackListDao;
	/**
	 * Entry chosen for removal in showDialog; the REMOVE case of handleMessage deletes this same
	 * object from the adapter and from the database.
	 */
	private UserInfo userInfo;
	XiehouDialog xiehouDialog;
	UserconfigShareprefence userconfigShareprefence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pull_to_refresh_list);
		MobclickAgent.updateOnlineConfig(this);
		userconfigShareprefence = new UserconfigShareprefence(this);
		blackListDao = new BlackListDao(XiehouApplication.getInstance()
				.getSqliteInstance());
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_tv = (TextView) findViewById(R.id.title_text);
		title_right_imgbtn = (ImageButton) findViewById(R.id.title_right_imgbtn);
		title_right_imgbtn.setImageResource(R.drawable.ic_confirm);
		title_right_imgbtn.setOnClickListener(this);
		title_tv.setText(R.string.blacklist);
		title_tv.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn.setText("解除");
		title_right_btn.setOnClickListener(this);
		blacklist_Listview = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);

		// Shows the saved refresh time, or the current date when none is stored.
		blacklist_Listview.setLastUpdatetime(userconfigShareprefence
				.getConfig("lasttime_black", Commtool.getCurrentdate()));
		blacklist_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getView stores the row's UserInfo under the R.string.near_user key, kept apart
				// from the ViewHolder tag.
				UserInfo userVO = (UserInfo) view
						.getTag(R.string.near_user);

				System.out.println("dd");
				// Clicks only lead to removal while the adapter is in delete mode.
				if (tAdapter.isDelete())
					showDialog(userVO);
			}
		});
		blacklist_Listview
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					public void onRefresh() {
						// handleMessage clears loading on any reply, so another pull while a
						// request is outstanding is ignored.
						if (!loading) {
							loading = true;
							step = SUCCESS;
							// The refresh time is saved before the request is sent, so it changes
							// even if the fetch then fails.
							userconfigShareprefence.setConfig(
									"lasttime_black",
									Commtool.getCurrentdate());
							friendsList = new FriendsList(
									BlacklistActivity.this,
									BlacklistActivity.this, false);
							friendsList.blackList(SharedPreEditor.getUserInfo(
									BlacklistActivity.this, "Uid"));

						}
					}
				});

		initHander();
		list = blackListDao.getBlackList();
		tAdapter = new BlackAdapter(list);
		blacklist_Listview.setAdapter(tAdapter);
		// A null here means no refresh time has been saved yet, so the server list is fetched at
		// once. The label is set before the time is stored, so it falls back to the current date.
		if (userconfigShareprefence.getConfig("lasttime_black", null) == null) {
			blacklist_Listview.fresh();
			blacklist_Listview
					.setLastUpdatetime(userconfigShareprefence
							.getConfig("lasttime_black",
									Commtool.getCurrentdate()));
			friendsList = new FriendsList(BlacklistActivity.this,
					BlacklistActivity.this, false);
			userconfigShareprefence.setConfig("lasttime_black",
					Commtool.getCurrentdate());
			friendsList.blackList(SharedPreEditor.getUserInfo(
					BlacklistActivity.this, "Uid"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	private boolean loading = false;

	@SuppressLint("HandlerLeak")
	private void initHander() {

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply, whatever its kind, ends the refresh spinner and unlocks pulling.
				loading = false;
				blacklist_Listview.onRefreshComplete();
				switch (msg.what) {
				case SUCCESS:
					list = (List<UserInfo>) msg.obj;
					// A list reply builds a new adapter, whose delete flag starts off, and saves
					// the rows through insertBlackList. A null reply keeps the rows already shown.
					if (list != null) {
						if (list.size() == 0)
							Commtool.messageBox(BlacklistActivity.this,
									"黑名单列表为空");
						tAdapter = new BlackAdapter(list);
						blacklist_Listview.setAdapter(tAdapter);
						blackListDao.insertBlackList(list, true);
					} else {
						list = tAdapter.getUserInfos();
						Commtool.messageBox(BlacklistActivity.this, "黑名单列表为空");

					}

					break;
				case ERROR:
					// Closes the loading dialog that a removal request may have opened.
					CommLoadingDialog.closeDialog();
					Commtool.messageBox(BlacklistActivity.this, msg.obj
							.toString());
					break;
				case REMOVE:
					CommLoadingDialog.closeDialog();
					// The server accepted the removal, so the row leaves the shown list and then
					// the local table. list is pointed at the adapter's list so the title button
					// sees the new size.
					tAdapter.getUserInfos().remove(userInfo);
					list = tAdapter.getUserInfos();
					tAdapter.notifyDataSetChanged();
					blackListDao.deleteOneBlack(userInfo);
					break;
				}
			}

		};
	}

	/**
	 * Keeps the picked entry in userInfo, because the confirm listener and the later REMOVE
	 * message both read that field.
	 */
	private void showDialog(final UserInfo userVO) {
		userInfo = userVO;
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				step = REMOVE;
				xiehouDialog.dismiss();
				CommLoadingDialog.showDialog(BlacklistActivity.this,
						"正在提交数据", 0);

				AddCancelBlack addCancelBlack = new AddCancelBlack(
						BlacklistActivity.this, BlacklistActivity.this, 0);
				// Asks the server to take this uid off the blacklist; the reply returns through
				// despatch, which takes REMOVE from step.
				addCancelBlack.addCancelBlack(userInfo.getUid(), 1);
			}
		};
		xiehouDialog = new XiehouDialog(this, true, onClickListener,
				R.string.remove_black, null);
		xiehouDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			// Delete mode starts only when there are rows; the confirm image button then takes the
			// title button's place.
			if (list.size() != 0) {
				tAdapter.setDelete(true);
				title_right_btn.setVisibility(View.GONE);
				title_right_imgbtn.setVisibility(View.VISIBLE);
				tAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.title_left_imgbtn:
			finish();
			break;
		case R.id.title_right_imgbtn:

			// Leaving delete mode hides each row's remove button on the next redraw.
			tAdapter.setDelete(false);
			title_right_btn.setVisibility(View.VISIBLE);
			title_right_imgbtn.setVisibility(View.GONE);
			tAdapter.notifyDataSetChanged();
			break;

		default:
			break;

		}
	}

	@Override
	public void despatch(Object obj) {
		// A reply carrying a list is always handled as SUCCESS; any other reply takes its kind
		// from step, so it is read as a removal when the last request set step to REMOVE.
		Message msg = new Message();
		msg.what = obj instanceof List ? SUCCESS : step;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String err) {
		// Errors go to the handler as ERROR whatever step holds, so a failed removal leaves the
		// row in place.
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = err;
		handler.sendMessage(msg);

	}

	class BlackAdapter extends BaseAdapter {
		/**
		 * When true, getView shows the remove button on every row.
		 */
		public boolean delete = false;
		List<UserInfo> userInfos;
		ImageLoader imageDownloader;
		LayoutInflater mLayoutInflater;

		public BlackAdapter(List<UserInfo> userInfos) {
			this.userInfos = userInfos;
			imageDownloader = ImageLoader.getInstance(BlacklistActivity.this);
			mLayoutInflater = LayoutInflater.from(BlacklistActivity.this);
		}

		public boolean isDelete() {
			return delete;
		}

		public void setDelete(boolean delete) {
			this.delete = delete;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			UserInfo userInfo = userInfos.get(position);
			ViewHolder holder;
			// A recycled row brings its ViewHolder in its tag; only a newly inflated row does the
			// findViewById lookups.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.black_item, null);

				holder = new ViewHolder();
				holder.headImageView = (ImageView) convertView
						.findViewById(R.id.head_icon);
				holder.introcuce_tv = (TextView) convertView
						.findViewById(R.id.introduce_tv);
				holder.nick_tv = (TextView) convertView
						.findViewById(R.id.nick_tv);
				holder.removeImg = (Button) convertView
						.findViewById(R.id.remove_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is set on every bind, because a recycled row may still hold the state
			// from the other mode.
			if (delete) {
				holder.removeImg.setVisibility(View.VISIBLE);
			} else {
				holder.removeImg.setVisibility(View.GONE);
			}
			holder.introcuce_tv.setText(userInfo.getAddTime());
			holder.nick_tv.setText(userInfo.getUserName());
			imageDownloader.download(userInfo.getImageUrl(),
					holder.headImageView, R.drawable.commhead);

			// Re-tagged on every bind so a recycled row reports the entry it now shows, not the
			// one it showed before.
			convertView.setTag(R.string.near_user, userInfo);

			return convertView;
		}

	}

	static final class ViewHolder {
		ImageView headImageView;
		Button removeImg;
		TextView introcuce_tv;
		TextView nick_tv;
	}
	@Override
	protected void onDestroy() {
		// Closes a loading dialog left open by a pending removal before the activity goes away.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}
}
