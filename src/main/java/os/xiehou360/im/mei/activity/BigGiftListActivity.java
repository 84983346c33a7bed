/*
 * Shows the big-gift ranking as a pull-to-refresh list with paged loading. The base class drives
 * the lifecycle through setContView, initData, initView and sendFirstData, and hands responses to
 * handleMsg. sendData guards on the shared loading flag and advances pageIndex before each
 * request. handleMsg clears the flag, then either fills mData or rolls pageIndex back on failure.
 * The title's right button opens a rules web page, and other clicks show a rules dialog.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.cn.nortenex.andengine.entity.RankListRequest;
import com.cn.nortenex.andengine.model.RankInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.RankListNewUAdapter;
import os.xiehou360.im.mei.widget.MarryRankRuleDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class BigGiftListActivity extends AlinBaseActivity {

	private PullToRefreshListView mListView;
	private RankListNewUAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; changed in place so notifyDataSetChanged picks up
	 * every update.
	 */
	private List<RankInfo> mData;

	@Override
	protected void setContView() {
		setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void initData() {
		mData = new ArrayList<RankInfo>();
		mAdapter = new RankListNewUAdapter(this, mData, screenWidth);
		mAdapter.setType(3);
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.big_gift);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText(R.string.rank_rule);
		title_right_tv.setOnClickListener(this);
		
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// While a load is running, a pull only ends the refresh animation; otherwise
				// pageIndex resets to 0, so sendData requests page 1.
				if (loading) {
					mListView.onRefreshComplete();
				} else {
					pageIndex = 0;
					sendData();
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				} else {
					// Loads more only when scrolling stops past the second row near the end; with
					// 30 items the bound is (30+2)/3-2 = 8, so the last visible position must
					// exceed 8.
					if (mListView.getFirstVisiblePosition() > 1
							&& mListView.getLastVisiblePosition() > (mData
									.size() + 2) / 3 -2) {
						sendData();
					}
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
		mListView.onRefreshComplete();
		mListView.setFootViewVisit(View.GONE);
		loading = false;
		switch (msg.what) {
		case 52101:
			Object object = msg.obj;
			// arg2 of 1 marks a first page, so the list is replaced rather than appended to.
			if (msg.arg2 == 1) {
				mData.clear();
			}
			List<RankInfo> info = null;
			if (object != null && object instanceof List) {
				info = (List<RankInfo>) object;
			}
			if (info != null) {
				this.mData.addAll(info);
				// The footer is shown only when the page held more than 15 entries.
				if (info.size() > 15) {
					mListView.setFootViewVisit(View.VISIBLE);
				}
			}
			mAdapter.notifyDataSetChanged();
			break;
		case 52102:
			// A failed load undoes the increment made by sendData, so the next attempt asks for
			// the same page.
			pageIndex --;
			showToast(msg);
			break;
		}
	}

	@Override
	protected void clickHandle(View v) {
		if (v.getId() == R.id.title_right_tv) {
			Intent it = new Intent(this, GeneralWebViewActivity.class);
			it.putExtra("url", "http://mob.service.example/mobile/helper/rankingList/rankingList6.html");
			it.putExtra("name", getString(R.string.rank_rule));
			startActivity(it);
		} else {
			// The dialog is created on first use and reused for later clicks.
			if (marryRankRuleDialog == null) {
				marryRankRuleDialog = new MarryRankRuleDialog(this);
			}
			marryRankRuleDialog.showStr("24小时豪礼榜",
					"24小时内送出礼物价值总计的魔豆数排行，钻石礼物魔豆数为钻石数X10计算。","该榜单为实时榜单，进入第一名可获得豪礼达人称号，并显示在个人主页。",
					null);
		}
	}
	private MarryRankRuleDialog marryRankRuleDialog;

	/**
	 * Skips the request while one is running; otherwise it sets loading and requests the next page
	 * for the current user.
	 */
	private void sendData() {
		if (loading) {
			showLog(1);
		} else {
			loading = true;
			pageIndex++;
			RankListRequest request = new RankListRequest(this, this,
					2401);
			request.requestData(pageIndex, selfUid,
					4, false);
		}
	}
	@Override
	protected void sendFirstData() {
		// Starts the refresh indicator, then requests the next page through the same guarded path.
		mListView.fresh();
		sendData();
	}

}
