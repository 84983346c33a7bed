/*
 * A friends-list panel that inflates its own layout and puts a header above a pull-to-refresh
 * list. The header holds a search entry plus follow, fan and chat-group counters. The list is read
 * first from the local FriendDao on a worker thread, then fetched page by page from the network
 * through ContactsRequest. Network results come back through despatch and handleErrorInfo, which
 * post messages to one Handler so that userInfos, mFriendDataNet and the loading flag are changed
 * only on the main thread. setActivity must be called before results arrive, since both callbacks
 * drop everything while activity is null.
 */
package os.xiehou360.im.mei.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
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
import os.xiehou360.im.mei.activity.FansConcernActivity;
import os.xiehou360.im.mei.activity.addcontacts.AddContactsMain;
import os.xiehou360.im.mei.activity.chatgroup.ChatGroupListActivity;
import os.xiehou360.im.mei.adapter.UserInfoListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.search.ContactsSearchActivity;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

public class FriendView extends LinearLayout implements View.OnClickListener,
		HttpMsg {

	private PullToRefreshListViewHead listview;
	private LinearLayout concerns_ll, fans_ll;

	private View headView;
	private TextView contracts_et_search;

	private TextView concerns_tv, fans_tv;
	private View devide_view;
	/**
	 * 聊天群
	 */
	private LinearLayout chat_group_ll;
	private TextView chat_group_tv;

	private Handler handler;

	/**
	 * Rows shown by the adapter; replaced by the database read or by network page 1, and sorted
	 * only when sort is not -1.
	 */
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();

	/**
	 * Holds network pages 2 and later until error code 1213 arrives; it is then appended to
	 * userInfos, and it is cleared when page 1 arrives or on code 1203.
	 */
	private List<UserInfo> mFriendDataNet = new ArrayList<UserInfo>();
	private UserInfoListAdapter mAdapter;

	private boolean topLLGone = false;
	private int topLLheight = 0;
	private int allLLheigth = 0;
	/**
	 * Guards getData so only one paged list request is in flight; cleared when a list result or a
	 * list error is handled.
	 */
	private boolean loading;
	private int concernCount;
	private int fansCount;

	public LinearLayout getAllLL() {
		return allLL;
	}

	public void setAllLL(LinearLayout allLL) {
		this.allLL = allLL;
	}

	private LinearLayout allLL;
	private boolean allCanClic = true;

	private Activity activity;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private EmptyView empty_view;
	Context context;
	FrameLayout.LayoutParams lp;

	public FriendView(Context context) {
		super(context);
		init(context);
	}

	public FriendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private boolean initData;

	public boolean isInitData() {
		return initData;
	}

	public void setInitData(boolean initData) {
		this.initData = initData;
	}

	private UserconfigShareprefence userconfigShareprefence;

	/**
	 * Order matters here: findWidget creates headView and the TextViews that initWidget and
	 * setCount use, and groupCount must be read before setCount shows it.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragement_friend, this);
		this.context = context;
		userconfigShareprefence = new UserconfigShareprefence(context);

		// The 48 dp height is converted to pixels for this screen's density.
		topLLheight = Commtool.dip2px(context, 48);
		myDao = new FriendDao(XiehouApplication.getInstance()
				.getSqliteInstance());
		// Restores the last stored chat-group count so the header shows a value before the network
		// answers.
		groupCount = userconfigShareprefence.getIntConfig("group_count", 0);
		initHandler();
		findWidget();
		initWidget();
		setCount();
	}

	public void initData() {
		this.initData = true;
		// Passing 0 makes the handler call getData(1) once the local rows are shown.
		getLocalData(0);
		sendGetContactsNum();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message ends the pull-to-refresh state, whatever its type.
				listview.onRefreshComplete();
				List<UserInfo> info = null;
				Object object = msg.obj;
				// Error messages carry a String in obj, so info stays null for them.
				if (object != null && object instanceof List<?>) {
					info = (List<UserInfo>) object;
				}
				if (msg.what == 1) {
					userInfos = (List<UserInfo>) msg.obj;
					// A sort value of -1 means no order has been chosen, so rows keep the order
					// they came in.
					if (sort != -1) {
						Collections.sort(userInfos);
					}
					mAdapter.setData(userInfos);
					mAdapter.notifyDataSetChanged();
					setEmpty();
					if (msg.arg1 == 0) {
						getData(1);
					}
				} else if (msg.what == 52102) {
					// arg2 is the flag passed to ContactsRequest: 0 for the counters, 1 for the
					// paged list. Errors with flag 0 change nothing.
					int type = msg.arg2;
					int error_code = msg.arg1;
					String error_msg = (String) msg.obj;
					loading = false;
					if (type != 0) {
						if (type == 1) {
							// Code 1213 ends paging. For example, 30 rows from page 1 plus 20
							// buffered from page 2 give 50 rows, which are sorted and written to
							// the database.
							if (error_code == 1213) {
								userInfos.addAll(mFriendDataNet);
								if (sort != -1) {
									Collections.sort(userInfos);
								}
								persistence(userInfos);
								mFriendDataNet.clear();
							} else if (error_code == 1203) {
								userInfos.clear();
								mFriendDataNet.clear();
								persistence(userInfos);
							}
						}
						mAdapter.setData(userInfos);
						mAdapter.notifyDataSetChanged();
						setEmpty();
						// Only codes other than 1203, 1204, 1205 and 1213 are shown to the user.
						if (error_code != 1203 && error_code != 1204
								&& error_code != 1205 && error_code != 1213)
							XiehouApplication.getInstance().showToast(error_msg);
					}
				} else if (msg.what == 52101) {
					Bundle bundle = msg.getData();
					// arg1 is the resultCode from despatch. Code 0 carries the follow, fan and
					// chat-group counts; code 1 carries a list page whose index is in arg2.
					switch (msg.arg1) {
					case 0:
						if (bundle != null) {
							concernCount = bundle.getInt("info");
							fansCount = bundle.getInt("other_msg");
							groupCount = bundle.getInt("chat_group");// 获取聊天群数量
							userconfigShareprefence.setIntConfig("group_count",
									groupCount);
							setCount();
						}
						break;
					case 1:
						// loading is cleared before getData so that the next page request passes
						// its guard. Each successful page asks for the next one, so the chain
						// stops only when an error message arrives.
						loading = false;
						if (info == null) {
							info = new ArrayList<UserInfo>();
						}
						// Page 1 replaces the visible list at once; later pages are buffered and
						// not shown until code 1213.
						if (msg.arg2 == 1) {
							mFriendDataNet.clear();
							userInfos = info;
							if (sort != -1) {
								Collections.sort(userInfos);
							}
							mAdapter.setData(userInfos);
							mAdapter.notifyDataSetChanged();
							setEmpty();
							getData(msg.arg2 + 1);
						} else {
							mFriendDataNet.addAll(info);
							getData(msg.arg2 + 1);
						}
						break;

					default:
						break;
					}
				}
			}
		};
	}

	public void sendGetContactsNum() {
		// Flag 0 marks the request as a counter request. Nothing is sent when the stored Uid is
		// not numeric.
		ContactsRequest request = new ContactsRequest(context, this, 0);
		String uid = SharedPreEditor.getUserInfo(context, "Uid");
		if (Commtool.isNumeric(uid)) {
			request.requestContastInfo(uid);
		}
	}

	/**
	 * 通过本地数据库获取好友列表数据
	 * 
	 * @param selectType
	 *            为0时读取完本地数据后再从网络获取第一页
	 */
	public void getLocalData(final int selectType) {
		// Shows the refreshing state, which the handler ends when the database rows arrive.
		listview.fresh();
		new Thread() {
			public void run() {
				super.run();
				List<UserInfo> userInfos;
				// The database read runs off the main thread. Its result and selectType go to the
				// handler as a what == 1 message.
				userInfos = myDao.getfriendList();
				Message message = new Message();
				message.what = 1;
				message.arg1 = selectType;
				message.obj = userInfos;
				handler.sendMessage(message);
			};
		}.start();
	}

	private void findWidget() {
		listview = (PullToRefreshListViewHead) findViewById(R.id.listview);
		empty_view = (EmptyView) findViewById(R.id.empty_view);

		headView = LayoutInflater.from(context).inflate(
				R.layout.include_pulltofresh_friend_head, null);
		contracts_et_search = (TextView) headView
				.findViewById(R.id.contracts_et_search);

		concerns_ll = (LinearLayout) headView.findViewById(R.id.concerns_ll);
		concerns_tv = (TextView) headView.findViewById(R.id.concerns_tv);

		fans_ll = (LinearLayout) headView.findViewById(R.id.fans_ll);
		fans_tv = (TextView) headView.findViewById(R.id.fans_tv);

		devide_view = headView.findViewById(R.id.devide_view);

		chat_group_ll = (LinearLayout) headView
				.findViewById(R.id.chat_group_ll);
		chat_group_tv = (TextView) headView.findViewById(R.id.chat_group_tv);
	}

	public void getData(int pageIndex) {
		String uid = SharedPreEditor.getUserInfo(context, "Uid");
		// Skipped while another page is loading or when the Uid is not numeric. Flag 1 routes the
		// reply to the list branches of the handler.
		if (Commtool.isNumeric(uid) && !loading) {
			loading = true;
			ContactsRequest request = new ContactsRequest(context, this, 1);
			request.requestContastInfo(uid, pageIndex);
		}
	}

	private FriendDao myDao;

	/**
	 * Replaces every stored friend with the list's contents: it deletes first, then inserts, all
	 * on a worker thread.
	 */
	private void persistence(final List<UserInfo> info) {
		new Thread() {
			public void run() {
				myDao.deleteMyFriends();
				List<UserInfo> tmp = new ArrayList<UserInfo>();
				tmp.addAll(info);
				myDao.insertFriendList(tmp);
			};
		}.start();
	}

	private void initWidget() {
		// The header scrolls as part of the list rather than staying fixed above it.
		listview.setHeadView(headView);
		contracts_et_search.setOnClickListener(this);
		fans_ll.setOnClickListener(this);
		concerns_ll.setOnClickListener(this);
		chat_group_ll.setOnClickListener(this);
		mAdapter = new UserInfoListAdapter(context);
		mAdapter.setData(userInfos);
		listview.setAdapter(mAdapter);

		listview.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh during a load is refused with a toast, and the spinner is closed by
				// hand because no new message will close it. The counters are requested either
				// way.
				if (loading) {
					XiehouApplication.getInstance().showToast("正在加载数据，请稍后再试");
					listview.onRefreshComplete();
				} else {
					getData(1);
				}
				sendGetContactsNum();
			}
		});
	}

	private void setCount() {
		fans_tv.setText(fansCount + "");
		concerns_tv.setText(concernCount + "");
		chat_group_tv.setText(groupCount + "");
	}

	private int groupCount;

	/**
	 * 设置聊天群加入个数
	 */
	public void setChatGroupCount() {
		groupCount = userconfigShareprefence.getIntConfig("group_count", 0);
		chat_group_tv.setText(groupCount + "");
	}

	// 判断数据是否为空
	private void setEmpty() {
		// An empty list shows the empty view, whose action opens AddContactsMain, and hides the
		// divider under the header. The empty view is set up only once.
		if (userInfos.size() == 0) {
			empty_view.setVisibility(View.VISIBLE);
			if (!empty_view.isInit()) {
				empty_view.init();
			}
			empty_view.setEmpty_img(1);
			empty_view.setContent(1,onClickListener);
			devide_view.setVisibility(View.GONE);
		} else {
			empty_view.setVisibility(View.GONE);
			devide_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 通信录人员排序
	 */
	private int sort = -1;

	/**
	 * Types 0, 1 and 2 set the shared MyTool.userInfoSortType before sorting. Any other value is
	 * stored but leaves that key as it was.
	 */
	public void sort(int type) {
		this.sort = type;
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
		}
		if (userInfos.size() > 1) {
			Collections.sort(userInfos);
		}
		mAdapter.setData(userInfos);
		mAdapter.notifyDataSetChanged();
		// Jumps back to the first row so the newly sorted top is visible.
		listview.setSelection(0);
	}

	/**
	 * 联系人请求回调
	 */
	@Override
	public void despatch(Object obj, Object info, Object otherMsg,
			int resultCode, int count, int flag) {
		// 防止在activity切换过程中被调用
		if (activity != null && !activity.isFinishing()) {
			// The message maps resultCode to arg1 and count to arg2. count is also stored as
			// "chat_group", which the counter branch reads back.
			Message msg = new Message();
			msg.what = 52101;
			Bundle bundle = new Bundle();
			// info and otherMsg are stored as Serializable, and the counter branch reads them back
			// with getInt.
			bundle.putSerializable("info", (Serializable) info);
			bundle.putSerializable("other_msg", (Serializable) otherMsg);
			bundle.putInt("chat_group", count);
			msg.obj = obj;
			msg.arg1 = resultCode;
			msg.arg2 = count;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int type) {
		if (activity != null && !activity.isFinishing()) {
			// Goes through the same handler as results, so the error branch runs on the main
			// thread after any earlier queued pages.
			Message msg = new Message();
			msg.what = 52102;
			msg.obj = errorMsg;
			msg.arg1 = errorCode;
			msg.arg2 = type;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onClick(View v) {
		if (allCanClic) {
			switch (v.getId()) {
			case R.id.fans_ll:
				userconfigShareprefence.addOneClick(
						ClickAnalysisConfigs.PAGE_MESSAGE08, 0);
				int count = 0;
				// When new fans are pending, the counter is reset to 0 and a broadcast carries
				// count 1. FansConcernActivity then opens with type 3 and that count.
				if (userconfigShareprefence.getIntConfig("new_fans_count", 0) > 0) {
					count = 1;
					userconfigShareprefence.setIntConfig("new_fans_count", 0);
					Intent it = new Intent(
							"com.xiehou.action.friendlist.addconcerns");
					it.putExtra("count", count);
					context.sendBroadcast(it);
				}
				Intent fansIntent = new Intent(context,
						FansConcernActivity.class);
				fansIntent.putExtra("type", 3);
				fansIntent.putExtra("count", count);
				context.startActivity(fansIntent);
				break;
			case R.id.contracts_et_search:
				// Search opens only when rows exist. The whole list goes to the search screen as a
				// Serializable extra, with request code 1100.
				if (userInfos.size() > 0) {
					toSearchDlg();
				}
				break;
			case R.id.chat_group_ll:// 聊天群列表
				// Uses the activity from setActivity instead of context, so it needs that activity
				// to have been set.
				Intent it = new Intent(getActivity(),
						ChatGroupListActivity.class);
				getActivity().startActivity(it);
				break;
			case R.id.concerns_ll:
				Intent concernIntent = new Intent(context,
						FansConcernActivity.class);
				concernIntent.putExtra("type", 2);

				context.startActivity(concernIntent);
				userconfigShareprefence.addOneClick(
						ClickAnalysisConfigs.PAGE_MESSAGE07, 0);
				break;
			}
		}
	}

	private void toSearchDlg() {

		Intent it = new Intent(context, ContactsSearchActivity.class);
		it.putExtra("info", (Serializable) userInfos);
		activity.startActivityForResult(it, 1100);

	}
	
	/**
	 * Click action given to the empty view in setEmpty. It opens the add-contacts screen.
	 */
	OnClickListener onClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent it = new Intent(context,AddContactsMain.class);
			context.startActivity(it);
		}
	    
	   
	};

}
