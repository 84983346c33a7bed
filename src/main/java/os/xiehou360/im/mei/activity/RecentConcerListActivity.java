/*
 * Shows a pull-to-refresh list of users under three tabs, to pick someone to challenge: recent
 * contacts read from a local database, and friends and followed users fetched page by page from
 * the server. A radio group sets nowIndex and calls changeView, which points the one adapter at
 * that tab's list. The friend and follow tabs fetch their first page through sendData when their
 * list is empty, and fetch the next page when scrolling stops. Server replies arrive in handleMsg,
 * which replaces the matching list on page one and appends to it on later pages. Tapping the
 * search box slides the layout up and opens a search screen over the current tab's data, sliding
 * back when that screen returns.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.RecentConerListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.RecentGuessDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.search.GuessSearchActivity;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class RecentConcerListActivity extends AlinBaseActivity {
	private PullToRefreshListView listview;
	private RecentConerListAdapter recentContactAdapter;
	private LinearLayout allLL;
	private LinearLayout topLL;
	private UniqueRadioGroup mRadioGroup;
	private TextView mSearchView;
	FrameLayout.LayoutParams lp;
	private boolean topLLGone = false;
	private int topLLheight = 0;
	private int allLLheigth = 0;
	/**
	 * Cleared when the slide-up animation starts and set again only when the slide-back ends, so
	 * clickHandle ignores taps in between.
	 */
	private boolean allCanClic = true;
	private String code;
	/**
	 * Read by clickHandle to build the returned user list; keys whose value is null are skipped.
	 */
	private HashMap<String, UserInfo> userhHashMap = new HashMap<String, UserInfo>();

	private List<UserInfo> mDataRecent;
	private List<UserInfo> mDataFriend;
	private List<UserInfo> mDataConcer;
	/**
	 * Points at whichever of the three lists the current tab shows; it is what the search screen
	 * receives.
	 */
	private List<UserInfo> mOperateData;
	private TextView mEmptyTV;
	private LinearLayout mEmptyView;

	// 知道标志位，用来判断当前所显示TAB页
	private int nowIndex;
	// 表示目前请求的页数
	private int[] pageIndex;
	private RecentGuessDao mRecentGuessDao;

	@Override
	protected void setContView() {
		// The code extra is only handed back unchanged in the result intent built by clickHandle.
		code = getIntent().getStringExtra("code");
		setContentView(R.layout.activity_recent_concer);
	}

	@Override
	protected void initData() {
		// RecentGuessDao instance
		mRecentGuessDao = new RecentGuessDao(XiehouApplication.getInstance().getSqliteInstance());
		mDataRecent = new ArrayList<UserInfo>();
		mDataFriend = new ArrayList<UserInfo>();
		mDataConcer = new ArrayList<UserInfo>();
		UserconfigShareprefence user = new UserconfigShareprefence(getApplicationContext());
		UserInfo userInfo = user.getUserinfo();
		// The recent list starts with the signed-in user's own profile; MyAsyncTask replaces it
		// once the database load returns a list.
		mDataRecent.add(userInfo);
		recentContactAdapter = new RecentConerListAdapter(mDataRecent, this);
		mOperateData = mDataRecent;
		// nowIndex is the tab constant minus one: 0 recent, 1 friends, 2 follows. For the two
		// paged tabs it is pageIndex's slot plus one.
		nowIndex = TabType.recentConcer - 1;
		// Slot 0 counts friend pages and slot 1 follow pages; sendData increments before
		// requesting, so a counter of 0 asks for page 1.
		pageIndex = new int[] { 0, 0 };
	}

	@Override
	protected void initView() {
		title_right_tv.setVisibility(View.GONE);
		title_split.setVisibility(View.GONE);
		title_left_tv.setText(R.string.cancel);
		title_left_tv.setCompoundDrawables(null, null, null, null);
		title_tv.setText("找人挑战");

		mEmptyTV = (TextView) findViewById(R.id.concer_tv_empty);
		mEmptyView = (LinearLayout) findViewById(R.id.concer_ll_empty);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setAdapter(recentContactAdapter);

		mRadioGroup = (UniqueRadioGroup) findViewById(R.id.contracts_rg);
		mRadioGroup.setOnCheckedChangeListener(new UniqueRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(UniqueRadioGroup group, int checkedId) {
				// Ends any refresh spinner left from the previous tab before the switch.
				listview.onRefreshComplete();
				switch (checkedId) {
				case R.id.contacts_rb_1:
					nowIndex = TabType.recentConcer - 1;
					changeView(TabType.recentConcer);
					break;
				case R.id.contacts_rb_2:
					nowIndex = TabType.friend - 1;
					changeView(TabType.friend);
					break;
				case R.id.contacts_rb_3:
					nowIndex = TabType.concer - 1;
					changeView(TabType.concer);
					break;
				default:
					break;
				}
			}
		});

		listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The recent tab reloads from the database; the paged tabs reset their counter to
				// 0, so sendData asks for page 1, which handleMsg treats as a replacement rather
				// than an append.
				if (recentContactAdapter.getType() == TabType.recentConcer) {
					MyAsyncTask myAsyncTask = new MyAsyncTask(1);
					myAsyncTask.execute();
				} else if (recentContactAdapter.getType() == TabType.friend) {
					pageIndex[0] = 0;
					sendData();
				} else if (recentContactAdapter.getType() == TabType.concer) {
					pageIndex[1] = 0;
					sendData();
				}
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The recent tab has no paging. On the other tabs, each time scrolling stops with
				// no load in flight, the next page is requested and a loading footer is shown.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& recentContactAdapter.getType() != TabType.recentConcer) {// 停止滚动
					if (!loading) {
						// 开始加载
						sendData();
						loading = true;
						listview.addFootView();
						listview.setFootLoading();
						listview.setFootViewVisit(0);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				listview.setFistitemIndex(firstVisibleItem);
			}
		});

		mSearchView = (TextView) findViewById(R.id.contracts_et_search);
		mSearchView.setHint(R.string.search);
		mSearchView.setOnClickListener(this);

		findViewById(R.id.title_split).setVisibility(View.GONE);
		allLL = (LinearLayout) findViewById(R.id.concer_all);
		topLL = (LinearLayout) findViewById(R.id.concer_ll_top);
		getDataFromPersitence();
	}

	@Override
	protected void handleMsg(final Message msg) {
		// Every reply, success or failure, first clears the loading state, the footer and the
		// refresh spinner.
		hideLoading();
		listview.removeFootView();
		listview.onRefreshComplete();
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case 52101:// 网络请求
			if (bundle == null) {
				// 网络请求失败
				showToast();
			} else {
				Serializable obj = bundle.getSerializable("info");
				// arg2 is the page number of the reply. Example: a refresh sets pageIndex[0] to 0,
				// sendData raises it to 1, and the reply with arg2 1 clears mDataFriend before
				// adding the new users.
				int index = msg.arg2;
				if (obj != null && obj instanceof List) {
					List<UserInfo> list = (List<UserInfo>) obj;
					// arg1: 1 好友, 2 关注
					if (msg.arg1 == 1) {
						if (index == 1) {
							pageIndex[0] = 1;
							mDataFriend.clear();
						}
						if (list != null) {
							mDataFriend.addAll(list);
						}
					} else if (msg.arg1 == 2) {
						if (index == 1) {
							pageIndex[1] = 1;
							mDataConcer.clear();
						}
						if (list != null) {
							mDataConcer.addAll(list);
						}
					}
					recentContactAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 52102:
			// arg2 is the tab's request type (1 好友, 2 关注): the page that failed is asked for again.
			if ((msg.arg2 == 1 || msg.arg2 == 2) && pageIndex[msg.arg2 - 1] > 0) {
				// Example: if page 3 of follows fails with pageIndex[1] at 3, it drops to 2, and
				// the next sendData asks for 3 again.
				pageIndex[msg.arg2 - 1]--;
			}
			// Reaching the last page therefore shows no toast.
			if (!((String) msg.obj).equals("没有更多数据")) {
				showToast((String) msg.obj);
			}
			break;

		default:
			break;
		}
	}

	protected void sendData() {
		// Callers run this only on the friend or follow tab, where nowIndex is 1 or 2 and selects
		// slot 0 or 1.
		pageIndex[nowIndex - 1]++;
		// The request type is nowIndex itself, so it is 1 for friends and 2 for follows, the same
		// values handleMsg checks in arg1.
		urlType = nowIndex;
		ContactsRequest request = new ContactsRequest(this, this, urlType);
		request.requestContastInfo(selfUid, pageIndex[nowIndex - 1]);
	}

	/**
	 * @ClassName: TabType
	 */
	class TabType {
		/**
		 * Values 1 to 3 name the tabs and are also stored as the adapter's type; 4 is only a
		 * changeView action that toggles the search slide.
		 */
		final static int recentConcer = 1;
		final static int friend = 2;
		final static int concer = 3;
		final static int chargeSearchView = 4;
	}

	@Override
	protected void clickHandle(View v) {
		if (allCanClic) {
			switch (v.getId()) {
			case R.id.title_right_tv:
				// With nothing selected the screen closes without setting a result; otherwise the
				// selected users and the incoming code go back under result code 1307.
				if (userhHashMap.size() > 0) {
					Iterator<String> iter = userhHashMap.keySet().iterator();
					List<UserInfo> userInfos = new ArrayList<UserInfo>();
					while (iter.hasNext()) {
						String key = iter.next();
						UserInfo userInfo = userhHashMap.get(key);
						if (userInfo != null) {
							userInfos.add(userInfo);
						}
					}
					Intent it = new Intent();
					it.putExtra("userInfos", (Serializable) userInfos);
					it.putExtra("code", code);
					setResult(1307, it);
					finish();
				} else {
					finish();
				}
				break;
			case R.id.contracts_et_search:
				// 搜索框
				changeView(TabType.chargeSearchView);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void changeView(int type) {
		listview.onRefreshComplete();
		switch (type) {
		case TabType.recentConcer:
			mOperateData = mDataRecent;
			recentContactAdapter.setType(TabType.recentConcer);
			recentContactAdapter.setUserInfos(mDataRecent);
			recentContactAdapter.notifyDataSetChanged();
			// Only the recent tab shows an empty message; the friend and follow tabs fetch a page
			// when they are empty instead.
			if (mDataRecent.size() == 0) {
				showEmptyView(R.string.no_recent);
			} else {
				hideEmptyView();
			}
			break;
		case TabType.friend:
			hideEmptyView();
			mOperateData = mDataFriend;
			recentContactAdapter.setType(TabType.friend);
			recentContactAdapter.setUserInfos(mDataFriend);
			recentContactAdapter.notifyDataSetChanged();
			if (mDataFriend.size() == 0) {
				sendData();
			}
			break;
		case TabType.concer:
			hideEmptyView();
			mOperateData = mDataConcer;
			recentContactAdapter.setType(TabType.concer);
			recentContactAdapter.setUserInfos(mDataConcer);
			recentContactAdapter.notifyDataSetChanged();
			if (mDataConcer.size() == 0) {
				sendData();
			}
			break;
		case TabType.chargeSearchView:
			chargeSearchView();
			break;
		default:
			break;

		}
	}

	private void showEmptyView(int resourceID) {
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyTV.setText(resourceID);
	}

	private void hideEmptyView() {
		int visibility = mEmptyView.getVisibility();
		if (visibility == View.VISIBLE) {
			mEmptyView.setVisibility(View.GONE);
		}
		listview.setVisibility(View.VISIBLE);
	}

	/**
	 * 本地数据初次获取
	 */
	private void getDataFromPersitence() {
		// The refresh state started here is ended by onRefreshComplete in
		// MyAsyncTask.onPostExecute.
		listview.fresh();
		MyAsyncTask myAsyncTask = new MyAsyncTask(1);
		myAsyncTask.execute();
	}

	/**
	 * @Title: toSearchDlg
	 * @Description: 转换为搜索窗口
	 */
	private void toSearchDlg(List<UserInfo> data) {
		Intent it = new Intent(this, GuessSearchActivity.class);
		it.putExtra("info", (Serializable) data);
		startActivityForResult(it, 1100);
	}

	/*
	 * 向上平移动画，再次调用时还原
	 */
	private void chargeSearchView() {
		// Calls alternate between sliding up and sliding back, tracked by topLLGone; the layout
		// params are kept in lp for the animation listeners.
		lp = (FrameLayout.LayoutParams) allLL.getLayoutParams();
		if (topLLGone) {
			TranslateAnimation animIn = new TranslateAnimation(0, 0, -topLLheight, 0);
			animIn.setDuration(300);
			// Fill-after keeps allLL at the translated position once the animation ends.
			animIn.setFillAfter(true);
			animIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					allCanClic = true;
					// Restores the height measured before the slide-up and lets taps through
					// again.
					lp.height = allLLheigth;
					allLL.setLayoutParams(lp);
				}
			});
			allLL.startAnimation(animIn);
			topLLGone = false;
		} else {
			// Heights are measured at the moment of hiding and reused when sliding back.
			topLLheight = topLL.getHeight();
			topLLGone = true;
			allLLheigth = allLL.getHeight();
			TranslateAnimation animIn = new TranslateAnimation(0, 0, 0, -topLLheight);
			animIn.setDuration(300);
			animIn.setFillAfter(true);
			animIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					allCanClic = false;
					// allLL grows by topLL's height as it starts to move up, so its bottom edge
					// still reaches the screen edge. Example: topLL 120 and allLL 800 give a
					// height of 920, shifted up by 120.
					lp.height = allLLheigth + topLLheight;
					allLL.setLayoutParams(lp);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 可以进行搜索功能
					toSearchDlg(mOperateData);
				}
			});
			allLL.startAnimation(animIn);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1200 from the search screen slides the layout back; any other result leaves
		// the layout as it is.
		if (requestCode == 1100 && resultCode == 1200) {
			// 关闭搜索框
			if (topLLGone) {
				chargeSearchView();
			}
		}
	}

	class MyAsyncTask extends AsyncTask<Void, Void, List<UserInfo>> {

		/**
		 * Passed to changeView when the load finishes; both callers pass 1, the recent tab.
		 */
		int type;

		MyAsyncTask(int type) {
			super();
			this.type = type;
		}

		@Override
		protected List<UserInfo> doInBackground(Void... params) {
			// Runs off the UI thread; the lists are only touched later in onPostExecute.
			return mRecentGuessDao.getContactsList();
		}

		@Override
		protected void onPostExecute(List<UserInfo> result) {
			super.onPostExecute(result);
			listview.onRefreshComplete();
			if (result != null) {
				// 去掉自己
				for (UserInfo userInfo : result) {
					// Breaking right after the removal ends the for-each loop before its iterator
					// is advanced over the changed list.
					if (userInfo.getUid().equals(selfUid)) {
						result.remove(userInfo);
						break;
					}
				}
			}
			if (result != null) {
				mDataRecent.clear();
				mDataRecent.addAll(result);
			}
			// The recent list is refilled either way, but it is redrawn only when its tab is on
			// screen; otherwise changeView shows it on the next switch.
			boolean isCurrentShow = (TabType.recentConcer - 1 == nowIndex);
			if (isCurrentShow) {
				changeView(type);
			}
		}
	}
}
