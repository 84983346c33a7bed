/*
 * Shows the bill entries of the user whose Uid and loginCode are stored, in a pull-to-refresh list
 * loaded page by page through a recharge request. getData starts a request, and the result comes
 * back through despatch or handleErrorInfo. Both post a message to a Handler, and the handler
 * updates the list, the paging flags and the footer. Page 1 replaces the list and later pages are
 * appended to it. After each change, buildList marks the first entry of each date so the adapter
 * can draw a date header above it. The handler must exist before the first getData call, so
 * onCreate sets it up first.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RechargeOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.BillInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;

/**
 * 账单
 *
 */
public class MyBillActivity extends BaseActivity implements HttpMsg, OnScrollListener,OnClickListener{

	/**
	 * Created in initHandler. Every result and error reaches the views through it, so it must be
	 * set before getData runs.
	 */
	private Handler handler;
	
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Rows shown by BillAdapter, in the order received. Page 1 replaces the list with a new object
	 * and later pages append to it, so code must read the field each time rather than keep a
	 * reference.
	 */
	private List<BillInfo> list = new ArrayList<BillInfo>();
	
	/**
	 * Scratch index rebuilt by buildList, mapping each date string to the first entry found with
	 * that date.
	 */
	private HashMap<String, BillInfo> map = new HashMap<String, BillInfo>();
	
	private BillAdapter billAdapter;
	
	/**
	 * True only when the last page received had more than 10 entries; both load-more paths check
	 * it.
	 */
	private boolean hasMore;//是否有更多
	
	/**
	 * Page number of the latest response, taken from the message's arg1; the next request asks for
	 * pageNum + 1.
	 */
	private int pageNum;//当前请求页
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		findWidget();
		initWidget();
		initHandler();
		// Loads page 1 with refresh set to true. It runs after initHandler because responses are
		// posted to handler.
		getData(1, true);
	}
	
	
	@Override
	protected void onDestroy() {
		// Drops pending result and error messages so none of them update views after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	private void findWidget()
	{
		findTitleView();
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.listview);
		pullToRefreshListView.addFootView();
		// The footer click is a second way to request the next page, alongside scrolling to rest
		// at the bottom.
		pullToRefreshListView.setFootClick(loadMoreClickListener);
	}
	
	private void initWidget(){
		
		billAdapter = new BillAdapter();
		
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_right_tv.setOnClickListener(this);
		
		
		title_left_tv.setText(R.string.back);
		
		pullToRefreshListView.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-down refresh reloads page 1, which replaces the whole list in
				// handleMessage.
				getData(1, false);
			}
		});
		
		title_tv.setText(R.string.my_bill);
		pullToRefreshListView.setAdapter(billAdapter);
		pullToRefreshListView.setOnScrollListener(this);
	}

	
	private void initHandler(){
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// Every message, success or error, first ends the refresh and footer loading
				// states and calls setUnloading, before its type is looked at.
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setFootUnLoading();
				setUnloading();
				switch (msg.what)
				{
				// 1916 is the request code given to RechargeOperation in getData, which despatch
				// passes back as what.
				case 1916:
					
					// Set before the null check, so it changes even when a response carries no
					// list.
					pageNum = msg.arg1;
					if(pageNum ==1){
						if(msg.obj !=null){
							list = (List<BillInfo>)msg.obj;
							// Example: 11 entries show the footer and set hasMore to true; exactly
							// 10 entries hide the footer and stop further paging.
							pullToRefreshListView.setFootViewVisit(list.size() >10 ? View.VISIBLE :View.GONE);
							buildList();
							billAdapter.notifyDataSetChanged();
							hasMore = list.size() >10 ? true :false;
						}
					}else{
						if(msg.obj !=null){
							List<BillInfo> morInfos =	(List<BillInfo>)msg.obj;
							// Appends to the current list, then buildList recomputes headers over
							// the whole list. A date that continues from the previous page
							// therefore gets no second header.
							list.addAll(morInfos);
							buildList();
							billAdapter.notifyDataSetChanged();
							
							// Decided from this page's size only, not from the total.
							hasMore = morInfos.size() >10 ? true :false;
							pullToRefreshListView.setFootViewVisit(morInfos.size() >10 ? View.VISIBLE :View.GONE);
						}
					}
					
					break;
				// 100000 is the code handleErrorInfo uses; obj holds the error text, which is
				// shown as a toast.
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**请求数据
	 * @param pager
	 * @param refresh
	 */
	private void getData(int pager,boolean refresh)
	{
	
		// Only the initial call from onCreate passes true; pull-down refresh and paging pass
		// false.
		if(refresh == true){
			pullToRefreshListView.fresh();
		}	
		// Set before the request so the scroll and footer checks, which require loading to be
		// false, do not start another page load while this one is pending.
		loading = true;
		// 1916 tags this request, and despatch returns it as httpArg, which becomes msg.what. The
		// user's Uid and loginCode come from stored user info; pager is the page asked for.
		RechargeOperation rechargeOperation = new RechargeOperation(getApplicationContext(), this, 1916);
		rechargeOperation.getMybill(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), 
				SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), 4, pager);
	}
	
	
	private void buildList()
	{
		// Cleared each time because the whole list is rescanned after any replace or append.
		map.clear();
		
		for (int i = 0; i < list.size(); i++)
		{
			BillInfo billInfo = list.get(i);
			String date =Commtool.formatDate_1(billInfo.getTime());

			// Only the first entry in list order with a given date gets that date as its tag;
			// later ones get null. Example: dates A, A, B, A give the tags A, null, B, null.
			if (map.get(date) == null)
			{
				list.get(i).setTag(date);
				map.put(date, billInfo);
			} else
			{
				list.get(i).setTag(null);
			}
		}
	}
	
	/**
	 * 底部加载更多
	 */
	OnClickListener loadMoreClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Loads the next page only when no request is pending, more pages are expected, the
			// list is not empty and the list view's last visible position has reached list.size().
			if (loading == false && hasMore == true && list.size() > 0 && pullToRefreshListView.getLastVisiblePosition() >= list.size())
			{
				pullToRefreshListView.setFootLoading();
				getData(pageNum+1, false);
			}
		}
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Same conditions as the footer click, checked when scrolling comes to rest.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && loading == false && hasMore == true && list.size() > 0 && pullToRefreshListView.getLastVisiblePosition() >= list.size())
		{
			pullToRefreshListView.setFootLoading();
			getData(pageNum+1, false);

		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible row to the list view on every scroll.
		pullToRefreshListView.setFistitemIndex(firstVisibleItem);
	}
	
	@Override
	public void despatch(Object result, Object extra1, Object extra2,
			int httpArg, int arg1, int arg2) {
		// Forwards the result to handler instead of touching views here. arg1 carries the page
		// number and httpArg the request code; extra1, extra2 and arg2 are not passed on.
		Message message = new Message();
		message.what = httpArg;
		message.arg1 = arg1;
		message.obj = result;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errorInfo, int code, int type) {
		Message message =new Message();
		// Uses 100000 so that handleMessage shows errorInfo as a toast; code and type are not
		// passed on.
		message.what = 100000;
		message.obj = errorInfo;
		handler.sendMessage(message);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back title closes the activity; other clicks do nothing.
		case R.id.title_left_tv:
			finish();
			break;
		}
	}

	/**
	 * Reads the outer list field directly, so calling notifyDataSetChanged after a replace or an
	 * append is enough to show the new rows.
	 */
	class BillAdapter extends BaseAdapter {
		
		ImageLoader imageLoader= ImageLoader.getInstance(getApplicationContext());
		LayoutInflater mLayoutInflater =LayoutInflater.from(getApplicationContext());
		Resources resources = getResources();
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the child views once per row view; recycled views reuse the
			// ViewHolder stored in their tag.
			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.list_item_bill, null);
				holder = new ViewHolder();
				holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
				holder.tag_tv = (TextView) convertView.findViewById(R.id.tag_tv);
				holder.bill_title_tv = (TextView) convertView.findViewById(R.id.bill_title_tv);
				holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				holder.bill_dec_tv = (TextView) convertView.findViewById(R.id.bill_dec_tv);
				holder.line_view1 = convertView.findViewById(R.id.line_view1);
				holder.line_view2 = convertView.findViewById(R.id.line_view2);
				holder.tag_ll =(LinearLayout)convertView.findViewById(R.id.tag_ll);
				
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
		
			BillInfo billInfo = list.get(position);
		
			// A non-empty tag, set by buildList, marks the first entry of its date and shows the
			// date header above it.
			if (Commtool.stringValid(billInfo.getTag()))
			{
				holder.tag_ll.setVisibility(View.VISIBLE);
				holder.tag_tv.setText(billInfo.getTag());
			}else{
				holder.tag_ll.setVisibility(View.GONE);
			}
			holder.time_tv.setText(Commtool.formatDate_min(billInfo.getTime()));
			// A null description shows as an empty string.
			holder.bill_dec_tv.setText(billInfo.getDec()==null ? "":billInfo.getDec());
			// Maps the entry's type code to a title and an icon. Some codes share an icon, and any
			// code not listed falls to the default title and icon.
			switch (billInfo.getType()) {
			case 9:
				holder.bill_title_tv.setText("道具");
				holder.head_img.setImageResource(R.drawable.ic_bill2);
				break;
			case 10:
				holder.bill_title_tv.setText("礼物");
				holder.head_img.setImageResource(R.drawable.ic_bill1);
				break;
			case 11:
				holder.bill_title_tv.setText("道具");
				holder.head_img.setImageResource(R.drawable.ic_bill2);
				break;
			case 12:
				holder.bill_title_tv.setText("积分");
				holder.head_img.setImageResource(R.drawable.ic_bill3);
				break;
			case 13:
				holder.bill_title_tv.setText("积分兑换");
				holder.head_img.setImageResource(R.drawable.ic_bill4);
				break;
			case 14:
				holder.bill_title_tv.setText("钻石兑换");
				holder.head_img.setImageResource(R.drawable.ic_bill4);
				break;
			case 16:
				holder.bill_title_tv.setText("广播");
				holder.head_img.setImageResource(R.drawable.ic_bill5);
				break;
			case 20:
				holder.bill_title_tv.setText("充值");
				holder.head_img.setImageResource(R.drawable.ic_bill6);
				break;
			case 31:
				holder.bill_title_tv.setText("一见钟情");
				holder.head_img.setImageResource(R.drawable.ic_bill7);
				break;
			case 32:
				holder.bill_title_tv.setText("大神降临");
				holder.head_img.setImageResource(R.drawable.ic_bill8);
				break;
			case 33:
				holder.bill_title_tv.setText("猜拳");
				holder.head_img.setImageResource(R.drawable.ic_bill9);
				break;
			case 34:
				holder.bill_title_tv.setText("师徒");
				holder.head_img.setImageResource(R.drawable.ic_bill10);
				break;
			case 35:
				holder.bill_title_tv.setText("婚姻");
				holder.head_img.setImageResource(R.drawable.ic_bill11);
				break;
			case 51:
				holder.bill_title_tv.setText("赏金任务");
				holder.head_img.setImageResource(R.drawable.ic_bill12);
				break;
			case 52:
				holder.bill_title_tv.setText("邀请奖励");
				holder.head_img.setImageResource(R.drawable.ic_bill13);
				break;
			case 53:
				holder.bill_title_tv.setText("登录奖励");
				holder.head_img.setImageResource(R.drawable.ic_bill14);
				break;
			case 54:
				holder.bill_title_tv.setText("头衔奖励");
				holder.head_img.setImageResource(R.drawable.ic_bill15);
				break;
			case 55:
				holder.bill_title_tv.setText("活动奖励");
				holder.head_img.setImageResource(R.drawable.ic_bill16);
				break;
			case 56:
				holder.bill_title_tv.setText("充值奖励");
				holder.head_img.setImageResource(R.drawable.ic_bill6);
				break;
			case 57:
				holder.bill_title_tv.setText("系统奖励");
				holder.head_img.setImageResource(R.drawable.ic_bill18);
				break;
			case 17:
				holder.bill_title_tv.setText("聊吧消费");
				holder.head_img.setImageResource(R.drawable.ic_bill19);
				break;
			case 18:
				holder.bill_title_tv.setText("群组消费");
				holder.head_img.setImageResource(R.drawable.ic_bill20);
				break;
			case 19:
				holder.bill_title_tv.setText("直播");
				holder.head_img.setImageResource(R.drawable.ic_bill1);
				break;
			default:
				holder.bill_title_tv.setText("其他");
				holder.head_img.setImageResource(R.drawable.ic_bill17);
				break;
			}

			// The last row, and any row whose next row starts a new date, gets the deep color on
			// both dividers; other rows get the lighter pair. Checking the last position first
			// keeps position + 1 within the list.
			if(position == list.size()-1){
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			}else if(Commtool.stringValid(list.get(position+1).getTag())){
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			}else{
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.bg_listview_color));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's child views so getView skips repeated findViewById lookups.
	 */
	static final class ViewHolder {
		LinearLayout tag_ll;
		TextView tag_tv;
		ImageView head_img;
		TextView bill_title_tv;
		TextView time_tv;
		TextView bill_dec_tv;
		View line_view1;
		View line_view2;
	}
}
