/*
 * Shows the user's order list in a pull-to-refresh list that is fetched page by page and grouped
 * under time headers. sendData bumps pageIndex and sends the request. The result comes back
 * through despathMsg, which posts it to mHandler, and handleMsg passes it to manageData.
 * manageData interleaves header strings with IntegralGood items in mData and keeps the headers
 * alone in mGroup, and MyAdapter renders both kinds of entry. The inherited loading flag and
 * pageIndex are shared by every refresh path; setting pageIndex to 0 before sendData makes the
 * next reply replace the list instead of appending to it.
 */
package os.xiehou360.im.mei.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.IntegralMarketRequest;
import com.cn.nortenex.andengine.model.IntegralGood;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.adapter.GroupListAdapter;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class OrderFormActivity extends AlinBaseActivity {

	private PullToRefreshListView mListView;
	private EmptyView mEmptyView;
	private MyAdapter mAdapter;
	/**
	 * mData is the display sequence, with String headers mixed among IntegralGood items; mGroup
	 * holds only the header strings, and its last entry decides whether the next item starts a new
	 * group.
	 */
	private List<Object> mData,mGroup;

	@Override
	protected void setContView() {
		setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void initData() {
		urlType = 1807;
		// The first sendData raises this to 1, and handleMsg treats page 1 as a fresh load that
		// clears the old rows.
		pageIndex = 0;
		mData = new ArrayList<Object>();
		mGroup = new ArrayList<Object>();
		mAdapter = new MyAdapter(this, mData, R.layout.listitem_orderform,R.layout.include_addcontact_bymail, mGroup);
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_tv.setText("我的订单");
		title_right_tv.setText(R.string.address);
		title_right_tv.setTextColor(getResources().getColorStateList(R.color.title_text_color));
		title_right_tv.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mEmptyView = (EmptyView) findViewById(R.id.empty_view);
		mEmptyView.init();
		mEmptyView.setContent(15,null);
		mEmptyView.setEmpty_img(12);
		// While a request is in flight this only stops the spinner; otherwise it restarts from
		// page 1.
		mEmptyView.setRefresh(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(loading) {
					mEmptyView.completeRefresh();
				}else {
					pageIndex = 0;
					sendData();
				}
			}
		});
		mEmptyView.setVisibility(View.GONE);
		
		mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// 刷新数据
			@Override
			public void onRefresh() {
				if(loading) {
					mListView.onRefreshComplete();
				}else {
					pageIndex = 0;
					sendData();
				}
			}
		});
		// 滑动获取更多数据
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int lastIndex = mListView.getLastVisiblePosition();
					// This loads more once the view has scrolled to within one position of the end
					// and the list holds more than 7 entries, headers included; with 10 entries it
					// fires when lastIndex is 9 or above.
					if (lastIndex > mData.size() - 2&& mData.size() > 7) {
						sendData();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});
		mListView.addFootView();
		mListView.setFootLoading();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void sendFirstData() {
		// Only the first load calls fresh() to show the refresh indicator; later loads go through
		// sendData(false).
		sendData(true);
	}
	
	private void sendData(){
		sendData(false);
	}
	// 请求数据
	private void sendData(boolean needProgressTitle) {
		// A duplicate call while loading returns before touching pageIndex, so a page is never
		// skipped.
		if (loading) {
			showLog(1);
			return;
		}
		if (needProgressTitle) {// 刷新正在加载
			mListView.fresh();
		}
		loading = true;
		// The page number rises before the request goes out, so a failed reply must lower it
		// again.
		pageIndex++;
		IntegralMarketRequest request = new IntegralMarketRequest(this, this,
				urlType);
		request.requestGetOrderList(selfUid, pageIndex);

	}

	// 请求发起到返回的结果处理
	@Override
	protected void handleMsg(Message msg) {
		// Every reply ends both refresh indicators and hides the footer; the 52101 branch shows
		// the footer again only when more items may follow.
		hideLoading();
		mEmptyView.completeRefresh();
		mListView.onRefreshComplete();
		mListView.setFootViewVisit(View.GONE);

		Bundle bundle = msg.getData();
		switch (msg.what) {
		
		case 52101:// 获取订单列表数据
			@SuppressWarnings("unchecked")
			List<IntegralGood> rtData = (List<IntegralGood>) msg.obj;				
			// pageIndex below 2 means this reply is page 1, so the old rows are replaced rather
			// than extended.
			manageData(rtData,pageIndex < 2);
			// A page with 8 or more goods keeps the footer; a shorter page is taken as the last
			// one.
			if (rtData != null && rtData.size() > 7) {
				mListView.setFootViewVisit(View.VISIBLE);
			}
			break;
		case 52102:
			// This undoes the increment from sendData so the next attempt asks for the same page.
			pageIndex--;
			if (bundle == null) {
				showToast("请求失败，请稍后再试...");
			} else {
				showToast(bundle.getString("error_msg"));
			}
			break;
		}
	}

	@Override
	protected void clickHandle(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			Intent it = new Intent(this,UserAddressActivity.class);
			startActivity(it);
			break;
		}
	}
	/**
	 * The first good is compared with the last header already in mGroup, so a group that continues
	 * across pages gets no second header. Example: page 1 has times A, A, B, giving mData [A, g1,
	 * g2, B, g3] and mGroup [A, B]; page 2 has times B, C and appends g4, then C and g5.
	 */
	@SuppressWarnings("unchecked")
	private void manageData(List<IntegralGood> data,boolean needClearData) {
		if(data!=null&&data.size()>0){
			if(needClearData){
				mData.clear();
				mGroup.clear();
			}
			String dataTime = data.get(0).getTime();
			// The first good is handled apart from the rest because mGroup may be empty here, for
			// example after a clear.
			if(mGroup.size()>0){
				if(!dataTime.equals(mGroup.get(mGroup.size()-1))){
					mGroup.add(dataTime);
					mData.add(dataTime);
				}
			}else{
				mGroup.add(dataTime);
				mData.add(dataTime);
			}
			mData.add(data.get(0));
			for(int i = 1;i<data.size();i++){
				dataTime = data.get(i).getTime();
				if(!dataTime.equals(mGroup.get(mGroup.size()-1))){
					mGroup.add(dataTime);
					mData.add(dataTime);
				}
				mData.add(data.get(i));
			}				
		}
		// This runs even when the reply was null or empty, so an empty first page shows the empty
		// view.
		if(mData!=null&&mData.size()>0){
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}else{
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}	

	/**
	 * insertDataItem and insertDataGroup write into the holder, title and split fields that the
	 * latest viewItem or viewGroup call stored, so each bind relies on that matching view call.
	 */
	class MyAdapter extends GroupListAdapter {
		
		private com.branevia.imageview.loader.ImageLoader mLoader;
		public MyAdapter(Context context, List<Object> data, int layoutItemId,
				int layoutGroupId, List<Object> group) {
			super(context, data, layoutItemId, layoutGroupId, group);
			mLoader = com.branevia.imageview.loader.ImageLoader.getInstance(context);
		}

		TextView title;// 标题
		View split;
		Holder holder;
		
		class Holder{
			ImageView image;// 图片
			TextView name,price,state,btn; //名称，价格，状态，晒单按钮
			View allView;//子view，用于绑定点击事件
		}		
		
		@Override
		public Object viewItem(View convertView) {
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_orderform_iv);
			holder.name = (TextView) convertView.findViewById(R.id.item_orderform_name);
			holder.price = (TextView) convertView.findViewById(R.id.item_orderform_price);
			holder.state = (TextView) convertView.findViewById(R.id.item_orderform_state);
			holder.btn = (TextView) convertView.findViewById(R.id.item_orderform_show);
			holder.allView = convertView;
			return holder;
		}

		@Override
		public void insertDataItem(Object data) {
			final IntegralGood good =  (IntegralGood) data;
			mLoader.download(good.getImgUrl(), holder.image, R.drawable.img_default);
			holder.name.setText(good.getName());
			holder.price.setText("价格：" + good.getPrice()+"积分");
			Resources res = OrderFormActivity.this.getResources();
			// The button is re-enabled on every bind because status 2 can disable it on a row that
			// is later reused.
			holder.btn.setEnabled(true);
			// Status 1 shows red text with no button. Status 2 shows green text and a button that
			// opens PropEvaluationActivity, or a disabled "已晒单" label once getEvaluationAlready()
			// is above 0. Any other status uses the search_text colour and hides the button.
			switch(good.getStatus()){
			case 1:
				holder.state.setTextColor(res.getColor(R.color.red_text_color));
				holder.btn.setVisibility(View.GONE);
				break;
			case 2:
				holder.state.setTextColor(res.getColor(R.color.green_text_color));
				holder.btn.setVisibility(View.VISIBLE);
				if(good.getEvaluationAlready()>0){
					holder.btn.setEnabled(false);
					holder.btn.setText("已晒单");
					holder.btn.setBackgroundDrawable(new BitmapDrawable());
				}else{
					holder.btn.setEnabled(true);
					holder.btn.setText("晒单");
					holder.btn.setBackgroundResource(R.drawable.btn_blue);
				}
				holder.btn.setOnClickListener(new View.OnClickListener(){
					// 跳到评价页面
					@Override
					public void onClick(View v) {
						Intent it = new Intent(OrderFormActivity.this,PropEvaluationActivity.class);
						it.putExtra("info", good);
						startActivity(it);						
					}				
				});				
				break;
			default:
				holder.state.setTextColor(res.getColor(R.color.search_text));
				holder.btn.setVisibility(View.GONE);
				break;
			}
			holder.state.setText(good.getStatusString());
			// A tap on the row opens PropModouDetailActivity when getIsModou() is above 0, and
			// otherwise opens IntegralPropDetailActivity with other2_msg set; both receive the
			// good as "info".
			holder.allView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent it ;
					if(good.getIsModou()>0){
						it = new Intent(OrderFormActivity.this,PropModouDetailActivity.class);						
					}else{
						it = new Intent(OrderFormActivity.this,IntegralPropDetailActivity.class);
						it.putExtra("other2_msg", true);
					}
					it.putExtra("info", good);
					startActivity(it);
				}
				
			});
		}

		@Override
		public Object viewGroup(View convertView) {
			split = convertView.findViewById(R.id.split);
			title = (TextView) convertView.findViewById(R.id.add_contacts_subtitle);
			return title;
		}

		@Override
		public void insertDataGroup(Object data, int position) {
			// The first header hides its split line so no divider sits at the top of the list.
			if(position==0){
				split.setVisibility(View.GONE);
			}else{
				split.setVisibility(View.VISIBLE);
			}
			title.setText((String) data);
		}
	}
	@Override
	protected void onRestart() {
		// Coming back to this screen reloads page 1 without the progress indicator, so changes
		// made on the screens it opened show up.
		super.onRestart();
		pageIndex = 0;
		sendData();
	}
	@Override
	protected void despathMsg(Object data, Object data2, Object data3,
			int what, int resultCode, int flag) {
		// Each result is posted as message 52101 with the data as obj, so handleMsg runs on
		// mHandler's thread.
		Message msg = new Message();
		msg.what = 52101;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}
}
