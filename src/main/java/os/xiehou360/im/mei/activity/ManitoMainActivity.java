/*
 * Shows a paged, pull-to-refresh list of items and opens follow-up screens from it. sendData asks
 * the server for the next page. The reply comes back through despathMsg as a message, and
 * handleMsg either appends it or replaces the list for page 1. A tap on an item reaches operate
 * through the adapter, which sends a visit request; its reply opens the receive screen. A
 * first-use overlay stays visible until tapped, and the tap is saved to a file cache under key
 * 516. Each resume after the first reloads from page 1 unless the adapter asked for no change.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.cn.nortenex.andengine.entity.ManitoRequest;
import com.cn.nortenex.andengine.model.ManitoData;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.GodMainAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.data.ManitoFirstUse;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.interfaces.OnAdapterListener;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class ManitoMainActivity extends AlinBaseActivity implements
		OnAdapterListener {
	private PullToRefreshListView mListView;
	private GodMainAdapter mListAdapter;
	
	private FileCacheUtil mFileCacheUtil;
	private RelativeLayout firstRl;
	private ManitoFirstUse firstUse;
	/**
	 * True only when the last page returned more than ten items; it gates loading on scroll.
	 */
	boolean hasMore;

	@Override
	protected void setContView() {
		setContentView(R.layout.activity_manito_main);
		UserconfigShareprefence sp = new UserconfigShareprefence(this);
		// Clears the stored value under this key and broadcasts an unread update with type 0 each
		// time the screen is built.
		sp.setConfig("god_head", "");
		Intent itIntent = new Intent("com.xiehou.action.lianai_me_unread");
		itIntent.putExtra("type",
				0);
		sendBroadcast(itIntent);
	}

	@Override
	protected void initData() {
		pageIndex = 0;
		mDatas = new ArrayList<ManitoData>();
		mListAdapter = new GodMainAdapter(this, mDatas, this, selfUid);
		mFileCacheUtil = XiehouApplication.getInstance().getFileCacheUtil();
		// Reads the saved first-use flags, passing a new ManitoFirstUse alongside the key.
		firstUse = (ManitoFirstUse) mFileCacheUtil.readObjectFromFile(
				516, new ManitoFirstUse());
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_tv.setText("大神降临");
		title_right_tv.setText(R.string.publish);
		title_right_tv.setOnClickListener(this);

		firstRl = (RelativeLayout) findViewById(R.id.manito_rl);
		firstRl.setOnClickListener(this);
		firstRl.setVisibility(View.GONE);


		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// A pull while a request is running just closes the refresh header.
						// Otherwise, pageIndex is reset so that sendData asks for page 1.
						if (loading) {
							mListView.onRefreshComplete();
						} else {
							pageIndex = 0;
							sendData();
						}

					}
				});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The next page loads once scrolling stops with the last visible row at or
					// past half the list; for example, with 20 items, position 10 triggers it.
					if (hasMore && !loading && mDatas.size() > 0) {
						int position = mListView.getLastVisiblePosition();
						if (position >= mDatas.size() / 2) {
							mListView.setFootLoading();
							sendData();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				mListView.setFistitemIndex(firstVisibleItem);
			}
		});
		mListView.setAdapter(mListAdapter);
		mListView.addFootView();
		mListView.setFootLoading();

	}

	@Override
	protected void handleMsg(Message msg) {
		mListView.onRefreshComplete();
		Bundle bundle = msg.getData();
		hideLoading();
		mListView.setFootUnLoading();
		switch (msg.what) {
		case 52101:
			mListView.setFootViewVisit(View.GONE);
			if (msg.arg1 == 2001) {

				@SuppressWarnings("unchecked")
				List<ManitoData> itemDatas = null;
				if (msg.obj != null && msg.obj instanceof List<?>) {
					itemDatas = (List<ManitoData>) msg.obj;
				}
				// When arg2 is 1, the reply is treated as page 1: the old rows are dropped and
				// pageIndex is set to 1.
				if (msg.arg2 == 1) {
					pageIndex = 1;
					mDatas.clear();
				}
				notifyDataSetChanges(itemDatas);
				// More than ten items means another page may exist: 11 gives true, and 10 or null
				// gives false.
				hasMore = itemDatas == null||itemDatas.size()<=10 ? false : true;
				mListView.setFootViewVisit(hasMore ? View.VISIBLE : View.GONE);
				// The overlay stays visible after every list reply until it has been tapped once.
				if(!firstUse.mainPageUsed){
					firstRl.setVisibility(View.VISIBLE);
				}else {
					firstRl.setVisibility(View.GONE);
				}
			} else if (msg.arg1 == 2006) {
				// current_uid was saved by operate for the tapped item. The name comes from the
				// other_msg bundle entry that despathMsg filled, and msg.obj must be an Integer.
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(current_uid==null ? "" : current_uid);
				userInfo.setName(bundle.getString("other_msg"));
				Intent it = new Intent(this, ManitoReciveActivity.class);
				it.putExtra("info", userInfo);
				it.putExtra("other_msg", (Integer) msg.obj);
				startActivity(it);
			}

			break;
		case 52102:
			mListView.setFootViewVisit(View.GONE);
			// 600 and 601 show the account dialog; any other error shows the bundle's error_msg
			// text.
			if (msg.arg1==601||msg.arg1==600) {
				showAccountDialog(msg.arg1);
			}else if (bundle==null) {
				showToast("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...");//异常情况，返回结果为空
			} else {
				showToast(bundle.getString("error_msg"));
			}
			
			break;
		}
	}

	@Override
	protected void clickHandle(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			Intent it = new Intent(this, ManitoPublishActivity.class);
			startActivity(it);
			break;
		case R.id.manito_rl:
			//第一次使用，点击后消失，保存到本地
			firstRl.setVisibility(View.GONE);
			firstUse.mainPageUsed=true;
			mFileCacheUtil.writeObjectToFile(firstUse, 516);
			break;
		}
	}

	/**
	 * second skips the reload on the first resume, and needchange lets the adapter cancel one
	 * reload.
	 */
	private boolean second = false;
	private boolean needchange = true;

	protected void onResume() {
		super.onResume();
		// For example, after returning from a screen opened through the adapter with
		// needNoChange(true), the list is not reloaded; the next resume reloads it again.
		if (second && needchange) {
			pageIndex = 0;
			sendData();
		}
		needchange = true;
		second = true;
	}

	String current_uid;

	@Override
	public void operate(Object object, int action) {
		if (object != null && object instanceof ManitoData) {
			ManitoData data = (ManitoData) object;
			// Kept for the 2006 reply, which builds the UserInfo from it.
			current_uid = data.getUid();
			// Item taps send visit type 3 with the item's id.
			sendVisitData(3, data.getId());
		}
	}

	@Override
	public void needNoChange(boolean tag) {
		if (tag) {
			needchange = false;
		}
	}

	@Override
	protected void despathMsg(Object result, Object other, Object other2,
			int key_type, int fun_type, int type) {
		// Packs the server reply into a 52101 message so handleMsg can branch on key_type and
		// fun_type.
		Message msg = new Message();
		msg.what = 52101;
		msg.arg1 = key_type;
		msg.arg2 = fun_type;
		msg.obj = result;
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) other);
		bundle.putSerializable("other_msg", (Serializable) other2);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	protected void sendFirstData() {
		sendData();
		mListView.fresh();
	}

	private void sendData() {
		if (loading) {
			showLog(1);
		} else {
			loading = true;
			urlType = 2001;
			// pageIndex is increased before the request, so a reset to 0 asks for page 1.
			pageIndex++;
			ManitoRequest request = new ManitoRequest(this, this, urlType);
			request.requestMain(selfUid, pageIndex);
		}
	}

	private void sendVisitData(int visittype, int mainid) {
		if (loading) {
			showLog(1);
		} else {
			// A visit request shows a loading view and leaves pageIndex alone.
			showLoading();
			urlType = 2006;
			ManitoRequest request = new ManitoRequest(this, this, urlType);
			request.requestVisit(selfUid, visittype, mainid);
		}
	}

	private void notifyDataSetChanges(List<ManitoData> itemDatas) {
		if (itemDatas != null) {
			this.mDatas.addAll(itemDatas);
			// More than ten new items show the footer; null shows a toast instead, and the adapter
			// is refreshed in both cases.
			if(itemDatas.size()>10){
				mListView.setFootViewVisit(View.VISIBLE);
			}
		} else {
			showToast("\u6ca1\u6709\u66f4\u591a\u6570\u636e");
		}
		mListAdapter.notifyDataSetChanged();
	}

	private List<ManitoData> mDatas = new ArrayList<ManitoData>();// 注意此处防止NPE

	@Override
	protected void onDestroy() {
		// Removes queued replies so none reach handleMsg after destroy.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
