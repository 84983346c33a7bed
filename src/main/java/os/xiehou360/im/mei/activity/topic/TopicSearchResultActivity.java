/*
 * Pages through search results, the first of which arrive in the intent from the search screen.
 * loadMore requests the next page with the stored keyword and type. handleMessage appends each
 * reply to results, which backs the adapter.
 */
package os.xiehou360.im.mei.activity.topic;

import android.os.Message;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.adapter.TopicListAdapter;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import com.cn.nortenex.andengine.entity.InviteRequest;

public class TopicSearchResultActivity extends AlinBaseActivity {

	PullToRefreshListView listView;
	List results;
	private String keyword;
	private int topicId;
	private TopicListAdapter adapter;

	final void loadMore() {
		if (loading) {
			showBusy(1);
		} else {
			// With no keyword, or with a type of 0, no request is sent; the screen shows the empty
			// state and closes.
			if (keyword != null && topicId != 0) {
				page++;
				new InviteRequest(this, this, 2).searchTopics(
						topicId + "", keyword, keyword, page);
			} else {
				showEmptyState();
				finish();
			}
		}
	}

	@Override
	protected void getLayoutId() {
		this.setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void handleMessage(Message msg) {
		listView.onRefreshComplete();
		listView.setFootViewVisit(View.GONE);
		switch (msg.what) {
		case 52101:
			// A reply for page one replaces the list, while later pages append to it.
			if (1 == msg.arg2) {
				results.clear();
			}
			Object obj = msg.obj;
			if (obj != null && obj instanceof List) {
				List list = (List) obj;
				results.addAll(list);
				// A page of more than 15 items keeps the footer visible, hinting that there are
				// more results.
				if (list.size() > 15) {
					listView.setFootViewVisit(View.VISIBLE);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case 52102:
			// Undoing the increment from loadMore makes the next call ask for the same page again;
			// for example, a failed page 3 leaves page at 2.
			--page;
			showError((String) msg.obj);
			break;
		}
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	protected void initData() {
		results = new ArrayList();
		keyword = getIntent().getStringExtra("other_msg");
		// The type defaults to 1 when the intent carries none.
		topicId = getIntent().getIntExtra("id", 1);
		Serializable serial = getIntent()
				.getSerializableExtra("info");
		if (serial != null && serial instanceof List) {
			results.addAll((List) serial);
			// page is set to 1 only when initial results came with the intent.
			page = 1;
		}
		adapter = new TopicListAdapter(this, results);
		adapter.setSearchMode(true);
	}

	@Override
	protected void initViews() {
		titleText.setText(R.string.search_result);
		leftButton.setText(R.string.back);
		rightButton.setVisibility(View.GONE);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.enableRefresh();
		listView.enableLoadMore();
		listView.setonRefreshListener(new SearchResultRefreshListener(this));
		listView.setOnScrollListener(new SearchResultScrollListener(this));
		listView.setOnItemClickListener(new SearchResultItemClickListener(this));
		listView.setAdapter(adapter);
		if (results.size() > 15) {
			listView.setFootViewVisit(View.VISIBLE);
		}
	}
}
