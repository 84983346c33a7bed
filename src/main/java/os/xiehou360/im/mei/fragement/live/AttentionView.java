/*
 * Shows a paged list of lives from followed users, with pull-to-refresh and load-more, and falls
 * back to a list of suggested users with follow actions when the first page returns no list. The
 * constructors inflate the layout and find the views, but nothing loads until setScreenWidth is
 * called; that call builds the adapter, wires the listeners and requests page 1. Network callbacks
 * (despatch, handleErrorInfo) pack their results into Messages for mHandler, which sends them by
 * what code (1104 list, 1020 follow, 100000 error) to the handler methods. Those methods share
 * liveInfos, userInfos, page, hasMore and the loading flag.
 */
package os.xiehou360.im.mei.fragement.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.live.EnterLive;
import os.xiehou360.im.mei.activity.live.EnterReplay;
import os.xiehou360.im.mei.adapter.live.LiveHomeConcernAdapter;
import os.xiehou360.im.mei.adapter.live.SearchUserAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.http.request.entity.LiveRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.live.SPUtils;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

public class AttentionView extends LinearLayout implements HttpMsg,
		AbsListView.OnScrollListener, UserInterface {
	private int screenWidth;
	private PullToRefreshListViewHead listview;
	private TextView network_wrong_tv;
	private LinearLayout no_recent_ll;
	private LinearLayout no_liveing_ll;
	private TextView empty_content_tv;
	private View headView;
	private LinearLayout head_empty_ll;
	/**
	 * Rows shown by liveHomeConcernAdapter; replaced on page 1, appended to on later pages, and
	 * indexed by row id on item click.
	 */
	private List<LiveInfo> liveInfos = new ArrayList<LiveInfo>();
	/**
	 * Null until the first page-1 reply; after that it holds either the suggested users or an
	 * empty list, and handlerRequestError reads non-null as "something has already loaded".
	 */
	private List<UserInfo> userInfos = null;
	private LiveHomeConcernAdapter liveHomeConcernAdapter;
	/**
	 * True while a list request is pending; both load-more triggers check it so the same next page
	 * is not requested twice.
	 */
	private boolean loading;
	/**
	 * Last page index received, taken from msg.arg1; load-more asks for page + 1.
	 */
	private int page;
	private boolean hasMore;
	private SearchUserAdapter searchUserAdapter;

	public AttentionView(Context context) {
		super(context);
		init();
	}

	public AttentionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_live_attention, this);
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		listview = (PullToRefreshListViewHead) findViewById(R.id.listview);
		network_wrong_tv = (TextView) findViewById(R.id.network_wrong_tv);
		headView = LayoutInflater.from(getContext()).inflate(
				R.layout.pull_to_refresh_concern, null, false);
		head_empty_ll = (LinearLayout) headView.findViewById(R.id.empty_ll);
		no_recent_ll = (LinearLayout) headView.findViewById(R.id.no_recent_ll);
		no_liveing_ll = (LinearLayout) headView
				.findViewById(R.id.no_liveing_ll);
		empty_content_tv = (TextView) headView
				.findViewById(R.id.empty_content_tv);

	}

	/**
	 * Must be called once before the view is usable, since the adapter needs the width and this
	 * call also starts the first request.
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
		initData();
		initAction();
	}

	private void initData() {
		liveHomeConcernAdapter = new LiveHomeConcernAdapter(getContext(),
				liveInfos, screenWidth);
	}

	private void initAction() {
		empty_content_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("return_live_hot_view");
				getContext().sendBroadcast(intent);
			}
		});
		listview.setHeadView(headView);
		listview.addFootView();
		listview.setAdapter(liveHomeConcernAdapter);
		listview.setOnScrollListener(this);
		listview.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Intent intent = new Intent();
				intent.setAction("hide_dot");
				getContext().sendBroadcast(intent);
				// A refresh reloads page 1 without the modal dialog, setting only the loading
				// flag.
				getLivewData(1, false);
			}
		});
		listview.setFootClick(onClickListener);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, indexes liveInfos, so rows with a negative id are
				// ignored; while suggested users are shown liveInfos is empty and clicks do
				// nothing.
				if (id > -1) {
					int index = (int) id;
					if (liveInfos != null && liveInfos.size() > 0) {
						LiveInfo liveInfo = liveInfos.get(index);
						// Status 1 enters the live room; any other status opens the replay.
						if (liveInfo.getStatus() == 1) {
							EnterLive enterLive = new EnterLive(getContext());
							enterLive.Enter(liveInfo);
						} else {
							EnterReplay enterLive = new EnterReplay(
									getContext());
							enterLive.Enter(liveInfo);
						}
					}
				}
			}
		});
		getLivewData(1, true);
	}

	/**
	 * With dialog true a modal loading dialog is shown; otherwise only the flag is set. The
	 * request is tagged 1104, which comes back as msg.what and reaches handlerRequestListSuccess.
	 */
	public void getLivewData(int page, boolean dialog) {
		if (dialog) {
			setLoading(R.string.loading_data, null);
		} else {
			loading = true;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		// read at each request: the live log-in (LiveFragment) may store the uid after this page was made
		map.put("uid", SPUtils.get(getContext(), SGUserInfo.uid, "").toString());
		map.put("type", 3);
		map.put("pageIndex", page);
		LiveRequest liveRequest = new LiveRequest(getContext(), this,
				"http://api.example/call.do?cmd=live.liveList", 1104);
		liveRequest.requestActions(map, page, null);
	}

	private void setLoading(int textId, String text) {
		loading = true;
		CommLoadingDialog.showDialog(getContext(), text, textId);
	}

	private void setUnloading() {
		loading = false;
		CommLoadingDialog.closeDialog();
	}

	private void handlerRequestError(Message msg) {
		// arg2 holds the request type set in handleErrorInfo; a failed follow request only closes
		// the dialog and shows a toast, leaving the list state alone.
		if (msg.arg2 == 1020) {
			CommLoadingDialog.closeDialog();
			XiehouApplication.getInstance().showToast(
					String.valueOf(msg.obj));
		} else {
			listview.onRefreshComplete();
			listview.setFootUnLoading();
			setUnloading();
			// The network error text appears only when nothing is on screen: no empty-state rows,
			// no lives, and no page-1 reply yet (userInfos still null). Otherwise a toast is shown
			// and the current content stays.
			if (!(head_empty_ll.getVisibility() == View.VISIBLE)
					&& !(no_liveing_ll.getVisibility() == View.VISIBLE)
					&& !(no_recent_ll.getVisibility() == View.VISIBLE)
					&& !(liveInfos.size() > 0 ) && !(userInfos != null)) {
				network_wrong_tv.setVisibility(View.VISIBLE);
			} else {
				XiehouApplication.getInstance().showToast(String
						.valueOf(msg.obj));
				network_wrong_tv.setVisibility(View.GONE);
			}
		}
	}

	private void handlerRequestFollowSuccess(Message msg) {
		CommLoadingDialog.closeDialog();
		int position = msg.arg1;
		XiehouApplication.getInstance().showToast(
				String.valueOf(msg.obj));
		// The suggested list is updated only while no lives are shown; position is the one
		// operation passed in. Any exception here, such as a null userInfos or a bad index, is
		// swallowed.
		try {
			if (liveInfos == null || liveInfos.size() == 0) {
				userInfos.get(position).setIsFollow(1);
				searchUserAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}
	}

	private void handlerRequestListSuccess(Message msg) {
		listview.onRefreshComplete();
		listview.setFootUnLoading();
		setUnloading();
		network_wrong_tv.setVisibility(View.GONE);
		page = msg.arg1;
		if (page == 1) {
			if (msg.obj == null) {
				// no followed lives: show the suggested users instead
				liveInfos = new ArrayList<LiveInfo>();
				// "data" is the bundle entry despatch fills from result2.
				userInfos = (List<UserInfo>) msg.getData().get("data");
				head_empty_ll.setVisibility(View.VISIBLE);
				searchUserAdapter = new SearchUserAdapter(getContext(),
						userInfos, this);
				searchUserAdapter.setType(2);
				listview.setAdapter(searchUserAdapter);
				no_liveing_ll.setVisibility(View.GONE);
				no_recent_ll.setVisibility(View.GONE);
				hasMore = false;
				listview.setFootViewVisit(View.GONE);
			} else {
				userInfos = new ArrayList<UserInfo>();
				liveInfos = (List<LiveInfo>) msg.obj;
				// More pages are assumed only when this page has more than 10 entries, e.g. 11
				// entries show the load-more footer and exactly 10 hide it.
				hasMore = liveInfos.size() > 10 ? true : false;
				listview.setFootViewVisit(hasMore ? View.VISIBLE : View.GONE);
				liveHomeConcernAdapter = new LiveHomeConcernAdapter(
						getContext(), liveInfos, screenWidth);
				// arg2 is the count argument of despatch.
				liveHomeConcernAdapter.setHistoryCount(msg.arg2);
				listview.setAdapter(liveHomeConcernAdapter);
				head_empty_ll.setVisibility(View.GONE);
				// Only the first entry's status decides the hint rows: an empty list shows both,
				// status 0 shows only the no-live row.
				if(liveInfos.size() == 0){
					no_liveing_ll.setVisibility(View.VISIBLE);
					no_recent_ll.setVisibility(View.VISIBLE);
				}else if (liveInfos.get(0).getStatus() == 0) {
					no_liveing_ll.setVisibility(View.VISIBLE);
					no_recent_ll.setVisibility(View.GONE);
				} else {
					no_liveing_ll.setVisibility(View.GONE);
					no_recent_ll.setVisibility(View.GONE);
				}
			}
		} else {
			// Later pages are appended to the same adapter instead of replacing it, and hasMore is
			// judged on this page's size alone.
			List<LiveInfo> morInfos = (List<LiveInfo>) msg.obj;
			hasMore = morInfos.size() > 10 ? true : false;
			liveInfos.addAll(morInfos);
			liveHomeConcernAdapter.setLiveInfos(liveInfos);
			liveHomeConcernAdapter.notifyDataSetChanged();
			listview.setFootViewVisit(hasMore ? View.VISIBLE : View.GONE);
			head_empty_ll.setVisibility(View.GONE);
			if (liveInfos.get(0).getStatus() == 0) {
				no_liveing_ll.setVisibility(View.VISIBLE);
				no_recent_ll.setVisibility(View.GONE);
			} else {
				no_liveing_ll.setVisibility(View.GONE);
				no_recent_ll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps the reply onto a Message: what = type, obj = result1, arg1 = page, arg2 = count, and
	 * result2 (which must be Serializable) goes into the bundle as "data"; result3, result4 and
	 * the arg1 parameter are not used.
	 */
	@Override
	public void despatch(Object result1, Object result2, Object result3,
			Object result4, int type, int page, int count, int arg1) {
		Message message = Message.obtain();
		message.what = type;
		message.obj = result1;
		if (result2 != null)
			message.getData().putSerializable("data", (Serializable) result2);
		message.arg2 = count;
		message.arg1 = page;
		mHandler.sendMessage(message);
	}

	/**
	 * Every error uses the fixed what code 100000, with the error code in arg1 and the request
	 * type in arg2, so handlerRequestError can tell a follow failure from a list failure.
	 */
	@Override
	public void handleErrorInfo(String error_msg, String arg1, int error_code,
			int type, int arg2, int arg3) {
		Message message = Message.obtain();
		message.what = 100000;
		message.obj = error_msg;
		message.arg1 = error_code;
		message.arg2 = type;
		mHandler.sendMessage(message);
	}

	/**
	 * Same rule as the idle-scroll trigger: load the next page only when idle, more exists, the
	 * list is not empty and the last visible position reaches the last live index, e.g. 11 entries
	 * with last visible 10 requests page + 1.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!loading && hasMore) {
				if (liveInfos.size() > 0) {
					if (listview.getLastVisiblePosition() >= liveInfos.size() - 1) {
						listview.setFootLoading();
						getLivewData(page + 1, false);
					}
				}
			}
		}
	};
	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that builds
	 * the view, and all handler methods run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1104:
				handlerRequestListSuccess(msg);
				break;
			case 100000:
				handlerRequestError(msg);
				break;
			case 1020:
				handlerRequestFollowSuccess(msg);
				break;
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listview.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!loading && hasMore) {
				if (liveInfos.size() > 0) {
					if (listview.getLastVisiblePosition() >= liveInfos.size() - 1) {
						listview.setFootLoading();
						getLivewData(page + 1, false);
					}
				}
			}

		}
	}

	/**
	 * Called back by SearchUserAdapter, which got this view as its UserInterface, when a suggested
	 * user's action is tapped. object must be a UserInfo, and position travels with the request so
	 * the follow success handler can mark that row.
	 */
	@Override
	public void operation(int position, Object object) {
		CommLoadingDialog.showDialog(getContext(), null,
				R.string.operationing);
		UserInfo userInfo = (UserInfo) object;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", 1);
		map.put("uid", SPUtils.get(getContext(), SGUserInfo.uid, "").toString());
		map.put("loginKey", SPUtils.get(getContext(), SGUserInfo.loginKey, ""));
		map.put("tid", userInfo.getUid());
		LiveRequest liveRequest = new LiveRequest(getContext(), this,
				"http://api.example/call.do?cmd=mobile.relationsHandle", 1020);
		liveRequest.requestActions(map, position, null);

	}
}
