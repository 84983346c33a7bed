/*
 * Shows the hot live list as a pull-to-refresh list with a banner header, loading pages from the
 * live list request and appending them as the user scrolls. LiveRequest calls back despatch or
 * handleErrorInfo, which post a Message whose what is the request code; mHandler then updates the
 * list, the banner or the error text. After every message, mHandler clears loading and closes the
 * dialog. loading, hasMore, pageIndex and liveInfos together decide when another page is
 * requested. After a first-page response it broadcasts return_has_need_dot for LiveFragment's dot,
 * and as the adapter's callback it opens a live room or a replay for a tapped item.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.live.EnterLive;
import os.xiehou360.im.mei.activity.live.EnterReplay;
import os.xiehou360.im.mei.adapter.live.LiveListHotAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.BannerInfo;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import os.xiehou360.im.mei.http.request.entity.LiveRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.live.SPUtils;
import os.xiehou360.im.mei.utils.live.UserInterfaceChat;
import os.xiehou360.im.mei.widget.ScrollImage;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

public class LiveHotView extends LinearLayout implements HttpMsg, UserInterfaceChat {

	/**
	 * Read from preferences in initData and sent with every banner and list request.
	 */
	private String uid = "";
	private LiveRequest liveRequest;
	private HashMap<String, Object> map;
	protected int pageIndex = 1;
	private PullToRefreshListViewHead mListView;
	private LiveListHotAdapter mAdapter;
	private ScrollImage mScrollImage;

	private List<LiveInfo> liveInfos = new ArrayList<LiveInfo>();
	private int screenWidth;// 屏幕宽度

	/**
	 * True while a list request is in flight; the scroll listener will not request another page
	 * while it is set.
	 */
	private boolean loading;
	private boolean hasMore;// 控制停止加载更多
	private TextView network_wrong_tv;

	// 接收消息
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1105:// 热门列表
				mListView.onRefreshComplete();
				loading = false;
				handlerRequestHotSuccess(msg);
				break;
			case 1103:// 横幅
				handlerRequestBannerSuccess(msg);
				break;
			case 100000:// 失败
				mListView.onRefreshComplete();
				loading = false;
				handlerRequestError(msg);
				break;
			}
			// Runs for every message, banner replies included, so loading is cleared and the
			// dialog closed whichever response arrives.
			setUnloading();// 关闭对话框
		}
	};

	private void handlerRequestBannerSuccess(Message msg) {
		@SuppressWarnings("unchecked")
		List<BannerInfo> bannerInfos = (List<BannerInfo>) msg.obj;
		if (bannerInfos.size() > 0) {
			mScrollImage.setVisibility(View.VISIBLE);
			// 设置图片
			if (mScrollImage.getList() == null) {
				// Rotation is started only the first time the banner gets a list; later refreshes
				// just replace the images.
				mScrollImage.setImageList(bannerInfos,
						R.drawable.bg_banner_default);
				// 开启轮询, 并设置轮询时间间隔
				mScrollImage.start(1500);
			} else {
				mScrollImage.setImageList(bannerInfos,
						R.drawable.bg_banner_default);
			}
		} else {
			// An empty banner list hides the header image.
			mScrollImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载列表
	 * 
	 * @param msg
	 */
	private void handlerRequestHotSuccess(Message msg) {
		// A null list means there is no further page, so the footer is hidden and load-more stops.
		if (msg.obj == null) {
			hasMore = false;
			mListView.setFootUnLoading();
			mListView.setFootViewVisit(hasMore == false ? View.GONE
					: View.VISIBLE);
		} else {
			// arg1 carries the page that despatch received, so pageIndex follows the last page
			// actually loaded.
			pageIndex = msg.arg1;
			@SuppressWarnings("unchecked")
			List<LiveInfo> moreInfos = (List<LiveInfo>) msg.obj;
			// More than 10 items counts as a full page; a reply with exactly 10 items sets hasMore
			// false and paging stops.
			hasMore = moreInfos.size() > 10 ? true : false;

			// Page 1, from the first load or a pull-to-refresh, replaces the list; later pages are
			// appended.
			if (pageIndex == 1) {
				liveInfos = moreInfos;
				mAdapter.setList(liveInfos);
				
				Intent intent = new Intent();  
				// arg2 is the page_count passed to despatch; LiveFragment turns any positive value
				// into a visible dot.
				intent.putExtra("hasNew", msg.arg2);
				intent.setAction("return_has_need_dot");
				getContext().sendBroadcast(intent);
			} else {
				liveInfos.addAll(moreInfos);
				mAdapter.setList(liveInfos);
			}

			mListView.setFootUnLoading();
			mListView.setFootViewVisit(hasMore == false ? View.GONE
					: View.VISIBLE);
		}
		network_wrong_tv.setVisibility(View.GONE);
	}

	/**
	 * 加载出错时
	 * 
	 * @param msg
	 */
	private void handlerRequestError(Message msg) {
		// With nothing loaded yet, the error text takes the list's place; with data already shown,
		// a toast appears and the list stays.
		if (liveInfos.size() == 0) {
			network_wrong_tv.setText(String.valueOf(msg.obj));
			network_wrong_tv.setVisibility(View.VISIBLE);
		} else {
			network_wrong_tv.setVisibility(View.GONE);
			XiehouApplication.getInstance().showToast("" + msg.obj);
		}
	}

	/**
	 * screenWidth must be set before init, because initView sizes the banner from it.
	 */
	public LiveHotView(Context context,int screenwidth) {
		super(context);
		screenWidth = screenwidth;
		init();
	}

	/**
	 * On this path screenWidth keeps its default of 0.
	 */
	public LiveHotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_live_hot_new, this);
		initView();
		initData();
		initAction();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		mListView = (PullToRefreshListViewHead) findViewById(R.id.listview);
		network_wrong_tv = (TextView) findViewById(R.id.network_wrong_tv);

		View headerView = LayoutInflater.from(getContext()).inflate(
				R.layout.header_live_hot, null);
		mListView.addFootView();// 增加尾部 “更多”等界面
		mListView.setFootViewVisit(View.GONE);// 初始化时隐藏尾部

		mScrollImage = (ScrollImage) headerView
				.findViewById(R.id.id_stickynavlayout_topview);
		mScrollImage.setWidth(screenWidth);
		// The banner height is 5/16 of its width; for example, a 1080 px width gives 337.
		mScrollImage.setHeight(screenWidth * 5 / 16);
		mListView.setHeadView(headerView);// 设置头部横幅

	}

	private void initData() {
		// 进行直播列表网络加载
		CommLoadingDialog.showDialog(getContext(), null, R.string.loading_data);
		uid = SPUtils.get(getContext(), SGUserInfo.uid, "").toString();
		getBanner();
		// Only this first load shows the dialog; refresh and load-more pass false.
		getLivewData(1, true);

		mAdapter = new LiveListHotAdapter(getContext(), screenWidth, this);
		mListView.setAdapter(mAdapter);
	}

	private void initAction() {
		mListView
				.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getBanner();
						// Pull-to-refresh reloads the banner and page 1 without the dialog, and
						// the page 1 reply replaces the list.
						getLivewData(1, false);
					}
				});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A new page is requested only when scrolling stops, no request is in flight, more
				// pages are expected, more than 10 items are loaded and the last visible row has
				// reached halfway. For example, with 20 items and a last visible position of 10,
				// it requests pageIndex + 1.
				if (scrollState == SCROLL_STATE_IDLE) {
					// 滚动到列表后半部分时，加载更多去请求数据
					if (!loading && hasMore
							&& mListView.getLastVisiblePosition() >= liveInfos
									.size() / 2 && liveInfos.size() > 10) {
						mListView.setFootLoading();
						getLivewData(pageIndex + 1, false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes the first visible row to the list on every scroll event.
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});
	}

	/**
	 * The reply comes back under function code 1103, which mHandler routes to
	 * handlerRequestBannerSuccess.
	 */
	public void getBanner() {
		map = new HashMap<String, Object>();
		map.put("type", 1);
		map.put("uid", uid);
		liveRequest = new LiveRequest(getContext(), this,
				"http://api.example/call.do?cmd=mobile.getBanner",
				1103);
		liveRequest.requestActions(map, 0, null);
	}

	private void getLivewData(int page, boolean dialog) {
		// true shows the dialog and sets loading; false only sets loading, which leaves the list
		// footer as the only indicator.
		if (dialog) {
			setLoading(R.string.loading_data, null);
		} else {
			loading = true;
		}
		map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("type", 1);// 热门
		map.put("pageIndex", page);
		liveRequest = new LiveRequest(getContext(), this,
				"http://api.example/call.do?cmd=live.liveList",
				1105);
		// The page is passed with the request and the reply uses code 1105;
		// handlerRequestHotSuccess reads the page back from arg1.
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

	@Override
	public void despatch(Object object, Object object1, Object extra, Object tag,
			int function, int page, int page_count, int status_code) {
		// Posting to mHandler moves the UI updates onto the thread that created the handler,
		// whatever thread LiveRequest calls back on.
		Message message = Message.obtain();
		message.what = function;
		message.obj = object;
		message.arg2 = page_count;
		message.arg1 = page;
		mHandler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String obj, String errorInfo, int function,
			int status_code, int id, int responseCode) {
		Message message = Message.obtain();
		message.what = 100000;// 错误信息至100000，统一处理
		message.obj = obj;
		// Keeps the failed request's function code, although handlerRequestError reads only obj.
		message.arg1 = function;
		message.arg2 = status_code;
		mHandler.sendMessage(message);
	}

	@Override
	public void operation(int position, Object o, int function) {
		if (o instanceof LiveInfo) {
			LiveInfo liveInfo = (LiveInfo) o;
			// Status 1 enters the live room; any other status opens the replay.
			if (liveInfo.getStatus() == 1) {
				EnterLive enterLive = new EnterLive(getContext());
				enterLive.Enter(liveInfo);
			}else{
				EnterReplay enterLive = new EnterReplay(getContext());
				enterLive.Enter(liveInfo);
			}
		}
	}
}
