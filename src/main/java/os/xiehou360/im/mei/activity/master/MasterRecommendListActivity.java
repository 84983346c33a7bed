/*
 * Shows a paged list of recommended users in one of two modes, read from the intent extra type
 * with 1 as the default. Mode 1 titles the page 师父推荐 and any other value gives 徒弟推荐. getData asks
 * MasterOperation for a page, and replies arrive through despatchMaster, despatch or
 * handleErrorInfo, which wrap them in Messages for the Handler so list and adapter updates run on
 * the thread that created it. A page type of 1 replaces the rows and other page types append. The
 * noUids list returned with each reply is sent back with the next request, while the loading and
 * hasMore flags gate further loads from both scrolling and the footer click.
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
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/*
 * 师父推荐，徒弟推荐
 */
public class MasterRecommendListActivity extends MasterMainBaseActivity implements View.OnClickListener, HttpMsgMaster, AbsListView.OnScrollListener {

	/**
	 * Chooses the title, the adapter's button mode, the callback code (2120 for 1, 2119 otherwise)
	 * and the numeric argument sent with each request.
	 */
	private int type;

	/**
	 * True when the last page held more than 10 users; only then do the scroll and footer paths
	 * request another page.
	 */
	private boolean hasMore;
	/**
	 * Mirrors the adapter's rows in the same order, so the item click can index it by row id.
	 */
	private List<UserInfo> list = new ArrayList<UserInfo>();
	/**
	 * Set from each despatchMaster reply and passed with the next page request; it is null until
	 * the first reply, and the first page request sends null.
	 */
	private List<Long> noUids;
	private MasterRecommendAdapter userInfoAdapter;
	private PullToRefreshListView pullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comm_freshlistview);

		// Read before findWidget and initWidget because the title and adapter depend on it. The
		// handler is also built before getData, so the reply has a Handler to post to.
		type = getIntent().getIntExtra("type", 1);

		findWidget();
		initWidget();
		initHandler();

		pullToRefreshListView.fresh();
		getData(1, false, null);
	}

	//============================Layout===================================

	private void findWidget() {
		findTitleView();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		pullToRefreshListView.addFootView();
		pullToRefreshListView.setFootClick(loadMoreClickListener);
	}

	private void initWidget() {
		title_left_tv.setOnClickListener(this);

		title_right_tv.setVisibility(View.GONE);
		title_right_tv.setOnClickListener(this);
		title_tv.setText(type == 1 ? "师父推荐" : "徒弟推荐");
		title_left_tv.setText(R.string.back);

		pullToRefreshListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(1, false, null);
			}
		});

		userInfoAdapter = new MasterRecommendAdapter(this, type);
		pullToRefreshListView.setAdapter(userInfoAdapter);
		pullToRefreshListView.setOnScrollListener(this);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows outside the data, such as the footer added in findWidget, report a negative
				// id through ListView's header/footer wrapper and are ignored.
				if (id >= 0) {
					int index = (int) id;
					UserInfo userInfo = list.get(index);
					// Tapping your own entry opens the self profile page; tapping anyone else
					// opens the other-user page with the record attached.
					if (userInfo.getUid().equals(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"))) {
						Intent it = new Intent(MasterRecommendListActivity.this, UserInfoSelfActivity.class);
						startActivity(it);
					} else {
						Intent it = new Intent(MasterRecommendListActivity.this, UserInfoOtherActivity.class);
						it.putExtra("userInfo", userInfo);
						startActivity(it);
					}
				}
			}
		});
	}

	//================================Handler=============================
	/**
	 * 初始化handler
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Every message, whether result or error, ends the refresh and footer loading
				// states before its case is handled.
				setUnloading();
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setFootUnLoading();
				switch (msg.what) {
				case 2119:
				case 2120:
					loading = false;
					// arg1 carries the page type from despatchMaster: 1 replaces everything, and
					// any other value, including the 0 left by despatch, appends.
					if (msg.arg1 == 1) {
						list = (List<UserInfo>) msg.obj;
						// More than 10 users means more may follow: 11 shows the footer and sets
						// hasMore, while 10 hides it and stops paging.
						pullToRefreshListView.setFootViewVisit(list.size() > 10 ? View.VISIBLE : View.GONE);
						userInfoAdapter.clearInfo();
						userInfoAdapter.addDataList(list);
						userInfoAdapter.notifyDataSetChanged();
						hasMore = list.size() > 10 ? true : false;
					} else {
						List<UserInfo> morInfos = (List<UserInfo>) msg.obj;
						// Appended to both this list and the adapter so item-click indexes stay
						// aligned.
						list.addAll(morInfos);
						userInfoAdapter.addDataList(morInfos);
						hasMore = morInfos.size() > 10 ? true : false;
						pullToRefreshListView.setFootViewVisit(morInfos.size() > 10 ? View.VISIBLE : View.GONE);
					}
					break;
				case 100000:// 错误信息
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				default:
					break;
				}
			}
		};
	}

	//==============================Event===========================
	private void getData(int pageIndex, boolean progress, List<Long> noUids) {
		loading = true;
		if (progress) {
			pullToFreshScrollView.fresh();
		}
		MasterOperation masterOperation;
		// Mode 1 registers reply code 2120 and any other mode 2119; the Handler treats both alike.
		masterOperation = new MasterOperation(getApplicationContext(), this,(type==1?2120:2119));
		masterOperation.getRecommdList(pageIndex, getMyUid(), getLoginKey(), type == 1 ? 6 : 3, noUids);
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, int what, int value1, int value2) {
		// The Message hands the result to the Handler created in initHandler; arg1 stays 0, so the
		// Handler appends it.
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errorMsg, int value1, int value2) {
		Message message = new Message();
		message.obj = errorMsg;
		message.what = 100000;
		handler.sendMessage(message);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Positions count the footer after the data rows, so reaching list.size() means the view
		// is at or past the end of the data. With the list idle, no load in flight and hasMore
		// set, this requests page type 2 with the saved noUids.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading && hasMore && list.size() > 0 && pullToRefreshListView.getLastVisiblePosition() >= list.size()) {
			pullToRefreshListView.setFootLoading();
			getData(2, false, noUids);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		pullToRefreshListView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void despatchMaster(Object obj, Object object1, Object extra, String str, List<Long> noUidList, int what, int pageType, int value) {
		Message message = new Message();
		message.what = what;
		message.arg1 = pageType;
		message.obj = obj;
		// Saved before the message is sent, so the next page request passes back the list this
		// reply carried.
		noUids = noUidList;
		handler.sendMessage(message);
	}

	// ========================页面点击监听=============================
	View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the same guard as the idle-scroll path, so a footer click does nothing while a
			// page is loading or when hasMore is false.
			if (!loading && hasMore && list.size() > 0 && pullToRefreshListView.getLastVisiblePosition() >= list.size()) {
				pullToRefreshListView.setFootLoading();
				getData(2, false, noUids);
			}
		}
	};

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
