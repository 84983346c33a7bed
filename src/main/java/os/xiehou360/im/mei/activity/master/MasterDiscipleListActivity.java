/*
 * Shows a paged list of disciples for the tid passed in the intent, loaded through MasterOperation
 * with request code 2116. Replies come back through despatch or handleErrorInfo, which wrap them
 * as Messages for the handler, and handleMessage updates the list, adapter and footer. A page-1
 * reply replaces the list and any later page is appended, while hasMore and footer visibility
 * depend on whether the page had more than 10 entries. Page 1 is reloaded on start, on
 * pull-to-refresh and on the data_change broadcast, and the next page is requested from a footer
 * click or when scrolling stops at the bottom.
 */
package os.xiehou360.im.mei.activity.master;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MasterOperation;
import com.cn.nortenex.andengine.factory.HttpMsgMaster;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class MasterDiscipleListActivity extends MasterMainBaseActivity
		implements View.OnClickListener, HttpMsgMaster, AbsListView.OnScrollListener, IBroadcastReceiveListener {
	private PullToRefreshListView pullToRefreshListView;
	private UserInfoAdapter userInfoAdapter;
	/**
	 * Page number echoed by the last 2116 reply in msg.arg1; the next request asks for pageNum +
	 * 1.
	 */
	private int pageNum;
	/**
	 * True when the last received page held more than 10 entries, e.g. 11 rows gives true and 10
	 * gives false.
	 */
	private boolean hasMore;
	/**
	 * Page-1 replies replace this reference with the reply's list, so the adapter is re-pointed
	 * with setList after each reply.
	 */
	private List<UserInfo> list = new ArrayList<UserInfo>();

	private String tid;
	/**
	 * Intent extra, default 0; the value 1 selects the "未出师徒弟" title and opens the practice screen
	 * on tap.
	 */
	private int state;
	private boolean self;
	private BaseReceiver baseReceiver;

	@Override
	protected void onDestroy() {
		// Drops queued replies before teardown so handleMessage does not touch the list view of a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		tid = getIntent().getStringExtra("tid");
		state = getIntent().getIntExtra("state", 0);
		self = getIntent().getBooleanExtra("self", false);
		// Listens for the data_change action so changes made elsewhere reload page 1; the receiver
		// is unregistered in onDestroy.
		baseReceiver = new BaseReceiver(this, this);
		String[] fiter = new String[] { "com.xiehou.master.data_change" };
		baseReceiver.register(fiter);
		findWidget();
		initWidget();
		// The handler is assigned here, before the first request, so despatch has a target when
		// the reply arrives.
		initHandler();
		// Shows the refresh state during the first load; onRefreshComplete in handleMessage ends
		// it.
		pullToRefreshListView.fresh();
		getData(1, false);
	}

	/**
	 * 获取数据
	 * 
	 * @param pageIndex
	 * @param progress
	 */
	private void getData(int pageIndex, boolean progress) {
		// Blocks further page requests from the scroll and footer checks until the 2116 branch of
		// handleMessage clears it.
		loading = true;
		// 2116 comes back as msg.what through despatch, which routes the reply to the list-update
		// branch.
		MasterOperation masterOperation = new MasterOperation(getApplicationContext(), this, 2116);
		masterOperation.getDiscipleList(pageIndex, getMyUid(), getLoginKey(), tid, state);
	}

	View.OnClickListener loadMoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Loads more only when no request is running, more pages exist, the list is non-empty
			// and the last visible position has reached list.size().
			if (!loading && hasMore && list.size() > 0
					&& pullToRefreshListView.getLastVisiblePosition() >= list.size()) {
				pullToRefreshListView.setFootLoading();
				getData(pageNum + 1, false);
			}

		}
	};

	private void findWidget() {
		findTitleView();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The footer acts as the "load more" control, and handleMessage shows or hides it after
		// each page.
		pullToRefreshListView.addFootView();
		pullToRefreshListView.setFootClick(loadMoreClickListener);

	}

	private void initWidget() {
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_right_tv.setOnClickListener(this);
		if (!self) {
			title_tv.setText("TA的徒弟");
		} else {
			title_tv.setText(state == 1 ? "未出师徒弟" : "已出师徒弟");
		}
		title_left_tv.setText(R.string.back);
		pullToRefreshListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getData(1, false);
			}
		});
		userInfoAdapter = new UserInfoAdapter(5, list);
		pullToRefreshListView.setAdapter(userInfoAdapter);
		pullToRefreshListView.setOnScrollListener(this);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is cast to int and used as an index into list, and negative ids are
				// ignored.
				if (id >= 0) {
					int pos = (int) id;
					UserInfo userInfo = list.get(pos);
					// Tapping your own uid (stored "Uid") opens the self profile in both branches;
					// other users open the practice screen when state is 1 and the other-user
					// profile otherwise.
					if (state == 1) {
						if (userInfo.getUid().equals(
								SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"))) {
							Intent it = new Intent(MasterDiscipleListActivity.this, UserInfoSelfActivity.class);
							MasterDiscipleListActivity.this.startActivity(it);
						} else {
							Intent it = new Intent(MasterDiscipleListActivity.this,
									MasterApprenticePracticeActivity.class);
							it.putExtra("userInfo", userInfo);
							MasterDiscipleListActivity.this.startActivity(it);
						}
					} else {
						if (userInfo.getUid().equals(
								SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"))) {
							Intent it = new Intent(MasterDiscipleListActivity.this, UserInfoSelfActivity.class);
							MasterDiscipleListActivity.this.startActivity(it);
						} else {
							Intent it = new Intent(MasterDiscipleListActivity.this, UserInfoOtherActivity.class);
							it.putExtra("userInfo", userInfo);
							MasterDiscipleListActivity.this.startActivity(it);
						}
					}

				}
			}
		});

	}

	@SuppressWarnings("unchecked")
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply, success or error, ends the pull-to-refresh and footer loading
				// indicators.
				setUnloading();
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setFootUnLoading();
				switch (msg.what) {
				case 2116:
					loading = false;
					pageNum = msg.arg1;
					if (pageNum == 1) {
						// For example, a page-1 reply of 12 users replaces the list, shows the
						// footer and sets hasMore to true.
						list = (List<UserInfo>) msg.obj;
						pullToRefreshListView.setFootViewVisit(list.size() > 10 ? View.VISIBLE : View.GONE);
						userInfoAdapter.setList(list);
						userInfoAdapter.notifyDataSetChanged();
						hasMore = list.size() > 10 ? true : false;
					} else {
						List<UserInfo> morInfos = (List<UserInfo>) msg.obj;
						if (msg.arg1 == 1) {
							list.clear();
						}
						list.addAll(morInfos);
						userInfoAdapter.setList(list);
						userInfoAdapter.notifyDataSetChanged();
						// For example, a page-3 reply of 8 users is appended, hides the footer and
						// stops further paging.
						hasMore = morInfos.size() > 10 ? true : false;
						pullToRefreshListView.setFootViewVisit(morInfos.size() > 10 ? View.VISIBLE : View.GONE);
					}
					break;
				case 100000:
					// Error text produced by handleErrorInfo is shown as a toast.
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;

				}
			}

		};
	}

	@Override
	public void despatch(Object result, Object object, Object object2, int what, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = result;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String errorStr, int code, int type) {
		Message msg = new Message();
		msg.obj = errorStr;
		msg.what = 100000;
		handler.sendMessage(msg);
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

	@Override
	public void despatchMaster(Object result, Object object, Object object2, String message, List<Long> list, int type,
			int arg1, int arg2) {

	}

	@Override
	public void onReceive(Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.xiehou.master.data_change")) {
			// Reloads from page 1, which replaces the current list.
			getData(1, false);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!loading && hasMore && list.size() > 0
					&& pullToRefreshListView.getLastVisiblePosition() >= list.size()) {
				pullToRefreshListView.setFootLoading();
				getData(pageNum + 1, false);
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Passes the first visible row index to the list view on every scroll event.
		pullToRefreshListView.setFistitemIndex(firstVisibleItem);
	}

}
