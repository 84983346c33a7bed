/*
 * Shows a paged master ranking list that loads more pages on demand. Pages are requested through
 * RequestTask, whose onTaskResult and onTaskMessage callbacks are turned into Messages for
 * RankHandler. The inherited isLoading flag and hasMore gate further loads. A new page is
 * requested when the list comes to rest at its end or when the footer is tapped.
 */
package os.xiehou360.im.mei.activity.master;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.entity.RequestTask;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 师傅榜
 *
 */
public class MasterRankListActivity extends MasterBaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,RequestCallback{

	
	/** 当前页码 */
	int pageIndex;
	/** 是否还有更多数据 */
	boolean hasMore;
	
	PullToRefreshListView rankListView;
	List rankList = new ArrayList();
	MasterListAdapter rankAdapter;
	
	View.OnClickListener footClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clears isLoading before asking for pageIndex + 1; loadRank sets it again at once.
			isLoading = false;
			loadRank(pageIndex+1, false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the layout set by MasterBaseActivity.onCreate, so this screen uses a
		// pull-to-refresh list instead of the scroll view header.
		setContentView(R.layout.activity_comm_freshlistview);
		bindListView();
		initViews();
		initRankHandler();
		rankListView.setRefreshing();
		loadRank(1, false);
	}

	@Override
	protected void onDestroy() {
		
		// Removes every pending message and callback, so none queued by the request callbacks is
		// handled after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		rankListView.setFistitemIndex(firstVisibleItem);

	}
	
	/** 加载师傅榜 */
	void loadRank(int pageIndex,boolean showProgress){
		if(showProgress){
			
			showLoadingDialog(R.string.about, "正在加载数据，请稍后...");
		}
		// Set before the request is sent; onScrollStateChanged will not ask for another page while
		// it is true.
		isLoading = true;
		RequestTask libTask = new RequestTask(getApplicationContext(), MasterRankListActivity.this,2115);
		libTask.getMasterRankList(pageIndex, getUid(), getToken());
	}
	
	/** 绑定控件，注册事件 */
	private void bindListView(){
		initTitleBar();
		rankListView = (PullToRefreshListView)findViewById(R.id.listview);
		rankListView.initView();
		rankListView.setFootClick(footClickListener);
	}

	private void initViews() {
		titleLeftText.setOnClickListener(this);
		titleRightText.setVisibility(View.GONE);
		titleRightText.setOnClickListener(this);
		titleText.setText(R.string.master_rank);
		titleLeftText.setText(R.string.back);

		rankListView.setonRefreshListener(new RankRefreshListener(this));
		
		rankAdapter = new MasterListAdapter(this, 5,rankList);
		rankListView.setAdapter(rankAdapter);
		rankListView.setOnScrollListener(this);
		rankListView.setOnItemClickListener(new RankItemClickListener(this));
	}
	
	private void initRankHandler() {
		handler = new RankHandler(this);
	}

	@Override
	public void onTaskResult(Object user, Object target, Object obj,int what,
			int fromType, int toType) {
		Message msg = new Message();
		msg.what = what;
		// Only what, fromType and user reach the handler; target, obj and toType are dropped.
		msg.arg1 = fromType;
		msg.obj = user;
		handler.sendMessage(msg);
	}

	@Override
	public void onTaskMessage(String result, int taskId, int fromType) {
		Message msg = new Message();
		msg.obj = result;
		// A what of 100000 marks a text message, with the raw result string in obj.
		msg.what = 100000;
		handler.sendMessage(msg);
	}

	@Override
	public void onTaskListResult(Object result, Object obj2, Object obj3,
			String cookie, List followUidList, int fromType, int type, int toType) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 空闲期
			if (!isLoading && hasMore) {
				// Triggers when the last visible position reaches the item count. Example: with 20
				// rows loaded, a last visible position of 20 or more loads page pageIndex + 1.
				if (rankList.size() > 0 && rankListView.getLastVisiblePosition() >= rankList.size()) {
					rankListView.setFootLoading();
					loadRank(pageIndex+1, false);
				}
			}
		}
	}

}
