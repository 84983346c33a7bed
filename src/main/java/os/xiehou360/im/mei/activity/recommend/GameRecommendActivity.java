/*
 * Shows a paged list of recommended apps and drives download, install, open and reward actions for
 * them. onCreate builds the adapter and message handler, registers a receiver for
 * download-finished broadcasts and requests page 1. Server replies come back through the HttpMsg
 * callbacks despatch and handleErrorInfo. These wrap each result in a Message for mHandler, which
 * switches on the request type and updates the adapter. Row clicks and the adapter's row buttons
 * both end in ItemClick, which picks an action from the item's activationOnly value.
 * mRecommendInfos holds items whose download was started here, and onResume rechecks them for
 * installation.
 */
package os.xiehou360.im.mei.activity.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.entity.GameOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GameRecommendInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class GameRecommendActivity extends BaseActivity implements HttpMsg,
		View.OnClickListener {
	/**
	 * Each endpoint is paired with a fixed request type in the send methods: MORE with 5206, GET
	 * with 5209, HASREWARD with 5204 and GETLIST with 5205.
	 */
	private final static String MORE = "http://mob3.appserver.example/call.do?cmd=recommend.getMoreReward";
	private final static String GET = "http://mob3.appserver.example/call.do?cmd=recommend.getActivationReward";
	private final static String HASREWARD = "http://mob3.appserver.example/call.do?cmd=recommend.getRewardFlag";
	private final static String GETLIST = "http://mob3.appserver.example/call.do?cmd=recommend.getRecommendList";
	private GameRecommendAdapter mRecommendAdapter;
	private PullToRefreshListView mListView;
	private Handler mHandler;
	/**
	 * Page number sent with GETLIST. It starts at 1, is raised before a next-page request, and is
	 * lowered again when a 5205 request fails while above 1.
	 */
	private int pageIndex = 1;
	/**
	 * Set only when a 5205 reply still holds 15 or more items after filtering; the scroll listener
	 * loads another page only while it is true.
	 */
	private boolean mNeedGetNextPage = false;
	/**
	 * Starts true. A failed 5204 request sets it false, and from then on ItemClick answers every
	 * click with a toast, because nothing in this class sets it back.
	 */
	private boolean mIsError = true;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "info" extra carries the app id; the adapter marks every row with that id as
			// status 2, so the row button offers install.
			String appid = intent.getStringExtra("info");
			mRecommendAdapter.setDownloadFinish(appid);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_recommend);
		// initData must run before initUI, since initUI gives mRecommendAdapter to the list view
		// and the reply to sendData is posted to mHandler.
		initData();
		initUI();
		initBroader();
		sendData();
	}

	private void initBroader() {
		IntentFilter filter = new IntentFilter(
				"com.xiehou360.recommend.download");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Checks installation by listing every installed package and comparing names
	 * case-insensitively. getView calls it per row and the 5205 filter per item, so each call
	 * queries PackageManager again.
	 */
	public boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		for (int i = 0; i < pinfo.size(); i++) {
			String pn = pinfo.get(i).packageName;
			if (pn.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}

	private void initData() {
		mRecommendAdapter = new GameRecommendAdapter(this);
		mRecommendInfos = new ArrayList<GameRecommendInfo>();
		mHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Every message first ends the pull refresh and hides the footer; only the 5205
				// branch can make the footer visible again.
				mListView.onRefreshComplete();
				mListView.setFootViewVisit(View.GONE);
				switch (msg.what) {
				case 5205:
					@SuppressWarnings("unchecked")
					List<GameRecommendInfo> infos = (List<GameRecommendInfo>) msg.obj;
					// 过滤已经安装的应用
					for (Iterator<GameRecommendInfo> iterator = infos.iterator(); iterator.hasNext();) {
						GameRecommendInfo in = iterator.next();
						if (isAvilible(GameRecommendActivity.this,
								in.getPackName()) && in.getActivationOnly() == 1) {
							iterator.remove();
						}
					}

					mRecommendAdapter.addGameInfos(infos);
					if (infos.size() >= 15) {
						mNeedGetNextPage = true;
						mListView.setFootViewVisit(View.VISIBLE);
					} else {
						mNeedGetNextPage = false;
						mListView.setFootViewVisit(View.GONE);
					}
					break;
				case 52102:
					// Here arg2 is the failing request type. A failed page request rolls pageIndex
					// back so the next scroll asks for the same page again, but page 1 is never
					// lowered.
					if (msg.arg2 == 5205 && pageIndex > 1) {
						pageIndex--;
					}
					if (msg.arg2 == 5204) {
						mIsError = false;
						XiehouApplication.getInstance().showToast("你的设备操作太频繁，请稍后再试");
					} else {
						XiehouApplication.getInstance().showToast((String) msg.obj);
					}
					break;
				case 5204:
					// For a 5204 reply, obj is the object given to despatch, cast to Boolean; the
					// adapter uses it to show or hide reward text on activationOnly 1 rows.
					boolean have = (Boolean) msg.obj;
					mRecommendAdapter.setHasReward(have);
					break;
				case 5209:
					// The app id is read from the bundle's "other_msg" entry, which despatch fills
					// from object1.
					String appid = msg.getData().getString("other_msg");
					mRecommendAdapter.setGetFinish(appid, true);
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * Only items whose download was started from ItemClick; the rows actually shown live in the
	 * adapter.
	 */
	private List<GameRecommendInfo> mRecommendInfos;

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen asks for the reward flag again and moves any tracked item that
		// is now installed to activationOnly 2.
		sendHasReward();
		checkHavedInstall();
	}

	private void checkHavedInstall() {
		for (GameRecommendInfo info : mRecommendInfos) {
			if (isAvilible(this, info.getPackName())) {
				mRecommendAdapter.setHavedInstalled(info.getAppid());
			}
		}
	}

	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_tv.setText("精品推荐");
		title_right_tv.setText("使用帮助");
		title_right_tv.setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.mlv_game_recommend);
		mListView.setAdapter(mRecommendAdapter);
		mListView.addFootView();
		mListView.setFootLoading();
		// 对ListView进行滑动事件的监听
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The next page loads only when scrolling stops with the first visible
					// position past 1 and the last visible position past the adapter's last index.
					// List positions run one ahead of adapter indexes, so this holds once the
					// footer row is on screen.
					if (mListView.getFirstVisiblePosition() > 1
							&& mListView.getLastVisiblePosition() > mRecommendAdapter
									.getCount() - 1) {
						if (mNeedGetNextPage) {
							// pageIndex is raised before sendData so the request carries the new
							// page number.
							pageIndex++;
							sendData();
							mListView.setFootLoading();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of adapter indexes, so position - 1 picks the item;
				// the raw position is still passed on, and ItemClick subtracts 1 again for adapter
				// status calls.
				ItemClick(mRecommendAdapter.getItem(position - 1), position);
			}
		});
	}

	/**
	 * position is a list position, one more than the adapter index. activationOnly 2 opens an
	 * installed app and reports it through MORE, or otherwise downloads it. 1 downloads unless the
	 * row's status is 2, in which case it installs the saved APK. 3 does nothing. 4 claims the
	 * reward unless the row is already marked claimed.
	 */
	public void ItemClick(GameRecommendInfo recommendInfo, int position) {
		if (!mIsError) {
			XiehouApplication.getInstance().showToast("你的设备操作太频繁，请稍后再试");
			return;
		} else {
			if (recommendInfo.getActivationOnly() == 2) {// 可以更多赠送
				if (isAvilible(GameRecommendActivity.this,
						recommendInfo.getPackName())) {
					sendDataOpenApp(recommendInfo.getAppid());
					openApp(recommendInfo.getPackName());
				} else {
					// The item is also added to mRecommendInfos so that checkHavedInstall in
					// onResume can detect it once installed.
					GameInfo info = new GameInfo();
					info.setAppid(recommendInfo.getAppid());
					info.setPackagename(recommendInfo.getPackName());
					info.setDownloadUrl(recommendInfo.getDownloadUrl());
					info.setPackageSize(recommendInfo.getPackageSize());
					mRecommendInfos.add(recommendInfo);
					mRecommendAdapter.setDownloading(position - 1);
					RecommendDownloadUtil util = new RecommendDownloadUtil(
							GameRecommendActivity.this);
					util.startLoad(info);
				}
			} else if (recommendInfo.getActivationOnly() == 1) {// 可以首次
				if (recommendInfo.getActivationOnly() == 1) {
					if (mRecommendAdapter.getDownStatus(position - 1) != 2) {
						GameInfo info = new GameInfo();
						info.setAppid(recommendInfo.getAppid());
						info.setPackagename(recommendInfo.getPackName());
						info.setDownloadUrl(recommendInfo.getDownloadUrl());
						info.setPackageSize(recommendInfo.getPackageSize());
						mRecommendInfos.add(recommendInfo);
						mRecommendAdapter.setDownloading(position - 1);
						RecommendDownloadUtil util = new RecommendDownloadUtil(
								GameRecommendActivity.this);
						util.startLoad(info);
					} else {
						// Status 2 is set only when the download-finished broadcast for this app
						// id has arrived.
						installApp(recommendInfo);
					}
				}
			} else if (recommendInfo.getActivationOnly() == 3) {// 倒计时

			} else if (recommendInfo.getActivationOnly() == 4) {// 可以领取激活
				if (!mRecommendAdapter.getHasGet(recommendInfo.getAppid())) {
					sendGetWeard(recommendInfo.getAppid());
				}
			}
		}
	}

	/**
	 * Builds the path as DOWNLOADPATH plus the hashCode of the download URL plus ".apk". For
	 * example, a URL whose hashCode is 12345 gives DOWNLOADPATH + "12345.apk". The file is found
	 * only if the download saved it under this same name.
	 */
	private void installApp(GameRecommendInfo recommendInfo) {
		startActivity(FileUtil.openFileIntent(new File(
				RecommendDownloadUtil.DOWNLOADPATH
						+ recommendInfo.getDownloadUrl().hashCode() + ".apk")));
	}

	private void openApp(String packName) {
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent();
		try {
			// Any exception from looking up or starting the launch intent is caught and ignored,
			// so the click then has no visible effect.
			intent = packageManager.getLaunchIntentForPackage(packName);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void sendHasReward() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		// The last argument is 1 here, while sendData passes pageIndex in that position.
		new GameOperation(this, this, HASREWARD).requestActions(
				5204, map, 1);
	}

	private void sendData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("page", pageIndex);
		GameOperation operation = new GameOperation(this, this, GETLIST);
		// pageIndex goes both into the parameter map and into the third argument of
		// requestActions.
		operation.requestActions(5205, map, pageIndex);
	}

	private void sendDataOpenApp(String appid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("appid", appid);
		new GameOperation(this, this, MORE).requestActions(5206,
				map, 1);
	}

	private void sendGetWeard(String appid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("appid", appid);
		new GameOperation(this, this, GET).requestActions(
				5209, map, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			Intent intent = new Intent(GameRecommendActivity.this,
					GeneralWebViewActivity.class);
			intent.putExtra("url",
					"http://mob.appserver.example/mobile/helper/recommend/recommend1.html");
			intent.putExtra("name", "使用帮助");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Success callback. The request type goes into both what and arg1, the caller's arg1 into
	 * arg2, and object into obj and the "info" entry. object1 and extra are stored under
	 * "other_msg" and "other2_msg". Sending through mHandler moves the adapter updates onto the
	 * handler's thread.
	 */
	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) object);
		bundle.putSerializable("other_msg", (Serializable) object1);
		bundle.putSerializable("other2_msg", (Serializable) extra);
		bundle.putInt("type", arg2);
		msg.what = type;
		msg.arg1 = type;
		msg.arg2 = arg1;
		msg.obj = object;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error_msg", err);
		bundle.putInt("error_code", code);
		msg.what = 52102;
		msg.obj = err;
		msg.arg1 = code;
		msg.arg2 = type;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
