/*
 * Family discovery tab: a header with a search entry, new and hot links and a recommended list,
 * followed by a paged list of other families. initData builds the two adapters over familyList and
 * otherList, and initView wires the header and both lists. loadData sends a FamilyRecommendRequest
 * for pageIndex. Replies reach handleMessage as 52101 for success or 52102 for an error. A 4021
 * reply shows the header sections and replaces both lists; a 4001 reply opens the family found or
 * reports none. The search entry only slides the content up by 48dp, while the new and hot links
 * open FamilyListActivity.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.FamilyInfo;
import com.cn.nortenex.andengine.entity.FamilyRecommendRequest;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.topic.TopicBaseFragment;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

public class FamilySearchFragement extends TopicBaseFragment implements
		View.OnClickListener  {

	PullToRefreshListViewHead listView;
	/**
	 * familyList is the recommended families, the same list object as the reply. otherList is a
	 * copy of the other families, used for click lookups and paging checks.
	 */
	private List familyList, otherList;
	FamilyListAdapter familyAdapter, otherAdapter;

	private View headerView;
	private LinearLayout joinLayout;
	private MyListview recommendListView;

	private TextView newFamilyView,hotFamilyView ;
	private LinearLayout recommendLayout;



	LinearLayout contentLayout;
	FrameLayout.LayoutParams layoutParams;
	/**
	 * 48dp in pixels, set in initData.
	 */
	int slideDistance;

	private boolean menuShown = false;
	int contentHeight = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_topic_hot_fragment;
	}

	@Override
	protected void handleMessage(Message msg) {
		// Each message first hides the loading view, the pull indicator and the foot view, so a
		// finished load never leaves them showing.
		hideLoading();
		listView.onRefreshComplete();
		listView.setFootViewVisit(View.GONE);
		switch (msg.what) {
		case 52101:
			List<FamilyInfo> familyList1;
			List<FamilyInfo> otherFirleList;
			int code = msg.arg1;
			switch (code) {
			case 4021:
				Bundle bundle = msg.getData();
				 familyList1 = (List<FamilyInfo>) msg.obj;
				 otherFirleList = (List<FamilyInfo>) bundle
						.getSerializable("other_msg");
				recommendLayout.setVisibility(View.VISIBLE);
				joinLayout.setVisibility(View.VISIBLE);
				familyList = familyList1;
				// otherList takes a copy while otherAdapter gets the reply list, so clearing
				// otherList on refresh does not empty the adapter. Each 4021 reply replaces both
				// lists rather than appending, so after a later page only that page is held.
				otherList = new ArrayList(otherFirleList);
				familyAdapter.setList(familyList1);
				otherAdapter.setList(otherFirleList);
				break;
			}

			// A 4001 reply with a null FamilyInfo shows a not-found toast instead of opening a
			// screen.
			if (code == 4001) {
				FamilyInfo familyInfo = (FamilyInfo) msg.obj;
				if (familyInfo != null) {
					Intent intent = new Intent(getActivity(),
							FamilyInfoActivity.class);
					intent.putExtra("familyInfo", familyInfo);
					startActivity(intent);
				} else {
					showToast("没有找到相关家族");
				}
			}

			break;
		case 52102:
			// Never goes below 0, e.g. a failed load of page 2 leaves pageIndex at 1, and a failed
			// page 0 stays at 0.
			if (pageIndex > 0) {
				pageIndex--;
			}
			handleError(msg);
			break;
		}
	}

	@Override
	protected void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		slideDistance = StringUtils.dip2px(getActivity(), 48.0F);
		// The lists exist before the adapters receive them, so both adapters start empty until the
		// first 4021 reply.
		familyList = new ArrayList();
		familyAdapter = new FamilyListAdapter(getActivity());
		otherList = new ArrayList();
		otherAdapter = new FamilyListAdapter(getActivity());
		otherAdapter.setShowTag(false);
		familyAdapter.setList(familyList);
		familyAdapter.setShowRank(false);
		otherAdapter.setList(otherList);


	}

	@Override
	protected void initView() {
		contentLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_topic);
		listView = (PullToRefreshListViewHead) contentView.findViewById(R.id.listview);
		headerView = LayoutInflater
				.from(getActivity())
				.inflate(R.layout.include_pulltofresh_family_search_head, null);

		recommendLayout = (LinearLayout) headerView.findViewById(R.id.topic_recommend);
		joinLayout = (LinearLayout) headerView.findViewById(R.id.topic_ll_join);
		// Both header sections stay hidden until a 4021 reply fills them.
		recommendLayout.setVisibility(View.GONE);
		joinLayout.setVisibility(View.GONE);
		recommendListView = (MyListview) headerView
				.findViewById(R.id.mylistview);
		newFamilyView = (TextView)headerView.findViewById(R.id.tv_family_new);
		newFamilyView.setOnClickListener(this);
		hotFamilyView = (TextView)headerView.findViewById(R.id.tv_family_hight);
		hotFamilyView.setOnClickListener(this);
		recommendListView.setAdapter(familyAdapter);

		// 家族搜索控件
		TextView searchET = (TextView) headerView.findViewById(R.id.et_family_search);

		searchET.setOnClickListener(this);

		recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// Items are read from familyList, which is the list handed to familyAdapter in
				// initData and again on each 4021 reply.
				FamilyInfo familyInfo = (FamilyInfo) familyList
						.get(position);
				Intent intent = new Intent(getActivity(),
						FamilyInfoActivity.class);
				intent.putExtra("familyInfo", familyInfo);
				startActivity(intent);
			}
		});
		listView.setHeadView(headerView);
		listView.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh empties the other-families list and starts again from the first page.
				otherList.clear();
				pageIndex = 0;
				loadData();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the list is idle, holds more than 10 other families, and
				// the last visible position has reached otherList.size().
				if (scrollState == SCROLL_STATE_IDLE && otherList.size() > 10) {
					int lastVisableItemPosition = listView
							.getLastVisiblePosition();
					if (lastVisableItemPosition >= otherList.size()) {
						// 显示加载中的footView
						listView.showFootLoading();
						// The page counter advances before the request; a failed load steps it
						// back, so the next scroll asks for the same page again.
						pageIndex = pageIndex + 1;
						loadData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// The position from the pull list includes the header rows, which are skipped here.
				int index = position - ((ListView) parent).getHeaderViewsCount();
				if (index < 0 || index >= otherList.size()) {
					return;
				}
				FamilyInfo familyInfo = (FamilyInfo) otherList
						.get(index);
				Intent intent = new Intent(getActivity(),
						FamilyInfoActivity.class);
				intent.putExtra("familyInfo", familyInfo);
				startActivity(intent);
			}
		});

		listView.setAdapter(otherAdapter);
		listView.addFootView();
		// The foot shows loading from the start; the first reply of either kind hides it.
		listView.showFootLoading();
	}

	@Override
	protected void loadData(){
		super.loadData();
		FamilyRecommendRequest networkTask = new FamilyRecommendRequest(
				getActivity(), this, 1);
		// Requests the current pageIndex; pull refresh sets it to 0 first, and scroll paging adds
		// 1 first.
		networkTask.load(pageIndex);
	}
	@Override
	protected void refresh(){

		// Shows the pull indicator and reloads the current page without resetting pageIndex.
		listView.showRefreshing();
		loadData();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity, whatever its result, slides the content back down.
		closeSlide();

	}
	private void toggleSlide() {

		// Slides the content up by slideDistance or back, with fillAfter holding it in place. The
		// upward slide ends without opening any screen.
		if (contentLayout != null) {
			layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
			if (menuShown) {
				TranslateAnimation animation = new TranslateAnimation(0, 0,
						-slideDistance, 0);
				animation.setDuration(300);
				animation.setFillAfter(true);
				animation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				contentLayout.startAnimation(animation);
				menuShown = false;

			} else {
				menuShown = true;

				contentHeight = contentLayout.getHeight();
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						-slideDistance);
				animation.setDuration(300);
				animation.setFillAfter(true);
				animation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
				contentLayout.startAnimation(animation);
			}
		}
	}

	private void closeSlide() {
		if (menuShown)
			toggleSlide();
	}

	@Override
	public void onClick(View v) {
		// The intent is built on every click but started only for the new and hot entries, with
		// searchtype 1 and 2.
		Intent intent = new Intent(getActivity(),
				FamilyListActivity.class);
		switch (v.getId()) {

		case R.id.et_family_search:

			toggleSlide();

			break;
		case R.id.tv_family_new:

			intent.putExtra("searchtype",1);
			startActivity(intent);
			break ;
		case R.id.tv_family_hight:
			intent.putExtra("searchtype",2);
			startActivity(intent);

			break;

		}

	}
}
