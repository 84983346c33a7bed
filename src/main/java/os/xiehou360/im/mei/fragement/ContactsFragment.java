/*
 * Shows the signed-in user's contacts on one pull-to-refresh list with three tabs: friends,
 * followed users and fans. It also has a sort dialog, a collapsible search bar and a new-fans
 * badge. onCreateView runs initData and then initViews, which either requests the first page of
 * every tab from the server (when the stored auto-refresh flag is set) or starts LoadContactsTask
 * for each tab. ContactsRequest reports back through onSuccess and onFailure, which repackage each
 * result as a Message for the Handler built in createHandler. Per-tab counters in pageCounts grow
 * with each request, and the 15-minute check in onResume resets them to zero.
 */
package os.xiehou360.im.mei.fragement;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.model.EUserSort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.addcontacts.AddContactsMain;
import os.xiehou360.im.mei.adapter.ContactListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastCallback;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.search.ContactsSearchActivity;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 通讯录
 * 
 */
public class ContactsFragment extends BaseFragment implements
		View.OnClickListener, com.client.net.core.callback.RequestCallback, BroadcastCallback {
	/** 下拉刷新列表项的索引-好友 */
	static final int TAB_FRIEND = 0;
	/** 下拉刷新列表项的索引-关注 */
	static final int TAB_CONCERN = 1;
	/** 下拉刷新列表项的索引-粉丝 */
	static final int TAB_FANS = 2;
	/** 刷新联系人的时间间隔 */
	static final long CONTACTS_REFRESH_MILLIS = 15 * 60 * 1000;
	private String uid;
	UserconfigShareprefence prefs;

	/** 通讯录存储 */
	FriendDao contactStore;
	/**
	 * Copied from the needAutoRefreshContacts preference in initData. When true, initViews fetches
	 * all three tabs from the server instead of starting LoadContactsTask.
	 */
	private boolean autoRefresh;

	/** 处理请求结果 */
	Handler handler;
	EmptyView emptyView;
	TextView fansBadge;
	private LinearLayout topLayout;
	LinearLayout listLayout;

	/** 按列表排序后的 */
	List allContactsSorted, fansSorted, concernsSorted;

	/** 当前页码 */
	int[] pageCounts;

	/** 是否正在加载 */
	boolean loading;

	/** 通讯录列表显示 */
	PullToRefreshListView listView;

	/** 排序菜单 */
	CommListviewDialog sortDialog;
	/** 添加联系人的广播接收器 */
	private BaseReceiver receiver;
	/** 用来过滤启动程序时所触发的第一次onResume事件 */
	private boolean first = true;

	List allContacts, fansList, concernList;
	ContactListAdapter contactsAdapter;

	/**
	 * Indexed by tab (TAB_FRIEND, TAB_CONCERN, TAB_FANS); updateTabTitle reads the entry for
	 * tabIndex.
	 */
	int unreadCounts[];// 各分组标题中显示的数量

	FrameLayout.LayoutParams listLayoutParams;
	/**
	 * True while the list is shifted up over the top bar; toggleSearchBar flips it, and
	 * onActivityResult checks it before sliding back.
	 */
	boolean topHidden = false;
	/**
	 * topHeight is measured when the bar hides, so the show animation reverses the same distance.
	 */
	int topHeight = 0, listHeight = 0;
	private String[] sortNames;
	/** 分组标签 */
	private RadioGroup tabGroup;
	/** 排序方式、当前分组 */
	int sortIndex, tabIndex;
	
	/**
	 * While false, onClick returns at once and ignores every view.
	 */
	boolean clickable = true;

	private AdapterView.OnItemClickListener sortItemListener = new SortItemClickListener(
			this);

	/** 空列表的点击处理 */
	View.OnClickListener clickListener = new ContactsClickListener(this);

	/**
	 * 合并列表数据
	 * 
	 * @param newList
	 * @param oldList
	 * @return
	 */
	List mergeContacts(List newList, List oldList) {
		// 追加
		if (oldList.size() == 0) {
			// With an empty target everything is copied without the uid check, so duplicates
			// inside newList are kept in this branch.
			oldList.addAll(newList);
		} else {
			// 更新新数据
			for (Iterator it = newList.iterator(); it.hasNext();) {
				// Each new item replaces the first old item with the same non-null uid, or else is
				// appended. For example, old [A(1), B(2)] and new [B'(2), C(3)] give [A, B', C].
				// Old items whose uid is null never match.
				UserInfo item = (UserInfo) it.next();
				boolean contains = false;
				for (int i = 0; i < oldList.size(); i++) {
					UserInfo olditem = (UserInfo) oldList.get(i);
					if (olditem.getUid() != null && olditem.getUid().equals(item.getUid())) {
						oldList.set(i, item);
						contains = true;
						break;
					}
				}
				if (!contains) {
					oldList.add(item);
				}
			}
		}
		// Returns the same list object it was given, changed in place.
		return oldList;
	}

	/**
	 * 初始化变量和控件
	 */
	private void initData() {
		unreadCounts = new int[3];
		uid = UserconfigShareprefence.getValue(getActivity(), "Uid");

		// The flag defaults to true when absent and is cleared right after reading. Only the first
		// view creation after it is set fetches all tabs from the server.
		autoRefresh = prefs
				.getBoolean("needAutoRefreshContacts", true);
		prefs.putBoolean("needAutoRefreshContacts", false);
		contactStore = new FriendDao(XiehouApplication.getInstance().getDb());

		Resources resources = getResources();
		// setSortType's cases 0 to 3 map to intimacy, level, distance and last login, in the same
		// order as these labels.
		sortNames = new String[] { resources.getString(R.string.sort_intimacy),
				resources.getString(R.string.sort_level),
				resources.getString(R.string.sort_distance),
				resources.getString(R.string.sort_lasttime) };

		sortDialog = new CommListviewDialog(getActivity());
		sortDialog.setItemClickListener(sortItemListener);
		sortDialog.setCancelable(true);
		sortDialog.setCanceledOnTouchOutside(true);
		sortDialog.setOnCancelListener(new SortCancelListener(this));

		// Each of the three counters starts at zero, so the first loadPage for a tab asks for page
		// 1.
		pageCounts = new int[3];

		loading = false;

		allContacts = new ArrayList();
		fansList = new ArrayList();
		concernList = new ArrayList();

		allContactsSorted = new ArrayList();
		fansSorted = new ArrayList();
		concernsSorted = new ArrayList();

		contactsAdapter = new ContactListAdapter(getActivity());
		// The adapter starts bound to allContacts, the friends tab list.
		contactsAdapter.setData(allContacts);
	}

	/**
	 * 加载指定选项卡的下一页联系人
	 * 
	 * @param tab
	 *            对应选项卡
	 */
	void loadPage(int tab) {
		// The counter is incremented before the request, so it holds the page just asked for. The
		// request type is tab + 1 (friends 1, concerns 2, fans 3), while loadFriendList uses 0.
		pageCounts[tab]++;
		new ContactsRequest(getActivity(), this, tab + 1)
				.requestList(uid, pageCounts[tab]);
	}

	/**
	 * 后台线程进行分组
	 */
	void sortInBackground(int tab, List list) {
		new SortContactsThread(this, tab, list).start();
	}

	private void storeUid(String uid) {
		if (uid != null) {
			XiehouApplication.getInstance().setUid(uid);
		}
	}

	/**
	 * 初始化显示
	 */
	private void initViews() {
		initTitleBar();
		rootView.findViewById(R.id.title_split).setVisibility(View.GONE);
		titleLeftView.setText(R.string.contacts_sort);
		titleLeftView.setCompoundDrawablePadding(0);
		titleLeftView.setCompoundDrawables(null, null, null, null);
		titleLeftView.setOnClickListener(this);
		titleRightView.setText(R.string.add);
		titleRightView.setOnClickListener(this);
		titleRightView.setTextColor(getResources().getColorStateList(
				R.color.title_text_color));
		titleView.setText("好友");

		fansBadge = (TextView) rootView.findViewById(R.id.contracts_tv);
		fansBadge.setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.contracts_et_search))
				.setOnClickListener(this);
		this.topLayout = (LinearLayout) rootView.findViewById(R.id.contacts_top);
		this.listLayout = (LinearLayout) rootView.findViewById(R.id.contacts);
		this.emptyView = (EmptyView) rootView.findViewById(R.id.contacts_ev);
		emptyView.prepare();
		emptyView.setVisibility(View.GONE);
		tabGroup = (RadioGroup) rootView.findViewById(R.id.contracts_rg);
		tabGroup.setOnCheckedChangeListener(new TabCheckedListener(this));
		listView = (PullToRefreshListView) rootView.findViewById(R.id.contacts_list);
		listView.init();
		listView.startRefreshing();
		listView.setOnScrollListener(new ListScrollListener(this));
		listView.setonRefreshListener(new ListRefreshListener(this));
		listView.setAdapter(contactsAdapter);
		refreshFansBadge();
		loadFriendList();
		// The request time is stored so that onResume's 15-minute check measures from here.
		if (autoRefresh) {
			prefs.putString("contacts_time",
					System.currentTimeMillis() + "");
			loadPage(TAB_FRIEND);
			loadPage(TAB_CONCERN);
			loadPage(TAB_FANS);
		} else {
			loadAllTabs();
			// Even when local lists are loaded, a positive stored new-fans count forces a server
			// fetch of the fans tab.
			if (prefs.getInt("new_fans_count", 0) > 0) {
				loadPage(TAB_FANS);
			}
		}
	}

	/**
	 * 设置按搜索属性排序，并且刷新显示
	 * 
	 * @param type
	 */
	final void setSortType(int type) {
		// MyTool.userInfoSortType is a static field, so this choice holds for any other code that
		// reads it.
		switch (type) {
		case 0:
			MyTool.userInfoSortType = EUserSort.belongIntimacy;
			break;
		case 1:
			MyTool.userInfoSortType = EUserSort.belongLevel;
			break;
		case 2:
			MyTool.userInfoSortType = EUserSort.belongDis;
			break;
		case 3:
			MyTool.userInfoSortType = EUserSort.belongLastLogin;

		default:
			break;
		}
		// Only lists with two or more entries are sorted, and the fans lists keep their order.
		if (allContacts.size() > 1) {
			Collections.sort(allContacts);
			Collections.sort(allContactsSorted);
		}
		if (concernList.size() > 1) {
			Collections.sort(concernList);
			Collections.sort(concernsSorted);
		}
		contactsAdapter.notifyDataSetChanged();
		// Scrolls back to the top after the reorder.
		listView.setSelection(0);
	}

	/**
	 * 创建处理请求结果的回调对象
	 */
	private void createHandler() {
		handler = new ContactsHandler(this);
	}

	final void loadAllTabs() {
		new LoadContactsTask(this, TAB_FRIEND).execute();
		new LoadContactsTask(this, TAB_CONCERN).execute();
		new LoadContactsTask(this, TAB_FANS).execute();
	}

	/**
	 * 根据当前选项卡，加载下一页
	 */
	final void loadCurrentTab() {
		pageCounts[tabIndex]++;
		// Unlike loadPage, this path also marks a request as in flight through the requesting
		// flag.
		requesting = true;
		new ContactsRequest(getActivity(), this,
				tabIndex + 1).requestList(uid,
				pageCounts[tabIndex]);
	}

	final void refreshFansBadge() {
		// A stored count of 3 shows "3" on the badge; zero or a missing value hides it.
		int chills = prefs.getInt("new_fans_count", 0);
		if (chills > 0) {
			fansBadge.setText(chills + "");
			fansBadge.setVisibility(View.VISIBLE);
		} else {
			fansBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载好友列表
	 */
	private void loadFriendList() {
		ContactsRequest loader = new ContactsRequest(
				getActivity(), this, 0);
		// Without a stored uid, no summary request is sent.
		if (uid != null) {
			loader.requestSummary(uid);
		}
	}

	/**
	 * 显示排序窗口
	 */
	private void showSortDialog() {
		if (sortDialog != null) {
			sortDialog.showItems(sortNames, R.string.sort_type);
		}
	}

	final void showEmptyView() {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		// Uses the same tab + 1 numbering as the requests to pick the empty-state text, image and
		// retry handler.
		emptyView.setEmptyType(tabIndex + 1, clickListener);
		emptyView.setEmpty_img(tabIndex + 1);
		emptyView.setRefresh(new EmptyRetryListener(this));
	}

	final void showListView() {
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	final void updateTabTitle() {
		// With tabIndex 1 and unreadCounts[1] = 4, the title reads 关注(4).
		int count = unreadCounts[tabIndex];
		String middle = "";
		switch (tabIndex) {
		case 0:
			middle = "好友";
			break;
		case 1:
			middle = "关注";
			break;
		case 2:
			middle = "粉丝";
			break;

		default:
			break;
		}
		StringBuilder buffer = new StringBuilder(middle).append("(")
				.append(count).append(")");
		titleView.setText(buffer.toString());
	}

	/**
	 * 折叠或展开搜索栏的动画
	 */
	private void toggleSearchBar() {
		listLayoutParams = (FrameLayout.LayoutParams) listLayout
				.getLayoutParams();
		// Showing reverses the hide: the list slides from -topHeight back to 0 over 300 ms, and
		// fillAfter keeps the end position after the animation.
		if (topHidden) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, -topHeight,
					0);
			anim.setDuration(300);
			anim.setFillAfter(true);
			anim.setAnimationListener(new SearchBarShowListener(this));
			listLayout.startAnimation(anim);
			topHidden = false;
		} else {
			// Hiding measures the heights now, so the slide distance matches the top bar's current
			// height.
			topHeight = topLayout.getHeight();
			topHidden = true;
			listHeight = listLayout.getHeight();
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -topHeight);
			anim.setDuration(300);
			anim.setFillAfter(true);
			anim.setAnimationListener(new SearchBarHideListener(this));
			listLayout.startAnimation(anim);
		}
	}

	/**
	 * 打开搜索界面
	 */
	final void openSearch() {
		Intent intent = new Intent(getActivity(), ContactsSearchActivity.class);
		// The search screen gets the list of the current tab, and any other tabIndex falls back to
		// friends. The cast needs a Serializable list, which ArrayList is.
		List data = allContacts;
		if (tabIndex == 1) {
			data = concernList;
		} else if (tabIndex == 2) {
			data = fansList;
		}
		intent.putExtra("info", (Serializable) data);
		startActivityForResult(intent, 1100);
	}

	/** 搜索界面关闭（1200）后搜索栏滑回 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Slides the bar back only when the screen opened by openSearch (request 1100) returns
		// result 1200 while the bar is hidden.
		if (requestCode == 1100 && resultCode == 1200 && topHidden) {
			toggleSearchBar();
		}
	}

	/**
	 * 处理添加联系人的广播
	 */
	@Override
	public void onBroadcast(Intent intent) {
		String action = intent.getAction();

		// 来自添加联系人的接收
		if ("com.xiehou.action.friendlist.addconcerns".equals(action)) {
			refreshFansBadge();
			loadPage(TAB_FANS);

		}
	}

	@Override
	public void onSuccess(Object data, Object newOption, Object oldOption,
			int option_type, int total, int page) {
		// The Message carries data in obj, option_type in arg1, total in arg2 and the two options
		// in the bundle. The page argument is not forwarded.
		Message message = new Message();
		// 52101 marks a success here, and onFailure uses 52102, so the Handler can tell the two
		// apart.
		message.what = 52101;
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) newOption);
		bundle.putSerializable("other_msg", (Serializable) oldOption);
		message.obj = data;
		message.arg1 = option_type;
		message.arg2 = total;
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void onFailure(String returnMsg, int option_type, int code) {
		Message message = new Message();
		message.what = 52102;
		message.obj = returnMsg;
		message.arg1 = option_type;
		message.arg2 = code;
		handler.sendMessage(message);
	}

	/**
	 * 点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		if (!clickable) {
			return;
		}
		// The search bar toggles only when the current tab's list has entries; an unexpected
		// tabIndex counts as non-empty.
		boolean isEmpty = true;
		switch (v.getId()) {
		case R.id.title_left_tv:
			showSortDialog();
			break;
		case R.id.title_right_tv:
			Intent intent = new Intent(getActivity(), AddContactsMain.class);
			startActivity(intent);
			break;
		case R.id.contracts_et_search:
			// 搜索框点击事件
			switch (tabIndex) {
			case 0:
				isEmpty = allContacts.size() == 0;
				break;
			case 1:
				isEmpty = concernList.size() == 0;
				break;
			case 2:
				isEmpty = fansList.size() == 0;
				break;
			default:
				isEmpty = false;
				break;
			}
			if (!isEmpty)
				toggleSearchBar();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragement_contacts, container,
				false);
		// prefs must exist before initData reads it, and the receiver is registered before any
		// request is sent.
		prefs = new UserconfigShareprefence(getActivity());
		// 注册强制更新联系人的广播
		receiver = new BaseReceiver(getActivity(), this);
		receiver.registerActions(new String[] { "com.xiehou.action.friendlist.addconcerns" });
		// initData must run before initViews, which uses the adapter, sortDialog and autoRefresh
		// value built there.
		initData();
		initViews();
		createHandler();
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			// Unregisters, through the activity, the receiver registered in onCreateView.
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume follows onCreateView, which has already loaded; only later resumes
		// refresh.
		if (first) {
			first = false;
		} else {
			loadFriendList();
			long lastTime = 0;
			try {
				// Example: a stored 1,000,000 and a current 1,950,000 differ by 950,000 ms, which
				// is over the 900,000 ms limit, so the counters reset and page 1 of each tab is
				// requested. A non-numeric stored time lands in the empty catch, so only the
				// summary request above is sent.
				lastTime = Long.parseLong(prefs.getString(
						"contacts_time", "0"));
				// 15分钟刷新一次
				if (System.currentTimeMillis() - lastTime > CONTACTS_REFRESH_MILLIS) {
					prefs.putString("contacts_time",
							System.currentTimeMillis() + "");
					pageCounts[0] = 0;
					pageCounts[1] = 0;
					pageCounts[2] = 0;
					loadPage(TAB_FRIEND);
					loadPage(TAB_CONCERN);
					loadPage(TAB_FANS);
				} else {
					int fanscounts = prefs.getInt(
							"new_fans_count", 0);
					if (fanscounts != 0) {
						// The badge is shown only when the fans tab is not the current one.
						if (tabIndex != TAB_FANS) {
							fansBadge.setText(fanscounts + "");
							fansBadge.setVisibility(View.VISIBLE);
						}
						// 加载粉丝列表
						loadPage(TAB_FANS);
						// loading is cleared right after the fans request is sent.
						loading = false;
					}
					// Within the interval, all tabs are reloaded through LoadContactsTask.
					loadAllTabs();
				}
			} catch (Exception e) {
			}
		}
	}
}
