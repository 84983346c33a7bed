/*
 * Shows either the followed-users list (type 2) or the fans list (type 3) of the signed-in user,
 * with the type taken from the launching intent; any other type closes the screen. Pages are
 * requested through ContactsRequest, whose callbacks despatch and handleErrorInfo forward results
 * as Messages to a main-thread Handler. The Handler replaces or extends userInfos, re-sorts it
 * once a sort has been chosen, refreshes the adapter and empty view, and rewrites the local friend
 * table on a worker thread. The followed list is fetched page after page automatically, the fans
 * list loads further pages on scroll or footer click, and fan add or delete broadcasts reload the
 * list from the local database.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.model.EUserSort;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoEditActivity;
import os.xiehou360.im.mei.adapter.UserInfoListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.search.ContactsSearchActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

public class FansConcernActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, HttpMsg, IBroadcastReceiveListener {

	private PullToRefreshListViewHead pullToRefreshListView;
	private UserInfoListAdapter mAdapter;

	/**
	 * Rows given to the adapter; local loads and first pages replace this reference, later pages
	 * append to it.
	 */
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();
	/**
	 * hasMore is true only when the last fans page held more than 10 rows; pageNum is the last
	 * fans page received, so the next request asks for pageNum + 1.
	 */
	private boolean hasMore;
	private int pageNum;
	private TextView contracts_et_search;
	private LinearLayout allLL;

	// 第一次加载页面，没有数据的时候显示的东西
	private EmptyView empty_view;
	private View headView;

	/**
	 * 2 for followed users, 3 for fans; also passed to ContactsRequest and to the empty view.
	 */
	private int type;
	private View devide_view;
	android.view.ViewGroup.LayoutParams lp;
	/**
	 * topLLGone is true while the list is shifted up for search; topLLheight is that shift, 48dp
	 * in pixels; allLLheigth is the layout height saved before shifting.
	 */
	private boolean topLLGone = false;
	private int topLLheight = 0;
	private int allLLheigth = 0;
	/**
	 * Cleared while the hide animation runs and set again when the show animation ends, so title
	 * and search clicks are ignored in between.
	 */
	private boolean allCanClic = true;
	private FriendDao myDao;
	/**
	 * Set in onDestroy so that no local or network load is started afterwards.
	 */
	private boolean destory;

	private Handler handler;
	/**
	 * -1 until a sort option is picked; after that, local loads and first pages are re-sorted.
	 */
	private int sort = -1;
	/**
	 * Followed-user rows from page 2 onward, held back until end-of-list error 1213 so the visible
	 * list changes once rather than page by page.
	 */
	private List<UserInfo> mFriendDataNet = new ArrayList<UserInfo>();

	private String[] popStrings;

	private CommListviewDialog mCommListviewDialog;

	private BaseReceiver baseReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (baseReceiver != null) {
			this.unregisterReceiver(baseReceiver);
		}
		destory = true;
	}

	/**
	 * When above zero, the next local load forces one network refresh and resets it to 0.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_concern_list);
		type = getIntent().getIntExtra("type", 0);
		count = getIntent().getIntExtra("count", 0);
		topLLheight = Commtool.dip2px(this, 48);
		myDao = new FriendDao(XiehouApplication.getInstance().getSqliteInstance());
		baseReceiver = new BaseReceiver(this, this);

		// The receiver is registered before the type check, so onDestroy still unregisters it when
		// the screen finishes early.
		String[] fiter = new String[] { "com.xiehou.action.friendlist.deletefans", "com.xiehou.action.friendlist.addfans" };
		baseReceiver.register(fiter);
		userconfigShareprefence = new UserconfigShareprefence(this);
		if (type != 3 && type != 2) {
			finish();
			return;
		}
		initHandler();

		initWidget();
		pullToRefreshListView.fresh();
		sendData(1);
	}

	/**
	 * Reads the followed or fans table on a worker thread and posts it as message 1; selectType
	 * goes in arg1, where 0 lets an empty result start a network load.
	 */
	private void getLocalData(final int selectType) {
		if (destory) {
			return;
		}
		pullToRefreshListView.fresh();
		new Thread() {
			public void run() {
				super.run();
				List<UserInfo> list_db = null;
				if (type == 2) {
					list_db = myDao.getConcernList();
				} else {
					list_db = myDao.getFansList();
				}
				// 数据库取得的数据
				Message message = new Message();
				message.what = 1;
				message.arg1 = selectType;
				message.obj = list_db;
				handler.sendMessage(message);
			};
		}.start();
	}

	private void initWidget() {
		findTitleView();
		allLL = (LinearLayout) findViewById(R.id.all);
		pullToRefreshListView = (PullToRefreshListViewHead) findViewById(R.id.listview);
		empty_view = (EmptyView) findViewById(R.id.empty_view);

		// The header holds the search box and sits at list position 0, so data row i is at
		// position i + 1.
		headView = LayoutInflater.from(this).inflate(R.layout.include_pulltofresh_fans_head, null);
		pullToRefreshListView.setHeadView(headView);

		pullToRefreshListView.addFootView();
		pullToRefreshListView.setFootViewVisit(View.GONE);
		pullToRefreshListView.setFootClick(loadMoreClickListener);

		contracts_et_search = (TextView) headView.findViewById(R.id.contracts_et_search);
		devide_view = headView.findViewById(R.id.devide_view);
		title_left_tv.setText(R.string.back);
		mAdapter = new UserInfoListAdapter(this);

		mAdapter.setShowFriend(true);
		mAdapter.setData(userInfos);
		pullToRefreshListView.setAdapter(mAdapter);

		// Only the followed list gets the sort button and dialog; the order of popStrings matches
		// the cases in sort.
		if (type == 2) {
			title_right_tv.setText("排序");
			title_left_tv.setText(R.string.back);
			title_right_tv.setVisibility(View.VISIBLE);
			title_tv.setText(R.string.concerns);

			Resources resources = getResources();
			title_right_tv.setTextColor(resources.getColorStateList(R.color.title_text_color));
			popStrings = new String[] { "亲密程度", "距离远近", "登录时间" };
			mCommListviewDialog = new CommListviewDialog(this);
			mCommListviewDialog.setOnitemClick(popItemListener);
			mCommListviewDialog.setCancelable(true);
			mCommListviewDialog.setCanceledOnTouchOutside(true);
			mCommListviewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mCommListviewDialog.dismiss();
				}
			});
		} else {
			title_right_tv.setVisibility(View.GONE);
			title_tv.setText(R.string.fans);
		}
		contracts_et_search.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		pullToRefreshListView.setOnScrollListener(this);
		devide_view.setVisibility(View.VISIBLE);

		// A pull while a request is running only closes the header, so two loads do not overlap.
		pullToRefreshListView.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (loading) {
					XiehouApplication.getInstance().showToast("正在加载数据，请稍后再试");
					pullToRefreshListView.onRefreshComplete();
				} else {
					sendData(1);
				}
			}
		});

	}

	/**
	 * Maps dialog positions 0, 1 and 2 to intimacy, distance and last-login order in
	 * MyTool.userInfoSortType, then sorts with UserInfo's natural ordering and scrolls back to the
	 * top.
	 */
	public void sort(int type) {
		sort = type;
		switch (type) {
		case 0:
			MyTool.userInfoSortType = EUserSort.belongIntimacy;
			break;
		case 1:
			MyTool.userInfoSortType = EUserSort.belongDis;
			break;
		case 2:
			MyTool.userInfoSortType = EUserSort.belongLastLogin;
			break;
		default:
			break;
		}
		if (userInfos.size() > 1)
			Collections.sort(userInfos);
		mAdapter.setData(userInfos);
		mAdapter.notifyDataSetChanged();
		pullToRefreshListView.setSelection(0);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message ends the pull refresh, the footer spinner and the loading flag
				// first; a branch that chains another request sets loading again.
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setFootUnLoading();
				loading = false;
				if (msg.what == 1) {// 取出本地信息

					userInfos = (List<UserInfo>) msg.obj;
					if (sort != -1) {
						Collections.sort(userInfos);
					}
					mAdapter.setData(userInfos);
					mAdapter.notifyDataSetChanged();
					setEmpty();
					// Example: launched with count 5, the first local load resets count to 0 and
					// refreshes from the network once; later local loads do so only when the table
					// is empty and arg1 is 0.
					if (count > 0) {
						count = 0;
						sendData(1);
					} else {
						if (userInfos.size() == 0 && msg.arg1 == 0) {
							sendData(1);
						}
					}
				} else if (msg.what == 52101) { // 成功
					// Result for page arg2; a null or non-list obj counts as an empty page.
					List<UserInfo> moreuInfos = new ArrayList<UserInfo>();
					if (msg.obj != null && msg.obj instanceof List)
						moreuInfos = (List<UserInfo>) msg.obj;
					// Followed list: page 1 is shown at once and each response asks for the next
					// page, so requests continue until the server answers with an error, 1213
					// marking the end.
					if (type == 2) {
						if (msg.arg2 == 1) {
							userInfos = moreuInfos;
							mFriendDataNet.clear();
							if (sort != -1) {
								Collections.sort(userInfos);
							}
							mAdapter.setData(userInfos);
							mAdapter.notifyDataSetChanged();
							setEmpty();
							sendData(msg.arg2 + 1);
						} else {
							mFriendDataNet.addAll(moreuInfos);
							sendData(msg.arg2 + 1);
						}
					} else if (type == 3) {

						// More than 10 rows means another page may follow: 20 rows shows the
						// footer and allows page 2, while 8 rows hides it.
						pullToRefreshListView.setFootViewVisit(moreuInfos.size() > 10 ? View.VISIBLE : View.GONE);
						hasMore = moreuInfos.size() > 10;
						pageNum = msg.arg2;
						// Page 1 replaces the list and later pages append to it; both rewrite the
						// whole local table.
						if (pageNum == 1) {
							userInfos = moreuInfos;
							if (sort != -1) {
								Collections.sort(userInfos);
							}
							mAdapter.setData(userInfos);
							mAdapter.notifyDataSetChanged();
							setEmpty();
							// 数据持久化
							persistence(userInfos);

						} else {
							userInfos.addAll(moreuInfos);
							mAdapter.setData(userInfos);
							mAdapter.notifyDataSetChanged();
							setEmpty();
							persistence(userInfos);
						}
					}
				} else if (msg.what == 52102) {
					int error_code = msg.arg1;
					String error_msg = (String) msg.obj;
					if (type == 2) {
						// Ends the chained followed load: held pages are appended, sorted and
						// saved together.
						if (error_code == 1213) {// 列表的最后一项
							userInfos.addAll(mFriendDataNet);
							if (sort != -1) {
								Collections.sort(userInfos);
							}
							persistence(userInfos);
							mFriendDataNet.clear();
						} else if (error_code == 1204 || error_code == 1205) {
							// 1204 and 1205 empty both the list and the local table.
							userInfos.clear();
							hasMore = false;
							mFriendDataNet.clear();
							persistence(userInfos);
						}
					} else if (type == 3) {
						if (error_code == 1213) {// 列表的最后一项
							hasMore = false;
						} else if (error_code == 1204 || error_code == 1205) {
							userInfos.clear();
							hasMore = false;
							persistence(userInfos);
						}
					}
					mAdapter.setData(userInfos);
					mAdapter.notifyDataSetChanged();
					setEmpty();
					// Codes 1203, 1204, 1205 and 1213 are expected outcomes and only hide the
					// footer; any other code is shown as a toast.
					if (error_code == 1203 || error_code == 1204 || error_code == 1205 || error_code == 1213) {
						pullToRefreshListView.setFootViewVisit(View.GONE);
					} else {
						XiehouApplication.getInstance().showToast(error_msg);
					}
				}
			}
		};
	}

	View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 点击加载更多
			if (type == 3 && !loading && hasMore && userInfos.size() > 0 && pullToRefreshListView.getLastVisiblePosition() >= userInfos.size()) {
				// Same guard as the idle-scroll check: fans only, no request running, more rows
				// expected, and the last data row visible.
				sendData(pageNum + 1);
			}
		}
	};

	/**
	 * 在后台线程中用传入的列表替换本地保存的好友数据
	 */
	private void persistence(final List<UserInfo> info) {
		// Runs off the main thread; the list is copied there, and the table is cleared before the
		// insert.
		new Thread() {
			public void run() {
				myDao.deleteMyFriends();
				List<UserInfo> tmp = new ArrayList<UserInfo>();
				tmp.addAll(info);
				myDao.insertFriendList(tmp);
			};
		}.start();
	}

	UserconfigShareprefence userconfigShareprefence;

	/**
	 * Marks loading and asks for one page of this type; the result arrives through despatch or
	 * handleErrorInfo.
	 */
	private void sendData(int pageIndex) {
		if (destory) {
			return;
		}
		loading = true;
		ContactsRequest request = new ContactsRequest(this, this, type);
		request.requestContastInfo(getMyUid(), pageIndex);

	}

	/**
	 * The empty view is initialised once, then given this type's image and
	 * fansConcernClickListener as its action.
	 */
	private void setEmpty() {
		if (userInfos.size() > 0) {
			empty_view.setVisibility(View.GONE);
		} else {
			empty_view.setVisibility(View.VISIBLE);
			if (!empty_view.isInit()) {
				empty_view.init();
			}
			empty_view.setEmpty_img(type);
			empty_view.setContent(type, fansConcernClickListener);
		}
	}

	@Override
	public void despatch(Object data, Object info, Object otherMsg, int code, int pageIndex, int arg2) {
		// Moves the result to the main thread; info and other_msg go into the bundle, but the
		// handler reads only obj and arg2.
		Message msg = new Message();
		msg.what = 52101;
		Bundle b = new Bundle();
		b.putSerializable("info", (Serializable) info);
		b.putSerializable("other_msg", (Serializable) otherMsg);
		msg.obj = data;
		msg.arg1 = code;
		msg.arg2 = pageIndex;
		msg.setData(b);
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int pageIndex) {
		Message msg = new Message();
		msg.what = 52102;
		msg.obj = errorMsg;
		msg.arg1 = errorCode;
		msg.arg2 = pageIndex;
		handler.sendMessage(msg);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Example: with 20 rows plus the header, the last row is at position 20, so the check
			// passes once that row is on screen.
			if (type == 3 && !loading && hasMore && userInfos.size() > 0 && pullToRefreshListView.getLastVisiblePosition() >= userInfos.size()) {
				pullToRefreshListView.setFootLoading();
				sendData(pageNum + 1);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		pullToRefreshListView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored during the search transition, and the search box does nothing for an
		// empty list.
		if (allCanClic) {
			switch (v.getId()) {
			case R.id.title_left_tv:
				finish();
				break;
			case R.id.title_right_tv:
				showDlg();
				break;
			case R.id.contracts_et_search:
				if (userInfos.size() > 0)
					chargeSearchView();
				break;
			default:
				break;
			}
		}
	}

	private AdapterView.OnItemClickListener popItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCommListviewDialog.dismiss();
			sort(position);
		}
	};

	View.OnClickListener fansConcernClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Empty-view action: the followed list opens recommendations, and the fans list opens
			// UserInfoEditActivity with the stored signed-in user info.
			if (type == 2) {
				// 关注，去推荐关注
				Intent it = new Intent(FansConcernActivity.this, TalkRecommendFollowActivity.class);
				startActivity(it);
			} else {
				// 粉丝，去编辑详情
				Intent it = new Intent(FansConcernActivity.this, UserInfoEditActivity.class);
				UserInfo loginedUserInfo = new UserconfigShareprefence(FansConcernActivity.this).getUserinfo();
				it.putExtra("userifno", loginedUserInfo);
				startActivity(it);
			}

		}
	};

	private void showDlg() {
		if (mCommListviewDialog != null) {
			mCommListviewDialog.showDialogList(popStrings, R.string.sort_type);
		}
	}

	/**
	 * Toggles the list between its normal position and shifted up by topLLheight. Hiding saves the
	 * height, grows the layout by the shift when the animation starts so no gap shows at the
	 * bottom, blocks clicks, and opens search at the end. Showing slides the list back and
	 * restores the height and clicks.
	 */
	private void chargeSearchView() {
		if (allLL != null) {
			lp = allLL.getLayoutParams();
			if (topLLGone) {
				// 需要动画显示
				TranslateAnimation animIn = new TranslateAnimation(0, 0, -topLLheight, 0);
				// setFillAfter keeps the end position after the 300 ms animation.
				animIn.setDuration(300);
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
				// 需要动画隐藏
				topLLGone = true;
				allLLheigth = allLL.getHeight();
				TranslateAnimation animIn = new TranslateAnimation(0, 0, 0, -topLLheight);
				animIn.setDuration(300);
				animIn.setFillAfter(true);
				animIn.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						allCanClic = false;
						// Example: at density 2, 48dp is 96px, so an 800px layout becomes 896px
						// while it is moved up 96px.
						lp.height = (allLLheigth + topLLheight);
						allLL.setLayoutParams(lp);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						toSearchDlg();
					}
				});
				allLL.startAnimation(animIn);
			}

		}
	}

	private void toSearchDlg() {
		Intent it = new Intent(this, ContactsSearchActivity.class);
		// The whole current list goes to search as a serializable extra, with request code 1100.
		it.putExtra("info", (Serializable) userInfos);
		startActivityForResult(it, 1100);
	}

	public void recoverScene() {
		if (topLLGone) {
			chargeSearchView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1200 slides the list back; recoverScene does nothing unless the list is
		// hidden.
		if (resultCode == 1200) {
			recoverScene();
		}
	}

	@Override
	public void onReceive(Intent intent) {
		// Both fan broadcasts reload from the local table with selectType 2, so an empty table
		// starts a network load only while count is still above zero.
		if ("com.xiehou.action.friendlist.addfans".equals(intent.getAction()) || "com.xiehou.action.friendlist.deletefans".equals(intent.getAction())) {
			getLocalData(2);
		}
	}
}
