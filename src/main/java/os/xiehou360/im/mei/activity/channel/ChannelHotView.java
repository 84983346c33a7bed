/*
 * Shows the hot channel list under a banner of rotating pictures, loads it page by page from the
 * server, refreshes it on timers and opens a channel screen on tap. Network callbacks arrive
 * through despatch and handleErrorInfo, which turn each result into a Message for the handler
 * built in initHandler, so list, banner and URL updates all run on that handler's thread. Two
 * self-reposting runnables share that handler: one reloads page 1 every five minutes, and the
 * other asks every ten seconds for fresh pull URLs for the listed channels. Those URLs are kept in
 * a map and replace a channel's play URL when it is opened. The owner calls onResume, onPause and
 * onDestroy to start and stop these timers.
 */
package os.xiehou360.im.mei.activity.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.ChannelPullUrlInfo;
import com.cn.nortenex.andengine.model.PerdayPictureInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.ChannelAdapter;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.ScrollImage;
import os.xiehou360.im.mei.widget.XListView;

/**
 * 首页的视频频道页面，即热门
 */
public class ChannelHotView extends LinearLayout implements XListView.IXListViewListener, HttpMsg, RequestTypeCode,
		AdapterView.OnItemClickListener {
	/**
	 * One-based page of the channel list, overwritten from each list reply and stepped up by
	 * load-more.
	 */
	private int page = 1;
	private XListView mListView;
	/**
	 * True from sending a list request until any message reaches the handler; onRefresh and
	 * onLoadMore skip their work while it is set.
	 */
	public boolean loading;
	private List<ChannelInfo> mChannelInfos;
	private boolean canCreate = false;
	private String channelId = "0";
	private boolean hasMore = true;
	private ChannelRequest mChannelRequest;
	/**
	 * Channel id mapped to the latest pull URL from the 6080 reply.
	 */
	private Map<String, String> mNewPullUrl = new HashMap<String, String>();
	private Handler mHandler;
	private ChannelAdapter mChannelAdapter;
	private int screenWidth;
	private int screenHeight;
	private ScrollImage mScrollImage;
	private List<PerdayPictureInfo> mPhotoList;
	private UserconfigShareprefence mUserconfigShareprefence;
	/**
	 * Set by init and refresh; the first error after either, when the list has data, only clears
	 * it.
	 */
	private boolean mHasInit;
	/**
	 * Set once the banner has started rotating, so onResume can restart it after onPause stopped
	 * it.
	 */
	private boolean picPlay = false;
	private TextView mEmptyTv;

	private Runnable mPullUrlRunnable = new Runnable() {

		@Override
		public void run() {
			// Reposting before the request keeps the ten-second chain alive even when
			// sendChannelPullData returns early on an empty list.
			mHandler.postDelayed(this, 10000);
			sendChannelPullData();
		}
	};

	private Runnable mListRunnable = new Runnable() {

		@Override
		public void run() {
			// Resetting to page 1 makes the periodic reload replace the list rather than append to
			// it.
			mHandler.postDelayed(this, 5 * 60 * 1000);
			page = 1;
			getChannelListData();
		}
	};
	private Context mContext;

	public ChannelHotView(Context context) {
		this(context, null);
	}

	public ChannelHotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		mHasInit = true;
		View mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_channel_hot, this);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mUserconfigShareprefence = new UserconfigShareprefence(mContext);
		mEmptyTv = (TextView) mView.findViewById(R.id.tip_tv);
		mListView = (XListView) mView.findViewById(R.id.listview);
		mChannelInfos = new ArrayList<ChannelInfo>();
		initHandler();
		onViewCreate();
		postCallbacks();
	}

	private void onViewCreate() {
		mListView.setOnItemClickListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		LinearLayout scroll = new LinearLayout(mContext);
		mScrollImage = new ScrollImage(mContext);
		scroll.addView(mScrollImage);
		mScrollImage.setWidth(screenWidth);
		// Banner height is a quarter of the screen width, e.g. 1080 px wide gives 270 px.
		mScrollImage.setHeight(screenWidth / 4);
		mScrollImage.setVisibility(View.GONE);
		// The banner sits in a header row, so the list's position 0 is the banner, not a channel.
		mListView.addHeaderView(scroll);

		if (mChannelAdapter == null) {
			mChannelAdapter = new ChannelAdapter(mContext, mChannelInfos);
			mListView.setAdapter(mChannelAdapter);
		} else {
			mListView.setAdapter(mChannelAdapter);
		}
		// The dialog is closed by the first message the handler receives.
		CommLoadingDialog.showDialog(mContext, null, R.string.loading_data);
		mListView.autoRefresh();

	}

	private void postCallbacks() {
		mHandler.postDelayed(mListRunnable, 1000);
		mHandler.postDelayed(mPullUrlRunnable, 1000);
	}

	public void onResume() {
		// Removing before reposting stops repeated resumes from running two copies of each timer
		// chain.
		mHandler.removeCallbacks(mPullUrlRunnable);
		mHandler.removeCallbacks(mListRunnable);
		postCallbacks();
		setBeatViewDraw(true);
		if (picPlay) {
			mScrollImage.start(2000);
		}
	}

	public void onPause() {
		// 关闭焦点轮播图
		mScrollImage.stop();
		mHandler.removeCallbacks(mPullUrlRunnable);
		mHandler.removeCallbacks(mListRunnable);
		setBeatViewDraw(false);
	}

	private void sendChannelPullData() {

		if (mChannelInfos == null || mChannelInfos.isEmpty())
			return;

		List<String> array = new ArrayList<String>();
		for (ChannelInfo channelInfo : mChannelInfos) {
			array.add(channelInfo.getChannelId());
		}
		// Channel ids go to the server as one JSON array string, e.g. ["12","34"].
		JSONArray json = new JSONArray(array);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", mUserconfigShareprefence.getUid());
		map.put("loginKey", SharedPreEditor.getUserInfo(mContext, "loginCode"));
		map.put("channelIds", json.toString());
		new ChannelRequest(mContext, this, 6080).sendRequest(map, 0, null);

	}

	private void refresh() {
		mHasInit = true;
		// The no-network tip replaces the screen only when there is nothing listed; with data
		// present, the old list stays and requests are still sent.
		if (mChannelInfos.size() == 0 && !Commtool.isNetworkConnected(mContext)) {
			onLoad();
			CommLoadingDialog.closeDialog();
			mEmptyTv.setVisibility(View.VISIBLE);
			mEmptyTv.setText("当前网络不可用，请检查后再试");
			return;
		}
		mEmptyTv.setVisibility(View.GONE);
		getAdData();
		getChannelListData();
	}

	public void updateData() {
		refresh();
	}

	/**
	 * 获取频道列表信息
	 */
	private void getChannelListData() {
		if (mChannelRequest == null) {
			mChannelRequest = new ChannelRequest(mContext, this, 6042);
		}
		mChannelRequest.getChannelHotData(mUserconfigShareprefence.getUid(), page);
		loading = true;
	}

	private void getAdData() {
		MainPageOperation mainPageOperation = new MainPageOperation(mContext, this, 1202);
		mainPageOperation.getPerdayPicture(1, true);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message, whether success or error, first ends the loading state and stops
				// the pull indicators.
				CommLoadingDialog.closeDialog();
				loading = false;
				onLoad();
				switch (msg.what) {
				// 正确接收数据
				case 52101:
					int resultCode = msg.arg1;
					switch (resultCode) {
					case 1202:
						try {
							List<PerdayPictureInfo> mTemp = (List<PerdayPictureInfo>) msg.obj;
							mPhotoList = mTemp;
							if (mPhotoList != null) {
								if (mPhotoList.size() == 0) {
									mScrollImage.setVisibility(View.GONE);
								} else {
									// 有新的数据
									mScrollImage.setVisibility(View.VISIBLE);
									if (mScrollImage.getList() == null) {
										mScrollImage.setImageList(mPhotoList, R.drawable.good_default);
										// A single picture stays still; rotation every 2000 ms
										// starts only with two or more.
										if (mPhotoList.size() >= 2) {
											mScrollImage.start(2000);
											picPlay = true;
										}
									} else {
										// The banner already has pictures, so only the images are
										// swapped and the rotation state is left as it is.
										mScrollImage.setImageList(mPhotoList, R.drawable.good_default);
									}
								}
							}
						} catch (Exception e) {

						}
						break;
					case 6042:
						List<ChannelInfo> mServerChannelInfos = (List<ChannelInfo>) msg.obj;
						// Taking the page from the reply keeps later load-more requests in step
						// with the page the server returned.
						page = msg.arg2;
						if (mServerChannelInfos != null) {
							if (page == 1) {
								// Only a page-1 reply can carry the create permission, which is
								// broadcast together with the channel id.
								Bundle bundle = msg.getData().getBundle("other2_msg");
								if (bundle != null) {
									canCreate = bundle.getBoolean("canCreate", false);
									channelId = bundle.getString("channelId");
									Intent intentCreate = new Intent("com.xiehou.channel.create.state");
									intentCreate.putExtra("canCreate", canCreate);
									intentCreate.putExtra("channelId", channelId);
									mContext.sendBroadcast(intentCreate);
								}

								mChannelAdapter.setData(mServerChannelInfos);
							} else {
								mChannelAdapter.addData(mServerChannelInfos);
							}
							mEmptyTv.setVisibility(View.GONE);
							// More than ten items counts as a full page: 11 enables load-more,
							// while 10 or fewer disables it.
							hasMore = mServerChannelInfos.size() > 10;
							mListView.setPullLoadEnable(hasMore);
						} else {
							mEmptyTv.setVisibility(View.VISIBLE);
						}
						break;
					case 6080:
						List<ChannelPullUrlInfo> urlInfos = (List<ChannelPullUrlInfo>) msg.obj;
						setNewPullUrls(urlInfos);
						break;
					default:
						break;

					}
					break;
				case 100000:
					// A failed next page (request 6042, in arg2) is asked for again on the next
					// load-more.
					if (msg.arg2 == 6042 && page > 1) {
						page--;
					}
					// The error text is shown only when the list is empty; with data on screen,
					// the error leaves the list untouched.
					if (mChannelInfos.size() > 0 && mHasInit) {
						mHasInit = false;
					} else {
						if (mChannelInfos.isEmpty()) {
							mEmptyTv.setVisibility(View.VISIBLE);
							mEmptyTv.setText(String.valueOf(msg.obj));
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 设置新的拉流地址
	 * 
	 * @param urlInfos
	 */
	private void setNewPullUrls(List<ChannelPullUrlInfo> urlInfos) {
		// The map is rebuilt from each reply; if a channel id appears twice, its last URL wins.
		mNewPullUrl.clear();
		for (ChannelPullUrlInfo channelPullUrlInfo : urlInfos) {
			mNewPullUrl.put(channelPullUrlInfo.getChannelId(), channelPullUrlInfo.getPullRtmp());
		}
	}

	public String getChannelId() {
		return channelId;
	}

	public void setBeatViewDraw(boolean isDraw) {
		mChannelAdapter.setDraw(isDraw);
		mChannelAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// Runs 2.5 s later; if a request is still in flight, it only stops the refresh indicator.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!loading) {
					page = 1;
					refresh();
				} else
					onLoad();
			}
		}, 2500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!loading) {
					// The next page is requested only when the list holds more than ten entries
					// and the last reply was full.
					if (mChannelInfos.size() > 10 && hasMore) {
						page++;
						getChannelListData();
					} else {
						mListView.setPullLoadEnable(false);
					}
				}
			}
		}, 2500);

	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the banner header; other positions are shifted by the header count to
		// index the channel list.
		if (position != 0) {
			ChannelInfo mChannelInfo = mChannelInfos.get(position - mListView.getHeaderViewsCount());
			// Swaps in the newest pull URL, if one is known, before the info is passed to
			// ChannelActivity.
			if (!mNewPullUrl.isEmpty() && mNewPullUrl.containsKey(mChannelInfo.getChannelId())) {
				mChannelInfo.setPlayUrl(mNewPullUrl.get(mChannelInfo.getChannelId()));
			}
			Intent intent = new Intent(mContext, ChannelActivity.class);
			intent.putExtra("info", mChannelInfo);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void despatch(Object obj, Object other, Object other2, int requestCode, int pageNo, int maxPage) {
		// Callbacks that arrive without a handler are dropped.
		if (mHandler == null) {
			return;
		}
		// Success is packed as what 52101, with the request code in arg1, the page number in arg2
		// and the result in obj; the handler switches on arg1.
		Message msg = Message.obtain();
		msg.what = 52101;
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) obj);
		bundle.putSerializable("other_msg", (Serializable) other);
		if (other2 != null && other2 instanceof Bundle) {
			Bundle mBundle = (Bundle) other2;
			bundle.putBundle("other2_msg", mBundle);
		}
		msg.setData(bundle);

		msg.arg1 = requestCode;
		msg.arg2 = pageNo;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String errorInfo, int requestCode, int pageNo) {
		if (mHandler == null)
			return;
		Message msg = Message.obtain();
		msg.arg1 = requestCode;
		// Errors use what 100000, with the message text in obj.
		msg.what = 100000;
		msg.obj = errorInfo;
		msg.arg2 = pageNo;
		mHandler.sendMessage(msg);
	}

	public void onDestroy() {
		if (mHandler != null) {
			// A null token removes every pending runnable and message, ending both timers and any
			// delayed refresh or load-more.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

}
