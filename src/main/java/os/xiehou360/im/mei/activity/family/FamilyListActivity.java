package os.xiehou360.im.mei.activity.family;

import android.os.Message;
import android.view.View;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import com.cn.nortenex.andengine.entity.PagedHttpRequest;

public class FamilyListActivity extends AlinBaseActivity{

	PullToRefreshListView listView;
	FamilyListAdapter adapter;
	private int searchType = 0;
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void onViewClick(View v) {

	}

	@Override
	protected void handleMessage(Message message) {
		listView.onRefreshComplete();
		listView.setFootViewVisit(View.GONE);
		switch (message.what) {
		case 52101:
			if(1==message.arg2)
			{
				adapter.clearData();
			}
			Object result = message.obj;
			if(null!=result&&result instanceof List){
				List list = (List)result;
				adapter.addData(list);
				if(list.size()>15){
					listView.setFootViewVisit(View.VISIBLE);
				}
			}
			break;
		case 52102:
			pageIndex--;
			showMessage((String) message.obj);
			break;
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		loadNextPage();
	}
	
	final void reloadFirstPage() {
		if (!isRequesting) {
			pageIndex = 0;
		}
		loadNextPage();
	}

	final void loadNextPage() {
		if(isRequesting){
			showLoadState(1);
		}else{
			pageIndex++;
			PagedHttpRequest httpRequest = new PagedHttpRequest(this, this, 2);
			httpRequest.requestFamilyList(searchKeyword,searchType,pageIndex);
		}
	}

	@Override
	protected void initData() {
		adapter = new FamilyListAdapter(this);
		searchType = getIntent().getIntExtra("searchtype", 0);
	}

	@Override
	protected void initViews() {
		titleTv.setText(R.string.search_result);
		titleLeftTv.setText(R.string.back);
		titleRightTv.setVisibility(View.GONE);
		
		if(searchType==1){
			titleTv.setText(R.string.family_newest);
			adapter.setNewestFlag(false);
		}else if(searchType==2){
			titleTv.setText(R.string.family_renown_sort);
			adapter.setRenownFlag(false);
		}else{
			titleTv.setText(R.string.search_result);
		}
		
		listView = (PullToRefreshListView)findViewById(R.id.listview);
		listView.initHeaderView();
		listView.initFooterView();
		listView.setonRefreshListener(new RefreshListener(this));
		listView.setOnScrollListener(new ListScrollListener(this));
		listView.setOnItemClickListener(new ListItemClickListener(this));
		listView.setAdapter(adapter);
		if(adapter.getCount()-1>15){
			listView.setFootViewVisit(View.VISIBLE);
		}
	}
}
