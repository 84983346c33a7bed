/*
 * Shows the user's withdrawal records as a paged pull-to-refresh list, with a header showing the
 * total. AlinBaseActivity calls setContView, initData, initView and sendFirstData, then passes
 * request results to handleMsg. pageIndex is shared state: it is reset to 1 on first load and on
 * pull-to-refresh, raised when the user scrolls to the end, and lowered again when a request
 * fails. A successful response with arg2 of 1 replaces the rows and header, and later pages append
 * rows.
 */
package os.xiehou360.im.mei.activity;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ProfitOperation;
import com.cn.nortenex.andengine.model.ProfitInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead2;

public class ProfitExchangeHistotyActivity extends AlinBaseActivity implements
								AbsListView.OnScrollListener {
	private ProfitHistoryAdapter mAdapter;
	private PullToRefreshListViewHead2 mListView;
	private View mHead;
	private TextView mTvHeadNotice;
	private TextView mTvHeadTotal;

	@Override
	protected void setContView() {
		setContentView(R.layout.activity_master_level);
	}

	@Override
	protected void initData() {
		// The adapter must exist before initView attaches it to the list.
		mAdapter = new ProfitHistoryAdapter();
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_tv.setText("提现记录");
		title_right_tv.setVisibility(View.GONE);
		
		mListView = (PullToRefreshListViewHead2) findViewById(R.id.listview);
		mHead = LayoutInflater.from(this).inflate(R.layout.include_charm_point_head, null);
		mTvHeadNotice = (TextView) mHead.findViewById(R.id.tv_notice);
		mTvHeadTotal = (TextView) mHead.findViewById(R.id.tv_total);
		mListView.setHeadView(mHead);
		mListView.setOnScrollListener(this);
		// The footer serves as the load-more indicator, shown or hidden in handleMsg.
		mListView.addFootView();
		mListView.setonRefreshListener(new PullToRefreshListViewHead2.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the response clear the old rows instead of appending
				// to them.
				pageIndex = 1;
				getData();
			}
		});
		
		mListView.setAdapter(mAdapter);
		mListView.fresh();
	}

	@Override
	protected void sendFirstData() {
		super.sendFirstData();
		pageIndex = 1;
		getData();
	}

	private void getData() {
		ProfitOperation operation = new ProfitOperation(this, this, 6065);
		Map<String, Object> map = new HashMap<String, Object>();
			// uid and loginKey come from base-class fields; pageIndex is sent both in the map and
			// as a separate argument.
			map.put("uid", selfUid);
			map.put("loginKey", selfPassword);
			map.put("pageIndex", pageIndex);
		operation.requestActionsWithPageIndex(map, pageIndex);
	}

	@Override
	protected void handleMsg(Message msg) {
		// The refresh indicator stops on every message, whether the request succeeded or failed.
		mListView.onRefreshComplete();
		switch (msg.what) {
		case 52101:
			if (msg.arg1 == 6065) {
				@SuppressWarnings("unchecked")
				List<ProfitInfo> list = (List<ProfitInfo>) msg.obj;
				mHead.findViewById(R.id.ll_head_notice).setVisibility(View.VISIBLE);
				// arg2 of 1 marks the first page: old rows are cleared and the total comes from
				// the "other_msg" bundle entry. A total of 35 shows "￥35" with the notice; a total
				// of 0 hides the notice and shows the no-records text.
				if (msg.arg2 == 1) {
					mAdapter.clearData();
					int total = (Integer) msg.getData().getSerializable("other_msg");
					if (total > 0) {
						mTvHeadNotice.setVisibility(View.VISIBLE);
						mTvHeadTotal.setVisibility(View.VISIBLE);
						mTvHeadTotal.setText("￥"+total);
					}else {
						mTvHeadNotice.setVisibility(View.GONE);
						mTvHeadTotal.setVisibility(View.VISIBLE);
						mTvHeadTotal.setText("暂无提现记录");
					}
				}
				
				mAdapter.addData(list);
				// A page of 15 or more rows is taken to mean more may follow, so 15 rows show the
				// footer and 9 hide it.
				if (list.size() >= 15) {
					mListView.setFootViewVisit(View.VISIBLE);
				}else {
					mListView.setFootViewVisit(View.GONE);
				}
			}
			break;
		case 52102:
			// Undoes the increment from onScrollStateChanged so the next scroll to the end asks
			// for the same page again; page 1 is never lowered.
			if (pageIndex > 1) {
				pageIndex--;
			}
			XiehouApplication.getInstance().showToast(
					(String) msg.obj);
			break;

		default:
			break;
		}
	}

	@Override
	protected void clickHandle(View v) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mListView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped, the first visible position is past 1 and the
		// last visible position is past count minus 2; with 15 rows the last visible position must
		// be at least 14.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mListView.getFirstVisiblePosition() > 1 && mListView.getLastVisiblePosition() > mAdapter.getCount()-2) {
			mListView.setFootLoading();
			pageIndex++;
			getData();
		}
	}

	class ProfitHistoryAdapter extends BaseAdapter {
		/**
		 * Rows accumulate across pages and are cleared only by a first-page response.
		 */
		private List<ProfitInfo> mInfos = new ArrayList<ProfitInfo>();

		public void addData(List<ProfitInfo> infos) {
			mInfos.addAll(infos);
			notifyDataSetChanged();
		}
		
		public void clearData() {
			mInfos.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryViewHolder holder;
			// Views are recycled: a new row layout is inflated only when none is passed in, and
			// its TextViews are cached in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ProfitExchangeHistotyActivity.this).inflate(
						R.layout.list_item_profit_history, null);
				holder = new HistoryViewHolder();
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (HistoryViewHolder) convertView.getTag();
			}

			ProfitInfo profitInfo = mInfos.get(position);
			holder.tv_money.setText("￥"+profitInfo.getAmt());
			holder.tv_time.setText(profitInfo.getTime());
			return convertView;
		}

		class HistoryViewHolder {
			TextView tv_money;
			TextView tv_time;
		}

	}

}
