/*
 * Lists the members of one topic page by page in a pull-to-refresh list. loadMembers advances
 * currentPage and requests that page; onHandleMessage appends or replaces rows on success and
 * rolls the page counters back on failure, so the failed page is asked for again. The refresh,
 * scroll, item-click and sort listeners are separate classes given this activity, and they can
 * reach its package-visible fields. isLoading, currentPage and pageSize come from the base
 * activity.
 */
package os.xiehou360.im.mei.activity.topic;

import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.adapter.MemberAdapter;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import com.cn.nortenex.andengine.entity.InviteRequest;

public class TopicMembersActivity extends AlinBaseActivity {
	private String topicId;
	PullToRefreshListView listView;
	List members;
	private MemberAdapter memberAdapter;

	CommListviewDialog sortDialog;

	/**
	 * loadedPage, requestedPage and lastRequestPage record the page state from the last reply, so
	 * a failure can restore the counters.
	 */
	int loadedPage;
	int requestedPage;
	int lastRequestPage;

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void initData() {
		loadedPage = 0;
		requestedPage = 0;
		lastRequestPage = 0;

		members = new ArrayList();
		topicId = getIntent().getStringExtra("id");
		if (!StringUtils.isNotEmpty(topicId)) {
			paramsInvalid = true;
		}

		memberAdapter = new MemberAdapter(this, members);
	}

	@Override
	protected void initViews() {
		titleText.setText(R.string.topic_members);
		titleLeftText.setText(R.string.back);
		titleRightView.setVisibility(View.GONE);

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setonRefreshListener(new MembersRefreshListener(this));
		listView.setOnScrollListener(new MembersScrollListener(this));
		listView.setOnItemClickListener(new MembersItemClickListener(this));

		listView.setAdapter(memberAdapter);
		listView.initHeaderView();
		listView.initFootView();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Every reply ends the refresh and the loading state and hides the footer before the
		// result is handled, so the footer returns only for a large page.
		listView.onRefreshComplete();
		isLoading = false;
		listView.setFootViewVisit(View.GONE);
		switch (msg.what) {
		case 52101:
			requestedPage = loadedPage;
			lastRequestPage = currentPage;
			// arg2 1 marks a first-page reply, which replaces the list instead of appending to it.
			if (msg.arg2 == 1) {
				members.clear();
			}
			Object result = msg.obj;
			if (result != null && result instanceof List) {
				List minfos = (List) result;
				if (minfos != null) {
					members.addAll(minfos);
					// The footer reappears only when more than 15 members came back; 15 or fewer
					// leaves it hidden.
					if (minfos.size() > 15) {
						listView.setFootViewVisit(View.VISIBLE);
					}
				}
			}
			memberAdapter.notifyDataSetChanged();
			break;
		case 52102:
			// When the two page fields differ, the saved page is restored. Otherwise currentPage
			// steps back by one; for example, a failed load of page 3 after page 2 succeeded
			// leaves currentPage at 2, so the next load asks for page 3 again.
			if (requestedPage != loadedPage) {
				loadedPage = requestedPage;
				currentPage = lastRequestPage;
			} else {
				currentPage--;
				lastRequestPage = currentPage;
			}
			showToast((String) msg.obj);
			break;
		default:
			break;
		}
	}

	final void loadMembers() {
		// A call made during a load is handed to onLoadPending(1) instead of sending a second
		// request.
		if (isLoading) {
			onLoadPending(1);
		} else {
			isLoading = true;
			currentPage++;
			new InviteRequest(this, this, 2).getTopicMembers(topicId, currentPage, pageSize);
		}
	}

	@Override
	protected void loadData() {
		loadMembers();
		// The refresh header is shown after the request is sent, and is cleared in
		// onHandleMessage.
		listView.setRefreshing();
	}

	@Override
	protected void onViewClick(View v) {
		if (sortDialog == null) {
			sortDialog = new CommListviewDialog(this);
		}
		sortDialog.setItemClickListener(new SortItemListener(TopicMembersActivity.this));
		sortDialog.show(new String[] { "登录时间", "距离远近" }, R.string.sort_type);
	}
}
