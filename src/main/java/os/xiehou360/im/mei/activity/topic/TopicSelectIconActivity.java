/*
 * Lists topic icons page by page so the user can pick one, and marks the current choice on the
 * first page. loadMore sets loading and increments page before sending the request. handleMessage
 * clears loading, merges the reply into iconList and refreshes the adapter.
 */
package os.xiehou360.im.mei.activity.topic;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.entity.InviteRequest;

public class TopicSelectIconActivity extends AlinBaseActivity {

	PullToRefreshListView listView;
	int selectedIndex;
	List iconList;
	private TopicIconAdapter adapter;

	final void loadMore() {
		if (loading) {
			showBusy(1);
		} else {
			loading = true;
			page++;
			new InviteRequest(this, this, 2)
					.getTopicIcons(page);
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
		// Cleared for every reply, success or error, so a failed load does not block the next one.
		loading = false;
		switch (msg.what) {
		case 52101:
			int pg = msg.arg2;
			if (1 == pg) {
				iconList.clear();
			}
			Object obj = msg.obj;
			if (obj != null && obj instanceof List) {
				List list = (List) obj;
				if (list != null) {
					iconList.addAll(list);
					// The preselected icon is marked only on page one, and only when its index
					// lies inside the loaded list.
					if (pg == 1) {
						if (selectedIndex > -1 &&
								selectedIndex < iconList.size()) {
							((TopicInfo) iconList.get(selectedIndex))
									.setSelected(true);
						}
					}
					// More than 25 items on a page keeps the footer visible.
					if (list.size() > 25) {
						listView.setFootViewVisit(View.VISIBLE);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case 52102:
			// Rolls page back so that a retry asks for the same page.
			--page;
			showError((String) msg.obj);
			break;
		}
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	protected void startLoading() {
		// The request goes out before the refresh indicator is shown.
		loadMore();
		listView.setRefreshing();
	}

	@Override
	protected void initData() {
		// The extra is 1-based and defaults to 1. Subtracting one gives the list index, so 3
		// becomes 2, and an extra of 0 gives -1, which marks nothing.
		selectedIndex = getIntent().getIntExtra("id", 1);
		--selectedIndex;
		iconList = new ArrayList();
		adapter = new TopicIconAdapter(this, this, iconList, new IconSelectListener(this));
	}

	@Override
	protected void initViews() {
		leftButton.setText(R.string.back);
		rightButton.setVisibility(View.GONE);
		titleText.setText(R.string.topic_icon);
		((LinearLayout) findViewById(R.id.all)).setBackgroundColor(
													getResources().getColor(R.color.white));
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setonRefreshListener(new IconRefreshListener(this));
		listView.setOnScrollListener(new IconScrollListener(this));
		listView.setAdapter(adapter);
		listView.enableRefresh();
		listView.enableLoadMore();
	}
}
