/*
 * Shows the signed-in user's blacklist as a paged pull-to-refresh list and lets each entry be
 * removed. Server replies arrive through RelationOperation callbacks (despatch, handleErrorInfo),
 * and cached rows are read on a worker thread. Both post Messages to one Handler that runs on the
 * main thread, and it is the only place the list field is replaced or changed. Each server page is
 * copied into the blacklist table on another worker thread. A saved timestamp decides whether a
 * launch reads that table or asks the server.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RelationOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.BlackListDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 黑名单列表界面
 * 
 */
public class SettingBlackListActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg, AbsListView.OnScrollListener {

	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Backing data for the adapter; replaced wholesale by case 1 and by page 1, appended to by
	 * later pages, and only changed on the main thread.
	 */
	List<UserInfo> list = new ArrayList<UserInfo>();
	private EmptyView empty_view;
	UserconfigShareprefence userconfigShareprefence;
	private BlackListDao blackListDao;

	private BlackListAdapter blackListAdapter;
	/**
	 * Whether another page may exist; checked together with loading and the list size before any
	 * load-more request.
	 */
	private boolean hasMore;
	/**
	 * Page number of the last server reply, taken from its arg1; the next request asks for pageNum
	 * + 1.
	 */
	private int pageNum;
	private final int PAGESIZE = 20;

	/**
	 * Cleared in onDestroy; every sender checks it for null, so replies arriving after destruction
	 * are dropped.
	 */
	private Handler handler;

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Removing pending messages first means no queued reply reaches handleMessage once the
			// screen is being destroyed.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		userconfigShareprefence = new UserconfigShareprefence(
				getApplicationContext());
		blackListDao = new BlackListDao(XiehouApplication.getInstance()
				.getSqliteInstance());
		blackListAdapter = new BlackListAdapter();
		findWidget();
		initWidget();
		// The handler has to exist before either load starts, since a reply posted while it is
		// null is discarded.
		initHandler();
		String timeString = userconfigShareprefence.getConfig(
				"lasttime_black", null);
		// The key is written only when a server page arrives (case 1401), so null means nothing
		// has been cached yet: fetch page 1 with the refresh header shown. Later launches read the
		// local table until the user pulls to refresh.
		if (timeString == null) {
			pullToRefreshListView.fresh();
			getData(1);
		} else {
			getDataFromLocal();
		}
	}

	/**
	 * 从服务器获取黑名单
	 * 
	 * @param pageIndex
	 *            页码
	 */
	private void getData(int pageIndex) {
		// Set before the request so that scrolling or a footer click cannot send a second page
		// request; cleared in case 1401 and in the error branch for 1401.
		loading = true;
		// 1401 is the code the handler switches on when this page reply comes back.
		RelationOperation reportBlackOperation = new RelationOperation(
				getApplicationContext(), this, 1401);
		reportBlackOperation.getBlackList(SharedPreEditor.getUserInfo(
				getApplicationContext(), "Uid"), pageIndex);
	}

	/**
	 * Shows the empty placeholder only when list has no rows, and fills in its content the first
	 * time it is shown.
	 */
	private void isEmpty() {
		if (list.size() > 0) {
			empty_view.setVisibility(View.GONE);
		} else {
			empty_view.setVisibility(View.VISIBLE);
			if (!empty_view.isInit()) {
				empty_view.init();
				empty_view.setContent(6, null);
				empty_view.setEmpty_img(6);
			}
		}
		empty_view.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 从本地获取
	 */
	private void getDataFromLocal() {
		// The database read runs off the main thread; the result comes back as a what = 1 message
		// so the list is only swapped on the UI thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<UserInfo> userInfos = blackListDao.getBlackList();
				if (handler != null) {
					Message message = Message.obtain();
					message.obj = userInfos;
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	private void initHandler() {
		// Created in onCreate on the main thread, so handleMessage runs there; every message first
		// clears the loading state and the refresh header, whatever its outcome.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				setUnloading();
				pullToRefreshListView.onRefreshComplete();
				switch (msg.what) {
				// Error replies carry the request code in arg1 only if the sender set it;
				// handleErrorInfo below forwards its type there, so this branch clears the paging flag
				// for blacklist page errors.
				case 100000:
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					isEmpty();
					if (msg.arg1 == 1401) {
						loading = false;
						pullToRefreshListView.setFootUnLoading();
					}
					break;
				// Cached rows from getDataFromLocal; a null result keeps the current list.
				case 1:
					if (msg.obj != null) {
						list = (List<UserInfo>) msg.obj;
						blackListAdapter.notifyDataSetChanged();
					}
					isEmpty();
					break;
				case 1401:
					loading = false;
					// arg1 holds the page number of this reply, as forwarded by despatch.
					pageNum = msg.arg1;
					// Stamping the time here makes later launches take the local path in onCreate.
					userconfigShareprefence.setConfig("lasttime_black",
							Commtool.getCurrentdate());
					if (msg.obj != null) {
						List<UserInfo> moreuInfos = (List<UserInfo>) msg.obj;
						if (pageNum == 1) {
							list = moreuInfos;
							blackListAdapter.notifyDataSetChanged();
							pullToRefreshListView
									.setFootViewVisit(list.size() >= PAGESIZE ? View.VISIBLE
											: View.GONE);
							// hasMore is true when the first page is full (PAGESIZE rows), so a
							// next page is requested.
							hasMore = list.size() >= PAGESIZE;
							// true resets the cached table to this first page before inserting.
							insertData(moreuInfos, true);
						} else {
							// Later pages are appended; hasMore then compares the whole
							// accumulated list against PAGESIZE with a strict greater-than, not
							// the size of this page.
							list.addAll(moreuInfos);
							blackListAdapter.notifyDataSetChanged();
							pullToRefreshListView
									.setFootViewVisit(list.size() > PAGESIZE ? View.VISIBLE
											: View.GONE);
							hasMore = list.size() > PAGESIZE;
							// false adds these rows to the existing cache.
							insertData(moreuInfos, false);
						}
					}
					pullToRefreshListView.setFootUnLoading();
					isEmpty();
					break;
				case 1402:
					// arg1 is the row index that showBlakcDialog passed to removeBlack, so the
					// user is read before the row is removed from list.
					int position = msg.arg1;
					// 广播解除黑名单
					UserInfo userInfo = list.get(position);
					Intent itIntent = new Intent(
							"com.xiehou.action.userinfo.remove_black");
					itIntent.putExtra("uid", userInfo.getUid());
					sendBroadcast(itIntent);

					// The row leaves list, the adapter and the table only after the server has
					// confirmed the removal.
					list.remove(position);
					blackListAdapter.notifyDataSetChanged();

					// 数据库删除
					blackListDao.deleteOneBlack(userInfo);
					isEmpty();
					break;
				default:
					break;
				}

			}
		};
	}

	/**
	 * 插入数据库
	 * 
	 * @param userInfos
	 * @param delete
	 *            是否删除之前的
	 */
	private void insertData(final List<UserInfo> userInfos,
			final boolean delete) {
		// The insert runs on its own thread so the database write does not block the handler.
		new Thread() {
			public void run() {
				super.run();
				blackListDao.insertBlackList(userInfos, delete);
			}
		}.start();
	}

	private void findWidget() {
		findTitleView();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		empty_view = (EmptyView) findViewById(R.id.empty_view);
	}

	private void initWidget() {
		title_left_tv.setOnClickListener(this);
		title_tv.setText(R.string.me_black_list);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setText(R.string.back);
		pullToRefreshListView
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// 下拉刷新，重新加载第一页
						getData(1);
					}
				});
		pullToRefreshListView.setAdapter(blackListAdapter);
		pullToRefreshListView.addFootView();
		// The footer row doubles as a load-more button, using the same checks as scrolling.
		pullToRefreshListView.setFootClick(loadMoreClickListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;

		default:
			break;
		}
	}

	View.OnClickListener loadMoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Loads only when no request is in flight, more pages are expected and there is data.
			// The position check needs the list view to show a row past the last user, for example
			// index 20 with 20 users.
			if (!loading && hasMore && list.size() > 0) {
				if (pullToRefreshListView.getLastVisiblePosition() >= list
						.size()) {
					pullToRefreshListView.setFootLoading();
					getData(pageNum + 1);
				}
			}
		}
	};

	// 解除黑名单
	private void showBlakcDialog(final UserInfo userInfo, final int position) {
		// Removal goes straight to the server behind a loading indicator. The row is dropped in
		// case 1402 when the reply arrives, and errors are shown through case 100000.
		setLoading(R.string.loading_data, "正在加载数据，请稍后...");
		RelationOperation reportBlackOperation = new RelationOperation(
				getApplicationContext(), this,
				1402);
		reportBlackOperation.removeBlack(SharedPreEditor.getUserInfo(
				getApplicationContext(), "Uid"),
				userInfo.getUid(),position,getLoginKey());
	}

	/**
	 * Forwards a RelationOperation reply to the handler; only object, what and arg1 are passed on,
	 * so object1, extra and arg2 are ignored.
	 */
	@Override
	public void despatch(Object object, Object object1, Object extra, int what,
			int arg1, int arg2) {
		if (handler != null) {
			Message message = new Message();
			message.obj = object;
			message.what = what;
			message.arg1 = arg1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Wraps any request failure as what 100000, with the server text as obj and the request type
	 * as arg1.
	 */
	@Override
	public void handleErrorInfo(String responses, int errorCode, int type) {
		if (handler != null) {
			Message message = new Message();
			message.what = 100000;
			message.obj = responses;
			message.arg1 = type;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Same guard as loadMoreClickListener, applied when scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (!loading && hasMore && list.size() > 0) {
				if (pullToRefreshListView.getLastVisiblePosition() >= list
						.size()) {
					pullToRefreshListView.setFootLoading();
					getData(pageNum + 1);
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The pull-to-refresh list is told the first visible row on each scroll callback.
		pullToRefreshListView.setFistitemIndex(firstVisibleItem);
	}

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		ImageView head_img;
		Button relieve_btn;
		TextView username_tv, time_tv;
		View line_view1, line_view2;
	}

	/**
	 * Reads the activity's list field on each call, so a reassigned list is picked up after
	 * notifyDataSetChanged.
	 */
	class BlackListAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		ImageLoader imageLoader;
		Resources resources;

		public BlackListAdapter() {
			mLayoutInflater = LayoutInflater
					.from(SettingBlackListActivity.this);
			imageLoader = ImageLoader
					.getInstance(getApplicationContext());
			resources = getResources();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the UserInfo; callers read list themselves.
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
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_black, null);

				holder = new ViewHolder();
				holder.username_tv = (TextView) convertView
						.findViewById(R.id.username_tv);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.relieve_btn = (Button) convertView
						.findViewById(R.id.relieve_btn);
				holder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.line_view1 = convertView
						.findViewById(R.id.line_view1);
				holder.line_view2 = convertView
						.findViewById(R.id.line_view2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserInfo userInfo = list.get(position);
			holder.username_tv.setText(userInfo.getName() == null ? ""
					: userInfo.getName());
			holder.time_tv.setText(userInfo.getAddtime() == null ? ""
					: userInfo.getAddtime());
			imageLoader.download(
					userInfo.getHead(), holder.head_img,
					R.drawable.commhead);

			// The last row gets deep-coloured separators on both lines; other rows use the item
			// background and the normal line colour.
			if (position == list.size() - 1) {
				holder.line_view1
						.setBackgroundColor(resources
								.getColor(R.color.line_color_deep));
				holder.line_view2
						.setBackgroundColor(resources
								.getColor(R.color.line_color_deep));
			} else {
				holder.line_view1
						.setBackgroundResource(R.drawable.bg_item_comm);
				holder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color));
			}

			// Listeners are set again on every bind so a recycled row acts on its current
			// position; list is read at click time.
			holder.relieve_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBlakcDialog(list.get(position), position);
				}
			});
			holder.head_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped user is passed to the profile screen as the userInfo extra.
					Intent it =new Intent(SettingBlackListActivity.this,UserInfoOtherActivity.class);
					it.putExtra("userInfo", list.get(position));
					
					startActivity(it);
				}
			});
			return convertView;
		}

	}
}
