/*
 * Shows the user's friends in a pull-to-refresh list whose header holds a search field, follow and
 * fan counts and a new-fans badge. onCreateView creates the Handler first, then builds the views,
 * binds the adapter to friendList, starts LoadPageThread for page 0 and requests the summary from
 * the server. Results from ContactsRequest are repackaged as Messages for the Handler, and they
 * are dropped once the fragment has no activity. The search bar it slides comes from outside
 * through setSearchBarLayout; without one, the search toggle does nothing.
 */
package os.xiehou360.im.mei.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.model.EUserSort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.FansConcernActivity;
import os.xiehou360.im.mei.adapter.ContactListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.util.EventKeys;
import os.xiehou360.im.mei.search.ContactsSearchActivity;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 好友首页界面
 * 
 */
public class FriendFragement extends BaseFragment implements
		View.OnClickListener, com.client.net.core.callback.RequestCallback {
	FriendDao contactStore;

	PullToRefreshListViewHead listView;

	ContactListAdapter friendAdapter;

	private EmptyView emptyView;
	/** 是否已打开搜索栏 */
	private boolean searchBarOpen = false;
	FrameLayout.LayoutParams layoutParams;
	/**
	 * 被覆盖的搜索栏
	 */
	LinearLayout searchBarLayout;
	/**
	 * topHeight is fixed in onCreateView from dip2px of 48f rather than measured; listHeight is
	 * recorded when the bar opens.
	 */
	int topHeight = 0, listHeight = 0;

	boolean clickable = true;

	private View headView;
	private TextView searchView;
	private LinearLayout concernsLayout;
	private TextView concernsText;
	private LinearLayout fansLayout;
	private TextView fansText;
	/**
	 * updateCounts renders these in the header, for example 我的粉丝 (5).
	 */
	int fansCount, concernsCount;
	private TextView fansUnreadText;
	private UserconfigShareprefence prefs;

	private View divideView;

	/**
	 * friendList backs the adapter, and openSearch, onClick, setSortType and updateEmptyState all
	 * read it.
	 */
	List friendList = new ArrayList();
	List pendingList = new ArrayList();

	/**
	 * Stays -1 until setSortType is first called.
	 */
	int sortType = -1;

	View.OnClickListener clickListener = new FriendClickListener(this);

	Handler handler;

	/**
	 * 在后台线程处理列表
	 */
	private void loadFriends(List list) {
		new LoadFriendsThread(this, list).start();
	}

	private void initViews() {
		listView = (PullToRefreshListViewHead) rootView.findViewById(R.id.listview);
		emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.include_pulltofresh_friend_head, null);
		searchView = (TextView) headView.findViewById(R.id.contracts_et_search);
		concernsLayout = (LinearLayout) headView.findViewById(R.id.concerns_ll);
		concernsText = (TextView) headView.findViewById(R.id.concerns_tv);
		fansLayout = (LinearLayout) headView.findViewById(R.id.fans_ll);
		fansText = (TextView) headView.findViewById(R.id.fans_tv);
		concernsText = (TextView) headView.findViewById(R.id.concerns_tv);
		fansUnreadText = (TextView) headView.findViewById(R.id.fans_unread_tv);
		divideView = headView.findViewById(R.id.devide_view);
	}

	private void createHandler() {
		handler = new FriendsHandler(this);
	}

	private void setupListView() {
		listView.setHeadView(headView);
		searchView.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		concernsLayout.setOnClickListener(this);
		friendAdapter = new ContactListAdapter(getActivity());
		friendAdapter.setData(friendList);

		listView.setAdapter(friendAdapter);
		listView.setonRefreshListener(new FriendRefreshListener(this));
	}

	final void updateCounts() {
		fansText.setText("我的粉丝 (" + fansCount + ")");
		concernsText.setText("我关注的 (" + concernsCount + ")");
	}

	final void updateEmptyState() {
		// 显示空状态
		if (friendList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			// prepare runs only once, guarded by isPrepared. Type and image 1 are the values this
			// screen passes for an empty friend list.
			if (!emptyView.isPrepared()) {
				emptyView.prepare();
			}
			emptyView.setEmpty_img(1);
			emptyView.setEmptyType(1, clickListener);
			// The divider under the header is hidden while the list is empty and shown otherwise.
			divideView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			divideView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 折叠或展开搜索栏的动画
	 */
	private void toggleSearchBar() {
		// Nothing happens until setSearchBarLayout has supplied a bar.
		if (searchBarLayout != null) {
			layoutParams = (FrameLayout.LayoutParams) searchBarLayout
					.getLayoutParams();
			// When the flag is set, the bar slides from -topHeight back to 0 and the flag is
			// cleared. Otherwise the flag is set and the bar slides up by topHeight. Both take 300
			// ms and keep their end position.
			if (searchBarOpen) {
				TranslateAnimation anim = new TranslateAnimation(0, 0,
						-topHeight, 0);
				anim.setDuration(300);
				anim.setFillAfter(true);
				anim.setAnimationListener(new FriendSearchShowListener(this));
				searchBarLayout.startAnimation(anim);
				searchBarOpen = false;
			} else {
				searchBarOpen = true;
				listHeight = searchBarLayout.getHeight();
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
						-topHeight);
				anim.setDuration(300);
				anim.setFillAfter(true);
				anim.setAnimationListener(new FriendSearchHideListener(this));
				searchBarLayout.startAnimation(anim);
			}
		}
	}

	/**
	 * 打开搜索界面
	 */
	final void openSearch() {
		Intent intent = new Intent(getActivity(), ContactsSearchActivity.class);
		// Passes the whole friendList to the search screen under request code 1100.
		intent.putExtra("info", (Serializable) friendList);
		startActivityForResult(intent, 1100);
	}

	public void loadFriendList() {
		// The summary request is skipped when the fragment is detached or no uid is stored.
		if (getActivity() == null) {
			return;
		}
		ContactsRequest loader = new ContactsRequest(
				getActivity(), this, 0);
		String uid = UserconfigShareprefence.getValue(getActivity(), "Uid");
		if (StringUtils.isNotEmpty(uid))
			loader.requestSummary(uid);
	}

	public void loadPage(int page) {
		// Shows the refresh indicator before LoadPageThread starts; onCreateView calls this with
		// page 0.
		listView.startRefreshing();
		new LoadPageThread(this, page).start();
	}

	@Override
	public void onSuccess(Object data, Object newOption, Object oldOption,
			int option_type, int total, int page) {
		// Callbacks that arrive after the fragment has lost its activity are dropped.
		if (getActivity() == null) {
			return;
		}
		Message message = new Message();
		// Uses the same codes as ContactsFragment: 52101 for success and 52102 for failure, with
		// option_type in arg1 and total in arg2. The page argument is not forwarded.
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
		if (getActivity() == null) {
			return;
		}
		Message message = new Message();
		message.what = 52102;
		message.obj = returnMsg;
		message.arg1 = option_type;
		message.arg2 = code;
		handler.sendMessage(message);
	}

	/**
	 * 设置将要覆盖的搜索栏
	 */
	public void setSearchBarLayout(LinearLayout searchBar) {
		this.searchBarLayout = searchBar;
	}

	public void updateFansBadge() {
		// A stored count of 2 shows "2" on the badge; zero or a missing value hides it.
		int chills = prefs.getInt("new_fans_count", 0);
		if (chills > 0) {
			fansUnreadText.setText(chills + "");
			fansUnreadText.setVisibility(View.VISIBLE);
		} else {
			fansUnreadText.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求粉丝列表，已有请求进行中时忽略
	 */
	public void requestFans(int type) {
		if (getActivity() == null) {
			return;
		}
		String uid = UserconfigShareprefence.getValue(getActivity(), "Uid");
		if (StringUtils.isNotEmpty(uid)) {
			// The inherited requesting flag blocks a second fans request until something clears
			// it.
			if (requesting) {
				return;
			}
			requesting = true;
			ContactsRequest loader = new ContactsRequest(
					getActivity(), this, 1);
			loader.requestList(uid, type);
		}
	}

	/**
	 * The mapping differs from ContactsFragment: here 1 is distance and 2 is last login, with no
	 * level option. Other values keep the current global key but still sort.
	 */
	public void setSortType(int sortFlag) {
		this.sortType = sortFlag;
		switch (sortType) {
		case 0:
			MyTool.userInfoSortType = EUserSort.belongIntimacy;
			break;
		case 1:
			MyTool.userInfoSortType = EUserSort.belongDis;
			break;
		case 2:
			MyTool.userInfoSortType = EUserSort.belongLastLogin;
		default:
			break;
		}
		if (friendList.size() > 1) {
			Collections.sort(friendList);
		}
		// Rebinds friendList, redraws and scrolls to the top so the new order is seen from its
		// first entry.
		friendAdapter.setData(friendList);
		friendAdapter.notifyDataSetChanged();
		listView.setSelection(0);
	}

	/**
	 * 搜索栏已展开时将其收起
	 */
	public void restoreSearchBar() {
		// Collapses the bar only when it is open, through toggleSearchBar.
		if (searchBarOpen) {
			toggleSearchBar();
		}
	}

	/**
	 * 点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		if (!clickable) {
			return;
		}
		// The search field toggles the bar only when friendList has entries.
		switch (v.getId()) {
		case R.id.contracts_et_search:
			// 搜索框点击事件
			if (friendList.size() > 0)
				toggleSearchBar();
			break;
		case R.id.concerns_ll: // 关注列表
			Intent intent_concerns = new Intent(getActivity(),
					FansConcernActivity.class);
			intent_concerns.putExtra("type", 2);
			getActivity().startActivity(intent_concerns);
			// Opening the follow list resets the CONCERNS event count and passes type 2.
			prefs.setEventCount(EventKeys.CONCERNS, 0);
			break;
		case R.id.fans_ll: // 粉丝列表
			prefs.setEventCount(EventKeys.FANS, 0);
			boolean hasNews = false;
			// A visible badge marks unseen fans. The stored count is zeroed, and the addconcerns
			// broadcast lets ContactsFragment refresh its badge and fans page. FansConcernActivity
			// then gets count 1 instead of 0.
			if (fansUnreadText.getVisibility() == View.VISIBLE) {
				hasNews = true;
				prefs.putInt("new_fans_count", 0);
				Intent intent = new Intent("com.xiehou.action.friendlist.addconcerns");
				intent.putExtra("count", 1);
				getActivity().sendBroadcast(intent);
				fansUnreadText.setVisibility(View.GONE);
			}
			Intent intent_fans = new Intent(getActivity(),
					FansConcernActivity.class);
			intent_fans.putExtra("type", 3);
			intent_fans.putExtra("count", hasNews ? 1 : 0);
			getActivity().startActivity(intent_fans);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragement_friend, null);
		prefs = new UserconfigShareprefence(getActivity());
		// The fixed slide distance for the search bar animation is set here, before any toggle.
		topHeight = StringUtils.dip2px(getActivity(), 48f);
		contactStore = new FriendDao(XiehouApplication
				.getInstance().getDb());
		// The Handler is built before any request is sent, so callbacks from loadFriendList below
		// find it.
		createHandler();
		initViews();
		setupListView();
		updateCounts();
		updateFansBadge();
		loadPage(0);
		loadFriendList();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// These lifecycle overrides only print the class name and event to standard output before
		// the super call.
		System.out.println(this.getClass().getName() + "---onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		System.out.println(this.getClass().getName() + "---onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		System.out.println(this.getClass().getName() + "---onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		System.out.println(this.getClass().getName() + "---onResume");
		super.onResume();
	}

	@Override
	public void onStop() {
		System.out.println(this.getClass().getName() + "---onStop");
		super.onStop();
	}
}
