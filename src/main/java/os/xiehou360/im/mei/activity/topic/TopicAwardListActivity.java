/*
 * Shows a pull-to-refresh, paged list of award topics, with a search button in the title bar. The
 * activity is its own CloudCallback: onSuccess and onFailure wrap each reply in a Message and pass
 * it to awardHandler, where the results are handled. onCreate builds the views, then the handler,
 * then requests page 1, and onScrollStateChanged requests further pages.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.adapter.AwardTopicAdapter;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import com.cn.nortenex.andengine.entity.CloudCallback;
import com.cn.nortenex.andengine.entity.InviteRequest;

/**
 * 优秀专区
 */
public class TopicAwardListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, CloudCallback{
	int page;
	PullToRefreshListView listView;
	AwardTopicAdapter adapter;
	List items;
	private Handler handler;
	boolean hasMore;
	View.OnClickListener footClickListener=new awardFootClickListener(this);
	
	private void initHandler() {
		handler = new awardHandler(this);
	}

	/**
	 * Sets isLoading before sending, which stops onScrollStateChanged from requesting another page
	 * until the flag is cleared.
	 */
	final void loadPage(int pageNo) {
		isLoading = true;
		new InviteRequest(this, this, 2).getAwardTopics(
				pageNo, getQueryParam(),
				getExtraParam());
	}

	private void initView() {
		initTitleBar();
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		titleLeftText.setText(R.string.back);
		titleRightText.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setImageResource(R.drawable.btn_search);
		titleText.setText(R.string.awardtopic);
		titleLeftText.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		listView.setupRefresh();
		listView.setOnItemClickListener(new awardItemClickListener(this));
		listView.setonRefreshListener(new awardRefreshListener(this));

		items = new ArrayList();
		adapter = new AwardTopicAdapter(this, items, screenWidth);
		listView.setAdapter(adapter);
		listView.setFootClick(footClickListener);
	}

	@Override
	public void onSuccess(Object resultObject, Object resultString, Object extra,
			int cloudActonId, int statusCode, int step) {
		// Success messages carry the action id as what, the result as obj and the status as arg2.
		Message msg = new Message();
		msg.what = cloudActonId;
		msg.obj = resultObject;
		msg.arg2 = statusCode;
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure(String error, int cloudActionId, int errorCode) {
		Message msg = new Message();
		// All failures share the what value 100000, with the error text as obj; the action id and
		// error code are not forwarded.
		msg.what = 100000;
		msg.obj = error;
		handler.sendMessage(msg);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_imagebutton:
			startActivity(new Intent(this, TopicSearchActivity.class));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		initView();
		// The handler must exist before loadPage(1), because the reply is posted through it.
		initHandler();
		loadPage(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page loads only when scrolling stops, no load is running, more pages exist and the
		// last visible position reaches items.size(), e.g. 20 for 20 items; it then shows the
		// loading footer and asks for page + 1.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				if (hasMore)
					if (listView.getLastVisiblePosition() >= items.size()) {
						listView.showLoading();
						loadPage(page + 1);
					}
			}
		}
	}
}
