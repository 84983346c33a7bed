/*
 * Shows the user's own topics in a pull-to-refresh list, with a header card for an event entry.
 * loadPage sends a request with this fragment as the callback, and handleMessage receives the
 * reply. A page-one reply replaces the created, joined and managed lists and the header info,
 * while later pages append to the joined list. mergeTopicLists then rebuilds topicList in that
 * order. Item clicks and dialog confirmations go through openTopic, showQuitDialog, quitTopic and
 * joinTopic, and their replies trigger a reload of page one. The loading, page and hasMore fields
 * together decide when scrolling to the end loads more.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.entity.InviteRequest;
import com.branevia.imageview.loader.ImageLoader;
import os.xiehou360.im.mei.listener.ItemActionListener;
import os.xiehou360.im.mei.util.StringUtils;

public class TopicMyFragment extends TopicBaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, ItemActionListener {
	View.OnClickListener footClickListener = new TopicFootClickListener(this);
	PullToRefreshListViewHead listView;
	CommDialog quitDialog;
	/**
	 * The three source lists are replaced whole on page one; only joinedList grows when later
	 * pages arrive.
	 */
	private List createdList;
	private List joinedList;
	private List managedList;
	/**
	 * A flattened list rebuilt by mergeTopicLists; the ids passed to openTopic are positions in
	 * this list.
	 */
	List topicList;
	private TopicMyAdapter adapter;
	/**
	 * True when the last page received held more than 10 joined topics; onScrollStateChanged needs
	 * it before it requests another page.
	 */
	boolean hasMore;

	// 顶部
	private View headView;
	private LinearLayout eventLayout;
	private TextView eventNameText;
	private ImageView eventImage;
	private LinearLayout imageLayout;
	private TopicInfo eventInfo;// 纳闷会信息, 含纳闷名, 头像...
	/**
	 * Lets onResume skip the reload on the first resume and reload page one on every later resume.
	 */
	private boolean firstResume = true;

	private ImageLoader imageLoader;

	/**
	 * Treats id as a position in topicList. For managed items, only the user's own (isMy) get the
	 * quit dialog, and the others do nothing. Unmanaged items open a detail screen: type 1 passes
	 * just the topic id, and any other type passes the whole TopicInfo. It returns false whatever
	 * it did.
	 */
	boolean openTopic(long id, boolean isMy, boolean isManaged) {
		int pos = Integer.parseInt(id + "");
		if (pos >= 0) {
			TopicInfo sets = (TopicInfo) topicList.get(pos);
			if (sets != null) {
				if (isManaged) {
					if (isMy)
						showQuitDialog(sets);
				} else {
					if (sets.getType() == 1) {
						Intent it = new Intent(getActivity(),
								TopicActDetailActivity.class);
						it.putExtra("info", sets.getId());
						startActivity(it);
					} else {
						Intent it = new Intent(getActivity(),
								TopicDetailActivity.class);
						it.putExtra("info", sets);
						startActivity(it);
					}
				}
			}
		}
		return false;
	}

	private void showQuitDialog(TopicInfo sets) {
		// The dialog is created once and reused, but each call passes a new listener bound to the
		// chosen topic.
		if (quitDialog == null)
			quitDialog = new CommDialog(getActivity());
		quitDialog.showConfirm(new QuitConfirmListener(this, sets), null, "确定退出该话题吗？",
				"确定", null);
	}

	private void joinTopic(TopicInfo sets) {
		showProgress("正在加入...");
		new InviteRequest(getActivity(), this, 2)
				.joinTopic(sets.getId(), userId, userKey);
	}

	private void updateEventView() {
		// Runs first so screenWidth is ready for the thumbnail width below.
		initScreenSize(getActivity());
		if (eventInfo == null) {
			eventLayout.setVisibility(View.GONE);
		} else {
			eventLayout.setVisibility(View.VISIBLE);
			// The marker image shows only when the event has a positive new count.
			eventImage.setVisibility(eventInfo.getNewCount() > 0 ? View.VISIBLE
					: View.GONE);
			eventNameText
					.setText(eventInfo.getName() == null ? "" : eventInfo.getName());
			String[] images = null;
			if (StringUtils.isNotEmpty(eventInfo.getImageUrls())) {
				images = eventInfo.getImageUrls().split(",");
			}
			// Cleared before refilling so that repeated updates do not stack thumbnails.
			imageLayout.removeAllViews();
			if (images != null) {
				// Five equal squares share the width left after 56dp. For example, a 1080px screen
				// where 56dp is 168px gives (1080 - 168) / 5 = 182px each, with 4dp margins on
				// either side.
				int width = (screenWidth - StringUtils
						.dip2px(getActivity(), 56)) / 5;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
				lp.setMargins(StringUtils.dip2px(getActivity(), 4), 0,
						StringUtils.dip2px(getActivity(), 4), 0);
				// At most the first five comma-separated URLs are shown.
				for (int i = 0, imgCount = images.length > 5 ? 5
						: images.length; i < imgCount; i++) {
					ImageView iv = new ImageView(getActivity());
					iv.setLayoutParams(lp);
					imageLoader.displayImage(images[i], iv, R.drawable.img_default);
					imageLayout.addView(iv);
				}
			}
		}
	}

	/** 合并三个话题列表 */
	private void mergeTopicLists() {
		// A new list is built on each call, so the old topicList reference goes stale. The order
		// is created, then joined, then managed.
		topicList = new ArrayList();
		for (TopicInfo sets : (List<TopicInfo>) createdList) {
			topicList.add(sets);
		}
		for (TopicInfo sets : (List<TopicInfo>) joinedList) {
			topicList.add(sets);
		}
		for (TopicInfo sets : (List<TopicInfo>) managedList) {
			topicList.add(sets);
		}
		adapter.notifyDataSetChanged();
	}

	/** 加载数据 */
	protected void loadPage(int page) {
		// Marks a load in flight so the scroll listener won't start another one.
		loading = true;
		new InviteRequest(getActivity(), this, 2)
				.getMyTopics(userId, page);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_topic_my_fragment;
	}

	@Override
	protected void handleMessage(Message msg) {
		// The UI is reset before the detached check, so the refresh spinner and footer never stay
		// stuck.
		hideProgress();
		listView.onRefreshComplete();
		listView.setFootViewVisit(View.GONE);
		if (getActivity() == null)
			return;
		switch (msg.what) {
		case 52101:
			switch (msg.arg1) {
			case 49:
				// arg2 carries the page number that the reply belongs to.
				page = msg.arg2;
				if (page == 1) {// 下拉刷新时执行这里
					List list = (List) msg.obj;
					if (msg.getData().getSerializable("other_msg") != null) {
						eventInfo = (TopicInfo) msg
								.getData().getSerializable(
										"other_msg");
						updateEventView();// 更新顶上纳闷会信息
					}
					// The lists are replaced only when the reply holds all three; otherwise the
					// previous lists stay.
					if (list.size() >= 3) {
						createdList = (List) list.get(0);
						joinedList = (List) list.get(1);
						managedList = (List) list.get(2);
						mergeTopicLists();
					}
					// The footer and hasMore follow the joined list size: more than 10 means more
					// pages may follow.
					listView
							.setFootViewVisit((joinedList.size() > 10) ? View.VISIBLE
									: View.GONE);
					hasMore = (joinedList.size() > 10) ? true : false;
				} else {// 上拉加载时执行这里
					List sets = (List) msg.obj;
					if (sets.size() > 0) {
						// Later pages belong to the joined list only, so after merging they land
						// between the joined and managed items.
						joinedList.addAll(sets);
						mergeTopicLists();
					}
					listView
							.setFootViewVisit((sets.size() > 10) ? View.VISIBLE
									: View.GONE);
					hasMore = (sets.size() > 10) ? true : false;
				}
				break;
			// Replies 16 and 17 both show the result and reload page one, so the list reflects the
			// change.
			case 16:
				showResult(msg);
				loadPage(1);
				break;
			case 17:
				showResult(msg);
				loadPage(1);
				break;
			}
			break;
		case 52102:
			showResult(msg);
			break;
		}
	}

	/** 退出话题 */
	protected void quitTopic(TopicInfo sets) {
		showProgress("正在退出...");
		new InviteRequest(getActivity(), this, 2)
				.quitTopic(sets.getId(), userId, userKey);
	}

	@Override
	public void onConfirm(Object tag, Object obj, int type, int value) {
		// Only a TopicInfo tag triggers a join; other confirmations are ignored.
		if (tag != null && tag instanceof TopicInfo)
			joinTopic((TopicInfo) tag);
	}

	@Override
	protected void initData() {
		imageLoader = ImageLoader.getInstance(getActivity());
		joinedList = new ArrayList();
		managedList = new ArrayList();
		createdList = new ArrayList();
		topicList = new ArrayList();
		adapter = new TopicMyAdapter(this);
	}

	@Override
	protected void initViews() {
		listView = (PullToRefreshListViewHead) rootView
				.findViewById(R.id.listview);
		listView.init();

		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.include_pulltofresh_my_topic, null);
		listView.setHeadView(headView);
		eventLayout = (LinearLayout) headView.findViewById(R.id.event_ll);
		eventNameText = (TextView) headView.findViewById(R.id.event_name);
		eventImage = (ImageView) headView.findViewById(R.id.event_img);
		imageLayout = (LinearLayout) headView.findViewById(R.id.image_ll);
		eventLayout.setOnClickListener(this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TopicItemClickListener(this));
		listView.setOnItemLongClickListener(new TopicItemLongClickListener(this));
		listView
				.setonRefreshListener(new TopicMyRefreshListener(this));
		listView.setOnScrollListener(this);
		listView.setFootClick(footClickListener);
	}

	/** 顶部刷新状态 */
	@Override
	protected void onRefresh() {
		listView.setRefreshing();
		loadPage(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_ll:
			startActivity(new Intent(getActivity(),
					TopicAwardListActivity.class));
			break;
		}
	}

	@Override
	public void onResume() {
		if (firstResume) {
			firstResume = false;
			super.onResume();
		} else {
			super.onResume();
			loadPage(1);
		}
	}

	// 判断滚动位置
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFistitemIndex(firstVisibleItem);
	}

	/** 底部自动刷新状态 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll state 0 is SCROLL_STATE_IDLE. Once scrolling stops, with no load in flight and
		// more data expected, a last visible position of at least topicList.size() loads the next
		// page.
		if (scrollState == 0 && !loading && hasMore
				&& listView.getLastVisiblePosition() >= topicList.size()) {
			listView.showFootLoading();
			loadPage(page + 1);
		}
	}
}
