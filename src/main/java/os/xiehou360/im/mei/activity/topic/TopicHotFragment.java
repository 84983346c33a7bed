/*
 * Shows hot topics in two lists: a header block of recommended topics and a pull-to-refresh list
 * of the other topics below it. loadMore raises page and requests that page for the current
 * category. handleMessage puts msg.obj into recommendTopics and the bundle's "other_msg" list into
 * otherTopics. Each list is changed in place and then notifyDataSetChanged is called on its
 * adapter. initView binds both adapters, so initAdapters has to run before it.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.TopicListAdapter;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.entity.InviteRequest;

public class TopicHotFragment extends TopicBaseFragment implements View.OnClickListener{
	private View headView;
	private LinearLayout recommendLayout,joinLayout;
	private TextView moreView;
	
	List recommendTopics;// 推荐的话题列表
	List otherTopics;// 除了推荐的话题外，其他话题列表
	PullToRefreshListViewHead listView;
	private TopicListAdapter recommendAdapter;
	private MyListview recommendListView;
	private TopicListAdapter topicAdapter;
	
	/**
	 * The last argument is -10 when join is true and -20 otherwise.
	 */
	final void requestJoin(TopicInfo topic, boolean join){
		showLoading("正在加入...");
		new InviteRequest(getActivity(),TopicHotFragment.this,2).changeJoinState(topic.getId(), category, sortType, join?-10:-20);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_topic_hot_fragment;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessage(Message msg) {
		// Loading, the refresh indicator and the footer are reset on every message, so each reply
		// starts with the footer hidden.
		hideLoading();
		listView.onRefreshComplete();
		listView.setFootViewVisit(View.GONE);
		switch (msg.what) {
		case 52101:
			int nowPage=msg.arg2,type=msg.arg1;
			if (type==40) {
				recommendLayout.setVisibility(View.VISIBLE);
				// A reply for page 1 is a fresh load, so both lists are emptied and the join block
				// hidden before items are appended. Later pages only append.
				if (nowPage==1) {
					recommendTopics.clear();
					otherTopics.clear();
					joinLayout.setVisibility(View.GONE);
				}
				if (msg.obj!=null&&msg.obj instanceof List) {
					List result = (List) msg.obj;
					if (result!=null) {
						recommendTopics.addAll(result);
						if (recommendTopics.size()>0) {
							joinLayout.setVisibility(View.VISIBLE);
							recommendListView.setVisibility(View.VISIBLE);
						}
						moreView.setVisibility(View.VISIBLE);
						// The more link stays visible only with at least three recommended topics:
						// two hide it, three keep it.
						if (recommendTopics.size()<3) {
							moreView.setVisibility(View.GONE);
						}
						recommendAdapter.notifyDataSetChanged();
					}
				}
				Bundle bundle = msg.getData();
				if (bundle != null) {
					Serializable response = bundle.getSerializable("other_msg");
					if (response != null && response instanceof List) {
						List result = (List) response;
						if (result != null) {
							otherTopics.addAll(result);
							// The load-more footer appears only when this batch of other topics
							// has more than 15 entries. A batch of exactly 15 leaves it hidden.
							if (result.size() > 15) {
								listView.setFootViewVisit(View.VISIBLE);
							}
						}
					}
				}
				topicAdapter.notifyDataSetChanged();
			}else if (type==16) {
				handleError(msg);
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String topicId = bundle.getString("other2_msg");
					if (topicId != null) {
						for (int i=0;i<recommendTopics.size();i++) {
							if (((TopicInfo)recommendTopics.get(i)).getId().equals(topicId)) {
								recommendTopics.remove(i);
								break ;
							}
						}
						// An empty recommended list hides its list view until new recommended
						// topics arrive.
						if (recommendTopics.size()==0) {
							recommendListView.setVisibility(View.GONE);
						}
						recommendAdapter.notifyDataSetChanged();
						for (int i = 0; i < otherTopics.size(); i++) {
							if (((TopicInfo)otherTopics.get(i)).getId().equals(topicId)) {
								otherTopics.remove(i);
								break;
							}
						}
						topicAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 52102:
			// Undoes the page++ made in loadMore, so the next request asks for the same page
			// again.
			page--;
			handleError(msg);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initAdapters(){
		// Screen size goes into the inherited screenWidth and screenHeight fields before the lists
		// are built.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Each list is created before the adapter that wraps it, and handleMessage later changes
		// these same list objects.
		otherTopics = new ArrayList();
		topicAdapter = new TopicListAdapter(getActivity(), otherTopics);
		topicAdapter.setShowJoinState(true);
		topicAdapter.setShowMemberCount(true);
		recommendTopics = new ArrayList();
		recommendAdapter = new TopicListAdapter(getActivity(), recommendTopics);
		topicAdapter.setItemActionListener(new HotRecommendClickListener(this));
		recommendAdapter.setItemActionListener(new HotRecommendScrollListener(this));
	}
	
	@Override
	protected void initView() {
		listView=(PullToRefreshListViewHead) rootView.findViewById(R.id.listview);
		headView=LayoutInflater.from(getActivity()).inflate(R.layout.include_pulltofresh_topicall_head, null);
		recommendLayout=(LinearLayout) headView.findViewById(R.id.topic_recommend);
		joinLayout=(LinearLayout) headView.findViewById(R.id.topic_ll_join);
		recommendListView=(MyListview) headView.findViewById(R.id.mylistview);
		moreView=(TextView) headView.findViewById(R.id.topic_rec_more);
		moreView.setOnClickListener(this);
	
		recommendLayout.setVisibility(View.GONE);
		joinLayout.setVisibility(View.GONE);
		
		recommendListView.setAdapter(recommendAdapter);
		recommendListView.setOnItemClickListener(new HotRecommendItemListener(this));
		listView.setHeadView(headView);
		listView.setonRefreshListener(new HotRefreshListener(this));
		listView.setOnScrollListener(new HotScrollListener(this));
		listView.setOnItemClickListener(new HotItemClickListener(this));
		listView.setAdapter(topicAdapter);
		listView.initHeader();
		listView.initFooter();
	}
	
	@Override
	protected void loadMore() {
		super.loadMore();
		page++;
		new InviteRequest(getActivity(), TopicHotFragment.this, 2).loadTopics(category, page);
	}
	
	@Override
	protected void refresh() {
		// Refresh goes through loadMore, so it also raises page. Only a reply whose arg2 is 1
		// clears the lists.
		listView.showRefreshing();
		loadMore();
	}
	
	/**
	 * Acts only on request code 1111 with result code 1211 and non-null data. If "other_msg" holds
	 * a topic id and "info" is 1, that topic is removed from the recommended list. If the topic is
	 * not found there, the matching other topic gets member role 1 instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==1111&&resultCode==1211 && data!=null) {
			int i;
			String topicId = data.getStringExtra("other_msg");
			int refresh = data.getIntExtra("info", 0);
			if (StringUtils.isNotEmpty(topicId)&&refresh==1) {
				boolean found = false;
				for (int j = 0; j < recommendTopics.size(); j++) {
					if (((TopicInfo)recommendTopics.get(j)).getId().equals(topicId)) {
						recommendTopics.remove(j);
						recommendAdapter.notifyDataSetChanged();
						found = true;
						break;
					}
				}
				if (!found) {
					for (i = 0; i < otherTopics.size(); i++) {
						if (((TopicInfo)otherTopics.get(i)).getId().equals(topicId)) {
							((TopicInfo) otherTopics.get(i)).setMemberRole(1);
							topicAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * The fragment is set as click listener only on the more link in initView, and a click opens
	 * the full hot-topic list.
	 */
	@Override
	public void onClick(View v) {
		startActivity(new Intent(getActivity(), TopicHotMoreActivity.class));
	}
}
