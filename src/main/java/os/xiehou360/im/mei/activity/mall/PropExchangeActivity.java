/*
 * Shows a paged, pull-to-refresh list of goods that can be exchanged, with the balance from the
 * "info" extra passed to the adapter. sendData increments pageIndex and sends a request; the reply
 * arrives through despathMsg and handleMsg, which append the page, or clear the list first when it
 * is page 1. Both refresh listeners reset pageIndex to 0 so the next request is page 1. Scrolling
 * to the end while idle loads the next page. The loading flag blocks overlapping requests, and
 * handleMsg clears it.
 */
package os.xiehou360.im.mei.activity.mall;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.cn.nortenex.andengine.entity.IntegralMarketRequest;
import com.cn.nortenex.andengine.model.IntegralGood;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.adapter.IntegralAdapter;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class PropExchangeActivity extends AlinBaseActivity{
	private List<IntegralGood> mData;
	private PullToRefreshListView mListView; 
	private IntegralAdapter mAdapter;
	private EmptyView mEmptyView;
	
	@Override
	protected void setContView(){
		setContentView(R.layout.activity_integral_exchange_goods);
	}
	
	@Override
	protected void initData() {
		mData=new ArrayList<IntegralGood>();
		
		urlType=1803;
		pageIndex=0;
		// Defaults to 0 when no balance was passed.
		int balance=getIntent().getIntExtra("info", 0);
	
		//adapter
		mAdapter=new IntegralAdapter(this, mData);
		mAdapter.setBlance(balance);
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.exchange_good);
		
		mEmptyView=(EmptyView) findViewById(R.id.exchange_ev);
		mEmptyView.init();
		mEmptyView.setContent(18, null);
		mEmptyView.setEmpty_img(13);
		// The empty view has its own refresh, so the list can still be reloaded while it is
		// hidden.
		mEmptyView.setRefresh(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!loading) {
					pageIndex = 0;
					sendData();
				} else
					mEmptyView.completeRefresh();
			}
		});
		
		mListView = (PullToRefreshListView) findViewById(R.id.exchange_lv);
		mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!loading) {
					pageIndex = 0;
					sendData();
				} else
					mListView.onRefreshComplete();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					int end = mListView.getLastVisiblePosition();
					// Loads more only when the last visible position reaches past the data, and
					// not on very short lists. For example, with 8 items, a last visible position
					// of 8 gives 9 > 8 and 8 > 3, so the next page loads.
					if (end + 1 > mData.size() && end > 3) 
						sendData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});
		
		mListView.addFootView();
		mListView.setFootLoading();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void handleMsg(Message msg) {
		// Every reply ends the loading state and both refresh spinners, whether or not it
		// succeeded.
		loading = false;
		mListView.onRefreshComplete();
		hideLoading();
		mEmptyView.completeRefresh();
		
		Bundle bundle = msg.getData();
		mListView.setFootViewVisit(View.GONE);
		
		switch (msg.what) {
		case 52101:
			// pageIndex 1 means a fresh load, so old rows are dropped before the new ones are
			// added.
			if (pageIndex == 1)
				mData.clear();
			
			List<IntegralGood> data=(List<IntegralGood>) msg.obj;
			if (data != null) {
				mData.addAll(data);
				// The footer shows only when this page returned more than 7 items, taken as a sign
				// that more may follow.
				if (data.size() > 7)
					mListView.setFootViewVisit(View.VISIBLE);
			} 
			else if (pageIndex == 1)
				showToast("没有数据");
		
			mAdapter.notifyDataSetChanged();
			break;
			
		case 52102:
			// Undoes the increment from sendData so the same page is requested again.
			pageIndex--;
			if (bundle == null){
				showToast("请求失败，请稍后再试...");
				return;
			}
			// A "no data" error is silently ignored, and the early return also leaves the
			// visibility state unchanged.
			if (bundle.getString("error_msg")!=null && bundle.getString("error_msg").equals("没有数据"))
				return;
			showToast(bundle.getString("error_msg"));
			break;

		default:
			break;
		}
		
		// Swaps between the empty view and the list based on the total number of rows held.
		if (mData.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void clickHandle(View v) { }
	@Override
	protected void changeView(int type) { }
	
	@Override
	protected void despathMsg(Object result, Object ob2, Object ob3, int zipCode,
			int compressCode, int plainCode) {
		Message message = new Message();
		message.what = 52101;
		message.obj = result;
		mHandler.sendMessage(message);
	}

	@Override
	protected void sendFirstData() {
		// Only the first load shows the list's refresh indicator.
		sendData(true);
	}
	
	private void sendData() {
		sendData(false);
	}
	
	private void sendData(boolean needTitleProgress) {
		if (loading)
			showLog(1);
		else {
			if (needTitleProgress)
				mListView.fresh();
			loading = true;
			// Incremented before the request, so handleMsg sees the page number that was just
			// asked for.
			pageIndex++;
			IntegralMarketRequest request=new IntegralMarketRequest(this, this,urlType);
			request.requestGetCanExchangeGoods(selfUid,pageIndex);
		}
	}
	
}
