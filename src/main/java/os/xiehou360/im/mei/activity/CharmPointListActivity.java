/*
 * Shows a paged, pull-to-refresh list of charm-point contributions for a user and opens a
 * contributor's profile on tap. getData sends request 6033 through GiftPropOperation with the
 * current pageIndex. The results arrive in despatch or handleErrorInfo, which repost them to
 * mHandler so that handleMsg updates the adapter and footer on the handler's thread. pageIndex,
 * mNeedGetNextPage and the inherited loading flag are shared by the scroll listener, the refresh
 * listener and handleMsg.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.entity.GiftPropOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.model.CharmPointInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.adapter.CharmPointAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class CharmPointListActivity extends AlinBaseActivity implements
		AbsListView.OnScrollListener,HttpMsg_Gift_Trade {
	private CharmPointAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Cleared when a page comes back with fewer than 15 items, which stops onScrollStateChanged
	 * from asking for more.
	 */
	private boolean mNeedGetNextPage = true;

	@Override
	protected void setContView() {
		setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void initData() {
		pageIndex = 1;
		mAdapter = new CharmPointAdapter(this);
	}

	@Override
	protected void initView() {
		findTitleView();
		title_left_tv.setOnClickListener(this);
		title_tv.setText("魅点贡献榜");
		title_left_tv.setText(R.string.back);
		title_right_imagebutton.setVisibility(View.GONE);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("如何上榜");
		title_right_tv.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						pageIndex = 1;
						getData(false);
					}
				});
		mListView.setAdapter(mAdapter);
		mListView.addFootView();
		mListView.setFootLoading();
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The row id, not the click position, is used as the index into mAdapter, so the
				// adapter's ids must match its data indexes.
				int pos = (int) id;
				Intent intent = new Intent(CharmPointListActivity.this,
						UserInfoOtherActivity.class);
				UserInfo info = new UserInfo();
				info.setUid(mAdapter.getItem(pos).getFromUid());
				intent.putExtra("userInfo", info);
				startActivity(intent);
			}
		});

		mListView.fresh();
	}

	private void getData(boolean isfirst) {

		// Charm points of the signed-in user are shown unless the starting intent names another
		// target with a "tid" extra.
		String tid = selfUid;
		if (getIntent().hasExtra("tid")) {
			tid = getIntent().getStringExtra("tid");
		}

		GiftPropOperation mGiftPropOperation = new GiftPropOperation(this,
				this, 6033);
		mGiftPropOperation.getCharmPointList(selfUid,tid, pageIndex);
	}

	@Override
	protected void handleMsg(Message msg) {
		// These run for every message, so success and error both end the refresh animation and the
		// loading state.
		mListView.onRefreshComplete();
		setUnloading();
		switch (msg.what) {
		case 6033:

			List<CharmPointInfo> infos = (List<CharmPointInfo>) msg.obj;

			// arg1 == 1 marks a reply whose items replace the list; other replies are appended.
			if (msg.arg1 == 1) {
				mAdapter.clearData();
			}
			mAdapter.addData(infos);

			// 15 items count as a full page: a reply with 15 or more keeps the footer and allows
			// the next page, while 14 or fewer hides the footer and ends paging.
			if (infos.size() >= 15) {
				mNeedGetNextPage = true;
				mListView.setFootViewVisit(View.VISIBLE);
			} else {
				mNeedGetNextPage = false;
				mListView.setFootViewVisit(View.GONE);
			}

			break;

		case 100000:
			// Page 1 is never rolled back below 1, and errors from other request types leave
			// pageIndex alone.
			if (msg.arg2 == 6033 && pageIndex > 1) {
				pageIndex--;
			}
			XiehouApplication.getInstance().showToast((String) msg.obj);
			break;
		}
	}

	@Override
	protected void sendFirstData() {
		super.sendFirstData();
		getData(true);
	}

	@Override
	protected void clickHandle(View v) {
		if (v.getId() == R.id.title_right_tv) {
			Intent intent = new Intent(this, GeneralWebViewActivity.class);
			intent.putExtra("name", "如何上榜");
			intent.putExtra("url",
					"http://mob.app.example/mobile/helper/coin/coin3.html");
			startActivity(intent);

		}
	}

	/**
	 * 滚动监听
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mListView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 加入正在加载中的判断,避免多次加载同一页数据
			if (!loading && (mListView.getLastVisiblePosition() == view.getCount() - 1)) {
				if (mNeedGetNextPage) {
					mListView.setFootViewVisit(View.VISIBLE);
					mListView.setFootLoading();
					// pageIndex moves forward before the request. A failed request rolls it back
					// in handleMsg, so the next scroll asks for the same page again.
					pageIndex++;
					getData(false);
				}
			}
		}
	}
	
	
	@Override
	public void handlerTradeError(Object info, int type, int RechargeType,
			int arg1, int arg2) {
		
	}

	@Override
	public void handleErrorInfo(String info, int what, int type) {
		// Errors are tagged what=100000 with the request type in arg2, which handleMsg uses to
		// decide whether to roll back pageIndex.
		Message msg = mHandler.obtainMessage();
		msg.what = 100000;
		msg.arg1 = what;
		msg.arg2 = type;
		msg.obj = info;
		mHandler.sendMessage(msg);	
	}
	@Override
	public void despatch(int inType, int resultType, int RechargeType, int arg1) {
		
	}
	
	@Override
	public void despatch(Object result, Object info1, Object info2, int resultType,
			int arg1, int arg2) {
		// info1 is unboxed into the "info" bundle entry, so a null or non-Integer value throws
		// here before the message is sent.
		Message msg = mHandler.obtainMessage();
		msg.what = resultType;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = result;
		Bundle bundle = new Bundle();
		
		bundle.putInt("info", (Integer) info1);
		msg.setData(bundle);
		
		mHandler.sendMessage(msg);
	}



}
