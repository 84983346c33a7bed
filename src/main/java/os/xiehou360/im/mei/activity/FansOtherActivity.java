/*
 * Loads pages of UserInfo for the uid passed in the intent through ContactsRequest and shows them
 * in a pull-to-refresh list. The request callbacks are turned into Messages, and all list changes
 * happen in the Handler that onCreate builds. That Handler clears the loading flag, records
 * pageNum and hasMore, and either replaces the list (page 1) or appends to it. Reaching the end of
 * the list or tapping the footer asks for pageNum + 1, and pulling to refresh asks for page 1
 * again. Tapping the search field first slides the whole layout up by the header height and then
 * opens the search screen; a result code of 1200 slides it back down.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.UserInfoListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.search.ContactsSearchActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/** 粉丝列表 */
public class FansOtherActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, HttpMsg {
	private TextView contracts_et_search;
	private PullToRefreshListViewHead pullToRefreshListView;
	/**
	 * Page index last applied. It is read from msg.arg2, which despatch fills from the callback's
	 * arg1.
	 */
	private int pageNum;
	private UserInfoListAdapter mAdapter;
	private View headView;
	private String uid;
	private int gender;
	private Handler handler;
	/**
	 * True only when the last page returned more than 10 items. Both load-more paths require it.
	 */
	private boolean hasMore;
	/**
	 * Set in onDestroy so that sendData stops issuing requests once the activity is gone.
	 */
	private boolean destory;
	private View devide_view;
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();
	private LinearLayout allLL;
	/**
	 * Slide state shared by chargeSearchView and its animation listeners. topLLGone tells whether
	 * the layout is slid up, topLLheight is the slide distance in pixels, allLLheigth is the
	 * layout height recorded before sliding up, and allCanClic blocks clicks while the layout is
	 * slid up.
	 */
	private boolean topLLGone = false;
	private int topLLheight = 0;
	private int allLLheigth = 0;
	private boolean allCanClic = true;
	/**
	 * Kept as a field so that the animation listeners can resize allLL after chargeSearchView
	 * returns.
	 */
	FrameLayout.LayoutParams lp;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destory = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_concern_list);
		uid = getIntent().getStringExtra("uid");
		gender = getIntent().getIntExtra("gender", 1);
		// Converts 48dp to pixels; at a density of 3 this gives 144px.
		topLLheight = Commtool.dip2px(this, 48.0f);
		// The handler must exist before the first request is sent, because every callback posts to
		// it.
		initHandler();
		initWidget();
		sendData(1);
	}

	private void initWidget() {
		findTitleView();
		allLL = (LinearLayout) findViewById(R.id.all);
		pullToRefreshListView = (PullToRefreshListViewHead) findViewById(R.id.listview);
		headView = LayoutInflater.from(this).inflate(
				R.layout.include_pulltofresh_fans_head, null);
		headView.findViewById(R.id.edit_ll).setVisibility(View.GONE);
		pullToRefreshListView.setHeadView(headView);
		pullToRefreshListView.addFootView();
		// The footer stays hidden until a page reports more than 10 items.
		pullToRefreshListView.setFootViewVisit(View.GONE);
		pullToRefreshListView.setFootClick(loadMoreClickListener);
		contracts_et_search= (TextView) headView.findViewById(R.id.contracts_et_search);
		devide_view = headView.findViewById(R.id.devide_view);
		title_left_tv.setText(R.string.back);
		mAdapter = new UserInfoListAdapter(this);
		mAdapter.setShowFriend(true);
		mAdapter.setData(userInfos);
		pullToRefreshListView.setAdapter(mAdapter);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.fans);
		contracts_et_search.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		pullToRefreshListView.setOnScrollListener(this);
		devide_view.setVisibility(View.VISIBLE);
		pullToRefreshListView
				.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh while a request is still running only shows a toast and closes
						// the refresh header at once, so two loads never overlap.
						if (loading) {
							XiehouApplication.getInstance()
									.showToast("正在加载数据，请稍后再试");
							pullToRefreshListView.onRefreshComplete();
						} else
							sendData(1);
					}
				});
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message, success or error, ends the refresh and footer spinners and clears
				// loading, which allows the next request.
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setFootUnLoading();
				loading = false;
				if (msg.what == 52101) {
					List<UserInfo> moreuInfos = new ArrayList<UserInfo>();
					// Any obj that is not a List is treated as an empty page.
					if (msg.obj != null && msg.obj instanceof List)
						moreuInfos = (List<UserInfo>) msg.obj;
					pullToRefreshListView
							.setFootViewVisit(moreuInfos.size() > 10 ? View.VISIBLE
									: View.GONE);
					hasMore = moreuInfos.size() > 10 ? true : false;
					pageNum = msg.arg2;
					// Page 1 replaces the list reference, which drops older pages. Later pages are
					// appended to it.
					if (pageNum == 1) {
						userInfos = moreuInfos;
						mAdapter.setData(userInfos);
						mAdapter.notifyDataSetChanged();
					} else {
						userInfos.addAll(moreuInfos);
						mAdapter.setData(userInfos);
						mAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 52102) {
					int error_code = msg.arg1;
					String error_msg = (String) msg.obj;
					// Code 1213 only stops paging and keeps the current items. 1204 and 1205 also
					// empty the list. Other codes leave the list and paging unchanged.
					if (error_code == 1213) {
						hasMore = false;
					} else if (error_code == 1204 || error_code == 1205) {
						userInfos.clear();
						hasMore = false;
					}
					mAdapter.setData(userInfos);
					mAdapter.notifyDataSetChanged();
					// These four codes hide the footer without a message; any other code shows
					// error_msg as a toast.
					if (error_code == 1203 || error_code == 1204
							|| error_code == 1205
							|| error_code == 1213)
						pullToRefreshListView.setFootViewVisit(View.GONE);
					else
						XiehouApplication.getInstance().showToast(error_msg);
				}
			}
		};
	}

	private void sendData(int pageIndex) {
		if (!destory) {
			loading = true;
			// The activity is both the context and the HttpMsg callback; 3 is the request type.
			ContactsRequest request = new ContactsRequest(this, this, 3);
			request.requestContastInfo(uid, pageIndex);
		}
	}

	@Override
	public void despatch(Object obj, Object info, Object other_msg, int what,
			int arg1, int arg2) {
		// Whatever the callback's what is, the message is tagged 52101. The callback's what goes
		// into arg1 and its arg1 into arg2, which the handler reads as the page number. The
		// handler never reads the bundle.
		Message msg = new Message();
		msg.what = 52101;
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) info);
		bundle.putSerializable("other_msg", (Serializable) other_msg);
		msg.obj = obj;
		msg.arg1 = what;
		msg.arg2 = arg1;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String errorInfo, int errorCode, int type) {
		// The handler reads errorCode from arg1 and errorInfo from obj; it ignores type in arg2.
		Message msg = new Message();
		msg.what = 52102;
		msg.obj = errorInfo;
		msg.arg1 = errorCode;
		msg.arg2 = type;
		handler.sendMessage(msg);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling has stopped, no request is running, more pages
		// exist, and the last visible position has reached userInfos.size(). Example: with 20
		// items and last visible position 20, page pageNum + 1 is requested.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !loading
				&& hasMore
				&& userInfos.size() > 0
				&& (pullToRefreshListView.getLastVisiblePosition()) >= userInfos
						.size()) {
			pullToRefreshListView.setFootLoading();
			sendData(pageNum + 1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		pullToRefreshListView.setFistitemIndex(firstVisibleItem);
	}

	View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same guard as the scroll path, but without the idle check and without switching the
			// footer to its loading state.
			if (!loading
					&& hasMore
					&& userInfos.size() > 0
					&& (pullToRefreshListView.getLastVisiblePosition()) >= userInfos
							.size()) {
				sendData(pageNum + 1);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// While allCanClic is false, every click is ignored, including back.
		if (!allCanClic)
			return;
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.contracts_et_search:
			// Search opens only when there are items, because the list itself is handed to the
			// search screen.
			if (userInfos.size() > 0)
				chargeSearchView();
			break;
		default:
			break;
		}
	}

	private void chargeSearchView() {
		if (allLL != null) {
			// The cast requires allLL's parent to be a FrameLayout.
			lp = (FrameLayout.LayoutParams) allLL.getLayoutParams();
			// Slides back from -topLLheight to 0. When the animation ends it restores the recorded
			// height and turns clicks back on.
			if (topLLGone) {
				TranslateAnimation animIn = new TranslateAnimation(0, 0,
						-topLLheight, 0);
				animIn.setDuration(300);
				// setFillAfter keeps the view at its final translated position after the
				// animation.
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
						lp.height = allLLheigth;
						allLL.setLayoutParams(lp);
					}
				});
				allLL.startAnimation(animIn);
				topLLGone = false;
			} else {
				topLLGone = true;
				// The height is recorded before it is enlarged. Example: an 800px layout becomes
				// 944px while it moves up 144px, so it still reaches the bottom edge.
				allLLheigth = allLL.getHeight();
				TranslateAnimation animIn = new TranslateAnimation(0, 0, 0,
						-topLLheight);
				animIn.setDuration(300);
				animIn.setFillAfter(true);
				animIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						allCanClic = false;
						lp.height = allLLheigth + topLLheight;
						allLL.setLayoutParams(lp);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The search screen opens only after the slide-up has finished.
						toSearchDlg();
					}
				});
				allLL.startAnimation(animIn);
			}
		}
	}

	private void toSearchDlg() {
		Intent it = new Intent(this, ContactsSearchActivity.class);
		it.putExtra("info", (Serializable) userInfos);
		// Request code 1100; onActivityResult checks only resultCode.
		startActivityForResult(it, 1100);
	}

	public void recoverScene() {
		// Does nothing unless the layout is currently slid up, so a second call cannot slide it
		// further.
		if (topLLGone) {
			chargeSearchView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1200 restores the layout. Any other result leaves it slid up, with clicks
		// still disabled.
		if (resultCode == 1200) {
			recoverScene();
		}
	}

}
