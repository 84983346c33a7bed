/*
 * Shows the user's list with pull-to-refresh and paging. requestList sends request 2230 for a
 * page, and onSuccess and onFailure hand results to a UI-thread handler as Messages. On success
 * the handler records the answered page, replaces the list for page 1 or appends to it otherwise,
 * and decides from the page size whether more pages exist. Further pages load when scrolling stops
 * at the bottom or when the footer is tapped, and the shared requesting flag keeps one load in
 * flight. After each handled message the empty view is shown or hidden based on the list size.
 */
package os.xiehou360.im.mei.activity.marry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.base.net.api.request.MarriageRequest;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class MarriageTreeListActivity extends BaseActivity implements View.OnClickListener ,AbsListView.OnScrollListener,RequestCallback{
	
	PullToRefreshListView listView;
	private EmptyView emptyView;
	MarriageTreeAdapter adapter;
	/**
	 * Backing list shared with the adapter; only the handler changes it, and it calls
	 * notifyDataSetChanged after doing so.
	 */
	List dataList = new ArrayList();
	/**
	 * Last page the server answered, taken from arg2; later loads ask for page + 1.
	 */
	int page;
	/**
	 * Set only by a successful response with more than 10 items; a failure keeps the previous
	 * value.
	 */
	boolean hasMore;
	private Handler handler;
	CommListviewDialog dialog;
	
	
	private  void initViews(){
		initTitleBar();
		emptyView = (EmptyView) findViewById(R.id.empty_view);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.initFooter();
		listView.setFootClick(footClickListener);
		listView.setonRefreshListener(new PullToRefreshListView.RefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 1, which the handler treats as a replace.
				requestList(1,false);
			}
		});


		leftTitleView.setText(R.string.back);
		rightTitleView.setVisibility(View.GONE);
		titleView.setText(R.string.my_marriage);
		leftTitleView.setOnClickListener(this);
		adapter = new MarriageTreeAdapter(MarriageTreeListActivity.this, dataList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}
	
	View.OnClickListener footClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the footer loads the next page unless a load is already running.
			case R.id.root_pb:
				if (!requesting) 
					requestList(page + 1,false);
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Sets up the empty view the first time the list is empty, then only toggles its visibility.
	 */
	final void updateEmptyState(int count) {
		if (count > 0) 
			emptyView.setVisibility(View.GONE);
		else {
			if (!emptyView.isInitialized()) {
				emptyView.initialize();
				emptyView.initContent(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, null);
				emptyView.setEmpty_img(7);
			}
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The requesting flag blocks overlapping loads and is cleared when a 2230 or failure message is
	 * handled.
	 */
	private void requestList(int page,boolean isShowFootView) {
		if (!requesting) {
			requesting = true;
			// isShowFootView, true only from onCreate, shows the header refresh indicator for the
			// first load.
			if(isShowFootView)
				listView.showHeaderRefresh();
			new MarriageRequest(getApplicationContext(),this,
					2230)
					.getMarriageList(1,getLoginCode(), null, page, getUid());
		}
	}
	
	private void initHandler(){
		handler = new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 2230:
					listView.onLoadComplete();
					requesting = false;
					// arg1 is the result int from onSuccess; 0 counts as success, and any other
					// value leaves the list unchanged.
					if(msg.arg1 == 0){
						
						// arg2 holds the callback's last int (see onSuccess): the page answered.
						page = msg.arg2;
						if (page == 1)
							dataList.clear();
						dataList.addAll((List)msg.obj);
						adapter.notifyDataSetChanged();
						
					}
					// New items are appended to later pages; a refresh from page 1 replaces the
					// list already shown.
					hasMore = msg.arg1 == 0 && ((List)msg.obj).size() > 10;
					// With hasMore set just above, a page of 11 items keeps paging on, while 10 or
					// fewer, or a non-zero result, marks the list complete; short-circuiting skips
					// the size check when arg1 is not 0.
					if(hasMore) listView.onRefreshComplete(true);
					else listView.setOnRefreshComplete();
					break;
				// Failure clears the loading state the same way success does, so another load can
				// start, then shows the error text.
				case 100000:
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					listView.onLoadComplete();
					requesting = false;
					if(hasMore) listView.onRefreshComplete(true);
					else listView.setOnRefreshComplete();
					Toast.makeText(MarriageTreeListActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				default:
					break;
				}
				// Runs for every message, failures included, so the empty view always follows
				// dataList.
				updateEmptyState(dataList.size());
			}
		};
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		initHandler();
		initViews();
		requestList(1,true);
	}
	
	
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onSuccess(Object object, Object object1, Object extra, int requestType,
			int result, int arg2) {
		// what carries the request code, arg1 the result and arg2 the page the handler stores.
		Message message = new Message();
		message.what = requestType;
		message.obj = object;
		message.arg1 = result;
		message.arg2 = arg2;
		handler.sendMessage(message);
	}
	
	@Override
	public void onFailure(String msg, int requestType, int loadType) {
		Message message = new Message();
		message.what=100000;
		message.obj = msg;
		handler.sendMessage(message);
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Loads the next page once scrolling stops with the last visible position at or past
		// dataList.size(); with 20 items that means position 20 or more.
		if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !requesting
				&& hasMore	&& dataList.size() > 0
				&& listView.getLastVisiblePosition() >= dataList.size()) {
			listView.showFooterLoading();
			requestList(page + 1,false);
		}
		
	}
}
