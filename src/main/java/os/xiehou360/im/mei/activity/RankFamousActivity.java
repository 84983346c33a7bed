/*
 * Shows a paged list of famous ranking entries, with pull-to-refresh and loading on scroll. The
 * hooks setContView, initData, sendFirstData, initView, handleMsg and clickHandle override the
 * base activity, which also holds loading, pageIndex and selfUid. Each page request goes through
 * sendData with the current pageIndex. handleMsg appends the returned rows, clearing the adapter
 * first when arg2 is 1.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.cn.nortenex.andengine.entity.RankListRequest;
import com.cn.nortenex.andengine.model.RankInfo;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.RankFamousAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;

public class RankFamousActivity extends AlinBaseActivity {
	private PullToRefreshListView mListView;
	private RankFamousAdapter mAdapter;

	/**
	 * Set only when the last page held 10 or more rows; the scroll listener loads the next page
	 * only while it is true.
	 */
	private boolean mNeedGetNext = false;
	@Override
	protected void setContView() {
		setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void initData() {
		mAdapter=new RankFamousAdapter(this,screenWidth);
		mAdapter.setMyUid(selfUid);
	}

	@Override
	protected void sendFirstData() {
		super.sendFirstData();
		if(loading){
			mListView.onRefreshComplete();
		}else{
			loading=true;
			// pageIndex is raised before sending, so the first request uses one more than the
			// inherited starting index.
			pageIndex++;
			sendData();
		}
	}
	private void sendData(){
		RankListRequest request=new RankListRequest(this,this,5309);
		request.requestFamous(selfUid, pageIndex);
	}
	@Override
	protected void initView() {
	    title_left_tv.setText(R.string.back);
   	    title_right_tv.setText(R.string.rank_rule);
   	    title_right_tv.setOnClickListener(this);
		title_tv.setText(R.string.rank_top_famous);

		mListView=(PullToRefreshListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.fresh();
		mListView.addFootView();
		mListView.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A refresh restarts from page 1; the reply then clears the adapter through the
				// arg2 check in handleMsg.
				pageIndex=1;
				sendData();
			}
		});
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when the list is idle and not loading, scrolled past
				// the first rows, and the last visible row is within the final two positions. For
				// example, with 20 rows, last visible 19 qualifies because 19 > 18.
				if(!loading&&scrollState==SCROLL_STATE_IDLE
						&&mListView.getFirstVisiblePosition()>1
						&&mListView.getLastVisiblePosition()>mAdapter.getCount()-2
						&&mNeedGetNext){
					mListView.setFootLoading();
					pageIndex++;
					sendData();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleMsg(Message msg) {
		mListView.onRefreshComplete();
		mListView.setFootViewVisit(View.GONE);
		loading=false;
		switch (msg.what) {
		case 52101:
			List<RankInfo> infos=(List<RankInfo>) msg.obj;
			if(msg.arg2==1){
				mAdapter.clearData();
			}
			// Fewer than 10 rows counts as the last page: 7 rows, for example, hides the footer
			// and stops further paging.
			if(infos.size()>=10){
				mListView.setFootViewVisit(View.VISIBLE);
				mNeedGetNext=true;
			}else{
				mListView.setFootViewVisit(View.GONE);
				mNeedGetNext=false;
			}
			if(!infos.isEmpty()){
				mAdapter.addRankInfos(infos);
			}
			break;
		// This reply only appends rows and leaves the paging state unchanged.
		case 1000:
			List<RankInfo> infos1=(List<RankInfo>) msg.obj;
			if(!infos1.isEmpty()){
				mAdapter.addRankInfos(infos1);
			}
			break;
		case 52102:
			XiehouApplication.getInstance().showToast((String)msg.obj);
			break;
		default:
			break;
		}
	}

	@Override
	protected void clickHandle(View v) {
		if(v.getId()==R.id.title_right_tv){
			Intent intent = new Intent(this, GeneralWebViewActivity.class);
			intent.putExtra("url", "http://mob.rankhelp.example/mobile/helper/rankingList/rankingList3.html");
			intent.putExtra("name", getString(R.string.rank_rule));
			startActivity(intent);
		}
	}

}
