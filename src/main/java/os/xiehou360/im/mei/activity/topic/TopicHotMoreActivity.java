/*
 * Shows a paged pull-to-refresh list of hot topics and lets the user join one from its row.
 * onResume sets page to 0 and calls loadMore, which raises page and asks InviteRequest for that
 * page of hot topics. handleMessage appends the reply to topics, the list behind topicAdapter. The
 * activity is the adapter's item listener: when the adapter reports an action with a TopicInfo,
 * onItemAction sends a join request for it.
 */
package os.xiehou360.im.mei.activity.topic;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.adapter.TopicListAdapter;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.listener.ItemActionListener;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.entity.InviteRequest;

public class TopicHotMoreActivity extends AlinBaseActivity implements ItemActionListener{
	List topics;
	PullToRefreshListView listView;
	private TopicListAdapter topicAdapter;
	
	/**
	 * Shows the loading view and sends joinTopic for topicId with the current userId and type.
	 */
	private void requestTopics(String topicId){
		showLoading();
		new InviteRequest(this, this, 2)
				.joinTopic(topicId, userId, type);
	}
	
	final void loadMore() {
		// Only one page request runs at a time. While loading is set, a toast is shown and page is
		// left unchanged.
		if (loading) {
			showToast(1);
		} else {
			loading = true;
			page++;
			new InviteRequest(this, this, 2)
					.loadHotTopics(userId, page);
		}
	}
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_comm_freshlistview);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessage(Message msg) {
		hideLoading();
		// 8 and 0 are the values of View.GONE and View.VISIBLE. The footer is hidden on every
		// reply and shown again only for a page with more than 15 topics.
		listView.setFootViewVisit(8);
		listView.onRefreshComplete();
		switch (msg.what) {
		case 52101:
			int handleType=msg.arg1,nowPage=msg.arg2;
			if (handleType==41) {
				// A reply for page 1 replaces the list. For example, onResume sets page to 0,
				// loadMore raises it to 1, and that reply clears the earlier rows.
				if (nowPage==1) {
					topics.clear();
				}
				if (msg.obj!=null&&msg.obj instanceof List) {
					List result = (List) msg.obj;
					if (result!=null) {
						topics.addAll(result);
						if (result.size()>15) {
							listView.setFootViewVisit(0);
						}
					}
				}
				topicAdapter.notifyDataSetChanged();
			}else if (handleType==16) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String topicId = bundle.getString("other2_msg");
					if (StringUtils.isNotEmpty(topicId)) {
						for (TopicInfo t : (List<TopicInfo>) topics) {
							if (t.getId().equals(topicId)) {
								t.setMemberRole(1);
								topicAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
				handleError(msg);
			}
			break;
		case 52102:
			// page is rolled back only when arg2 is 27, so other failures keep the raised page
			// number.
			if (msg.arg2==27) {
				page--;
			}
			handleError(msg);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void handleClick(View v) {
	}
	
	@Override
	public void onItemAction(Object info, Object info2, int type, int itemType) {
		if (info != null) {
			if (info instanceof TopicInfo) {
				TopicInfo topic = (TopicInfo) info;
				requestTopics(topic.getId());
			}
		}
	}
	
	@Override
	protected void initLayoutData() {
		listView.showRefreshing();
	}
	
	@Override
	protected void initData() {
		topics = new ArrayList();
		topicAdapter = new TopicListAdapter(this, topics);
		topicAdapter.setItemActionListener(TopicHotMoreActivity.this);
	}
	
	@Override
	protected void initView() {
		leftText.setText(R.string.back);
		rightText.setVisibility(View.GONE);
		titleText.setText("热门推荐");
		listView=(PullToRefreshListView) findViewById(R.id.listview);
		listView.setonRefreshListener(new MoreRefreshListener(this));
		listView.setOnScrollListener(new MoreScrollListener(this));
		listView.setOnItemClickListener(new MoreItemClickListener(this));
		listView.initHeader();
		listView.initFooter();
		listView.setAdapter(topicAdapter);
	}
	
	@Override
	protected void onResume() {
		page=0;
		loadMore();
		super.onResume();
	}
}
