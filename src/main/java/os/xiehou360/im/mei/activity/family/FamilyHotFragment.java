/*
 * A fragment listing families in two parts. A header list holds one highlighted family, and the
 * main pull-to-refresh list holds the other families. loadData advances pageIndex and requests
 * that page. handleMessage receives the answer: code 52101 with arg1 4020 fills the lists, and
 * 52102 undoes the page step and reports the error. The two family broadcasts reset paging to zero
 * and reload from the first page.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.topic.TopicBaseFragment;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;
import com.cn.nortenex.andengine.model.FamilyInfo;
import com.cn.nortenex.andengine.entity.PagedHttpRequest;

public class FamilyHotFragment extends TopicBaseFragment implements BroadcastListener{
	PullToRefreshListViewHead listView;
	List freshTopics;
	FamilyListAdapter freshAdapter;
	private View headView;
	private MyListview innerListView;
	FamilyListAdapter hotAdapter;
	private List hotTopics;
	private LinearLayout familyHeadLayout;
	private BaseReceiver receiver;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_topic_hot_fragment;
	}

	@Override
	protected void handleMessage(Message msg) {
		hideLoading();
		listView.onRefreshComplete();
		listView.setFootViewVisit(View.GONE);
		switch (msg.what) {
		case 52101:
			int page = msg.arg2;
			// Only answers tagged 4020 update the lists; other success tags are ignored.
			if (msg.arg1 == 4020) {
				Bundle bundle = msg.getData();
				FamilyInfo is = (FamilyInfo) msg.obj;
				List others = (List) bundle
						.getSerializable("other_msg");
				// 获取第一页家族相关信息
				if (page == 1) {
					// The header item is added and shown only when it has a non-empty name;
					// otherwise the header section is hidden.
					if(is.getName()!=null && !"".equals(is.getName())){
						hotAdapter.addItem(is);
						this.familyHeadLayout.setVisibility(View.VISIBLE);
					}else{
						this.familyHeadLayout.setVisibility(View.GONE);
					}
				}
				// The "other_msg" list from the bundle goes to the main adapter on every page, not
				// just the first.
				freshAdapter.setList(others);
			}
			break;
		case 52102:
			// Undoes the increment from loadData so the failed page is requested again. If a first
			// load fails, the counter goes from 1 back to 0 and the header is hidden.
			pageIndex--;
			if (pageIndex == 0) {
				headView.setVisibility(View.GONE);
			}
			handleFailure(msg);
			break;
		}
	}
	
	@Override
	public void showError(String error) {
		if (error !=null) {
			XiehouApplication.getInstance().showToast(error);
		}
	}
	
	@Override
	protected void initData() {
		hotTopics = new ArrayList();
		hotAdapter = new FamilyListAdapter(getActivity());
		freshTopics = new ArrayList();
		freshAdapter = new FamilyListAdapter(getActivity());
		hotAdapter.setList(hotTopics);
		freshAdapter.setList(freshTopics);
	}

	@Override
	protected void initViews() {
		receiver = new BaseReceiver(getActivity(), this);
		// Listens for the family refresh and quit actions that onReceive handles; onDestroy
		// unregisters it.
		receiver.register(new String[]{"com.xiehou.action.family.info_fresh","com.xiehou.action.family.quit"});
		listView = (PullToRefreshListViewHead) rootView
				.findViewById(R.id.listview);
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_family_hot, null);
		familyHeadLayout = (LinearLayout) headView.findViewById(R.id.ll_family_head);
		this.familyHeadLayout.setVisibility(View.GONE);
		
		innerListView = (MyListview) headView
				.findViewById(R.id.mylistview);
		innerListView.setAdapter(hotAdapter);
		innerListView.setOnItemClickListener(new HotFamilyItemClickListener(this));
		listView.setHeadView(headView);
		listView.setonRefreshListener(new FamilyHotRefreshListener(this));
		listView.setOnScrollListener(new FamilyHotScrollListener(this));
		listView.setOnItemClickListener(new FreshFamilyItemClickListener(this));
		listView.setAdapter(freshAdapter);
		listView.initFootView();
		listView.setRefreshing();
	}

	@Override
	protected void loadData() {
		super.loadData();
		// The counter is incremented before the request, so starting from 0 the first call asks
		// for page 1.
		pageIndex++;
		new PagedHttpRequest(getActivity(), this, 0).requestPage(uid, pageIndex);
	}

	@Override
	protected void loadMore() {
		listView.showFootLoading();
		loadData();
	}

	@Override
	public void onReceive(Intent intent) {
		if(intent.getAction().equals("com.xiehou.action.family.info_fresh") || intent.getAction().equals("com.xiehou.action.family.quit")){
			// A zero counter together with cleared adapters makes the next load start over at page
			// 1.
			pageIndex = 0;
			hotAdapter.clear();
			freshAdapter.clear();
			loadData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only while the fragment is still attached to an activity.
		if(getActivity() != null && receiver != null){
			getActivity().unregisterReceiver(receiver);
		}
	}
}
