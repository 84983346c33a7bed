/*
 * Shows a ranking list, fed by paged RankRequest calls, with the current user's own row pinned in
 * a header. onCreate sets up state and restores the last list from the app cache under key 506. It
 * draws that list and then requests page 1. Results arrive in onResult or onError, which only
 * store data in fetchedList and post a message (52101 for data, 52102 for failure) to a
 * RankMessageHandler built around this activity. updateView merges fetchedList into rankList,
 * fills the header from rankInfo and writes rankList back to the cache.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.lib.net.core.request.RankRequest;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.service.CoreService;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

public class AddContactsTopListActivity extends BaseActivity implements
		View.OnClickListener, RequestCallback {
	/**
	 * App-wide cache, read and written with the integer key 506 for the rank list.
	 */
	private UserconfigShareprefence appCache;

	private RankRequest rankRequest;

	private View inviteHeadView;
	private RankHeadHolder headHolder;

	PullToRefreshListViewHead rankListView;

	private RankAdapter rankAdapter;

	/**
	 * Set true by onResult only when a page holds more than 15 entries; every loadPage resets it
	 * to false.
	 */
	boolean hasMore;
	/**
	 * Holds only the most recent page from onResult; it is cleared and refilled on each non-empty
	 * result.
	 */
	private List fetchedList;
	/**
	 * Backing list of the adapter, so it is changed in place rather than replaced.
	 */
	List rankList;
	String uid;

	/**
	 * Set to 12 in initData and used both as the request page size and as the caller id that
	 * onResult and onError match against.
	 */
	private int pageSize;
	/**
	 * Number of the last page requested; loadPage increments it before sending and onError
	 * decrements it so a failed page is asked for again.
	 */
	int pageIndex = 0;
	private Handler handler;
	/**
	 * When true, updateView clears rankList before appending fetchedList, so the new page replaces
	 * the list instead of extending it.
	 */
	private boolean refreshing;
	private RankInfo rankInfo;

	@Override
	public void onResult(Object response, Object args, Object args2,
			int caller, int currentPage, int pageSize) {
		// Callbacks whose caller differs from the page size of 12 are ignored.
		if ((caller == this.pageSize)) {
			ArrayList list = (ArrayList) response;
			boolean hasOther = true;
			// A null or empty page is reported as a failure with a fixed message, and arg1 carries
			// the page number rather than an error code.
			if (list == null || list.size() == 0) {
				hasOther = false;
			}

			if (!hasOther) {
				Message m = new Message();
				Bundle b = new Bundle();

				m.what = 52102;
				b.putString("error_msg", "请求失败，请稍后再试...");
				m.arg1 = currentPage;
				m.setData(b);

				handler.sendMessage(m);

			} else {
				refreshing = false;
				// Page 1 always replaces the list and any later page is appended, overriding the
				// flag that loadPage set.
				if (currentPage == 1) {
					refreshing = true;
				}
				if (list.size() > 15) {
					hasMore = true;
				}

				fetchedList.clear();
				fetchedList.addAll(list);
				Message m = new Message();
				Bundle b = new Bundle();
				b.putBoolean("hasOther", hasOther);
				m.setData(b);
				m.what = 52101;
				m.arg1 = currentPage;
				handler.sendMessage(m);
			}
		}
	}

	@Override
	public void onError(String errMsg, int errorCode, int caller) {
		if (caller == pageSize) {

			// Rolls back the increment from loadPage; e.g. a failed page 3 leaves pageIndex at 2,
			// so the next loadPage asks for page 3 again.
			pageIndex = pageIndex - 1;

			Message m = new Message();
			Bundle b = new Bundle();
			m.what = 52102;
			b.putString("error_msg", errMsg);
			b.putInt("error_code", errorCode);
			m.setData(b);
			// Unlike the empty-result case, arg1 here holds the error code.
			m.arg1 = errorCode;
			handler.sendMessage(m);
		}
	}

	private void initViews() {
		initTitle();
		titleLeft.setOnClickListener(this);
		titleLeft.setText(R.string.back);
		titleText.setText(R.string.invite_daren_list);
		titleRight.setVisibility(View.GONE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inviteHeadView = inflater.inflate(
				R.layout.pull_to_refresh_head_invite, null, false);
		headHolder = new RankHeadHolder(this);
		headHolder.headImage = (ImageView) inviteHeadView
				.findViewById(R.id.rank_iv_img);
		headHolder.indexView = (TextView) inviteHeadView
				.findViewById(R.id.rank_tv_index);
		headHolder.nameView = (TextView) inviteHeadView.findViewById(R.id.rank_tv_name);
		headHolder.assistView = (TextView) inviteHeadView.findViewById(R.id.rank_tv_assist);
		headHolder.numView = (TextView) inviteHeadView.findViewById(R.id.rank_tv_num);
		headHolder.selfLayout = (LinearLayout) inviteHeadView
				.findViewById(R.id.pull_ll_self);

		headHolder.selfLayout = (LinearLayout) inviteHeadView
				.findViewById(R.id.pull_ll_self);
		headHolder.splitView = inviteHeadView.findViewById(R.id.view_split);
		headHolder.splitView.setVisibility(View.GONE);
		rankListView = (PullToRefreshListViewHead) findViewById(R.id.rank_lv_all);

		rankListView.setHeadView(inviteHeadView);

		headHolder.selfLayout.setVisibility(View.GONE);
		headHolder.selfLayout.setOnClickListener(new SelfRowClickListener(this));
		// The adapter is given rankList itself, so rankList must already exist from initData at
		// this point.
		rankAdapter = new RankAdapter(this, rankList);
		rankListView.setAdapter(rankAdapter);
		rankListView.setonRefreshListener(new RankRefreshListener(this));
		rankListView.setOnScrollListener(new RankScrollListener(this));

		rankListView.resetState();
		rankListView.showHeaderLoading();

	}

	private void initHandler() {
		handler = new RankMessageHandler(this);
	}

	/**
	 * Appends the latest page to rankList, or replaces the list when refreshing is set, then fills
	 * the self row from rankInfo and the stored head image, notifies the adapter and saves
	 * rankList. On the first call from onCreate fetchedList is still empty, so only the cached
	 * list and the self row are shown.
	 */
	final void updateView() {
		if (refreshing) {
			rankList.clear();
		}
		rankList.addAll(fetchedList);
		headHolder.selfLayout.setVisibility(View.VISIBLE);
		headHolder.indexView.setText(rankInfo.index);
		headHolder.nameView.setText(rankInfo.name);
		headHolder.numView.setText(rankInfo.count + "人");
		headHolder.assistView.setText("已获得" + rankInfo.reward + "钻石奖励");

		ImageLoader.getInstance(this).displayImage(
				UserconfigShareprefence.getString(AddContactsTopListActivity.this, "Head"),
				headHolder.headImage, R.drawable.commhead);
		rankAdapter.notifyDataSetChanged();
		saveCache();
	}

	private void loadCache() {
		// Null when nothing has been cached yet, in which case the list starts empty.
		List cacheList = (List) appCache.read(506, null);

		if (cacheList != null) {
			rankList.addAll(cacheList);
		}

	}

	private void initData() {
		uid = UserconfigShareprefence.getString(AddContactsTopListActivity.this, "Uid");
		rankInfo = new RankInfo(this);
		pageSize = 12;
		rankList = new ArrayList();
		fetchedList = new ArrayList();
		refreshing = false;
		appCache = XiehouApplication.getInstance().getCache();
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(CoreService.UserSession.getUserId());
		userInfo.setAvatar(CoreService.UserSession.getAvatar());
		userInfo.setNickname("我");
		userInfo.setGender(CoreService.UserSession.getGender());
		// The count is turned into text by concatenating it with an empty string.
		userInfo.setCount(CoreService.UserSession.getCount() + "");
		userInfo.setReward(CoreService.UserSession.getReward());
		rankInfo.setUser(userInfo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_top_list);

		// Order matters: initData creates the lists, the cache and rankInfo that loadCache,
		// initViews and updateView read, and the handler must exist before any request can call
		// back.
		initData();
		initHandler();
		loadCache();
		initViews();
		rankListView.beginRefresh();

		updateView();
		// false resets pageIndex to 0, so this first request asks for page 1.
		loadPage(false);

	}

	private void showToast(String str) {
		if (str == null) {
			Log.v("AddContactsTopListActivity", "showToast str is empty");
		} else {
			XiehouApplication.getInstance().showToast(str);
		}
	}

	final void onRefresh() {
		loadPage(true);
	}

	void loadPage(boolean refresh) {
		// Skips the request while an earlier one is still marked as loading.
		if (isLoading)
			return;

		hasMore = false;
		// refresh true keeps pageIndex and asks for the next page without clearing; false restarts
		// at page 1 and clears. Example: after page 2 has loaded, loadPage(true) requests page 3
		// and loadPage(false) requests page 1.
		refreshing = !refresh;
		if (!refresh) {
			pageIndex = 0;
		}
		isLoading = true;
		rankListView.showHeaderLoading();
		pageIndex = pageIndex + 1;
		rankRequest = new RankRequest(this, AddContactsTopListActivity.this,
				pageSize);
		rankRequest.request(uid, pageIndex);

	}

	private void saveCache() {
		appCache.save(rankList, 506);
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
}
