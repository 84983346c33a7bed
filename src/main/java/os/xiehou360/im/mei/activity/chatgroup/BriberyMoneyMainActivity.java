/*
 * Shows one red packet's summary and the paged list of who received it. onCreate reads the packet
 * from the intent and builds a ListView with a header for the sender and totals and a footer with
 * a bill link, then requests page 1. Network results arrive through despatch and handleErrorInfo
 * as Messages on a Handler. Page 1 replaces the header's packet and the list, and later pages
 * append to it. Scrolling to the last row while more data is expected requests the next page;
 * pageNum and hasMore are shared between the handler and the scroll listener.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.BriberyMoneyInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.recharge.MyBillActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 红包列表页面
 */
public class BriberyMoneyMainActivity extends BaseActivity implements HttpMsg, AbsListView.OnScrollListener,View.OnClickListener{

	/**
	 * Bundle keys under which despatch stores the two callback objects; the handler reads
	 * CALLBACK_DATA1 to refresh the header packet.
	 */
	public String CALLBACK_DATA1 = "call_back_data1";
	public String CALLBACK_DATA2 = "call_back_data2";

	//UI
	private View headView,footView;
	private Handler handler;
	private TextView diamond_tv, count_tv, record_tv;
	private BriberyMoneyInfo briberyMoneyInfo;
	private TextView name_tv, content_tv;
	private ImageView head_img;
	private ImageLoader imageLoader;
	private LinearLayout diamond_ll;
	private LinearLayout parent_ll;

	private List<BriberyMoneyInfo> briberyMoneyInfos = new ArrayList<BriberyMoneyInfo>();

	private BriberyMoneyAdater briberyMoneyAdater;
	private ListView listview;

	//Page
	private boolean hasMore;
	/**
	 * pageNum is the last page received. lastItem is the last visible list position, counting the
	 * header as position 0.
	 */
	private int pageNum, lastItem;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chatgroup_briberymoney_main);
		// getExtras() returns null when the intent has no extras, which would throw here. The
		// intent must carry the "briberyMoneyInfo" extra for the header to be filled.
		briberyMoneyInfo = (BriberyMoneyInfo)this.getIntent().getExtras().get("briberyMoneyInfo");
		imageLoader = ImageLoader.getInstance(this);
		// Views must exist before setBasicContent fills them, and the handler must exist before
		// getData so that despatch can post the reply.
		initWidget();
		setBasicContent();
		initHandler();
		getData(1);
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		findTitleView();
		listview = (ListView) findViewById(R.id.listview);
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.bribery_money);
		title_right_tv.setVisibility(View.GONE);

		headView = LayoutInflater.from(this).inflate(R.layout.include_briberymoney_head,null,false);
		footView = LayoutInflater.from(this).inflate(R.layout.include_briberymoney_foot,null,false);

		// Header and footer are added before setAdapter, which older ListView versions require.
		// Passing false keeps them unselectable.
		listview.addFooterView(footView,null,false);
		listview.addHeaderView(headView,null,false);
		parent_ll = (LinearLayout) footView.findViewById(R.id.parent_ll);
		// The footer stays hidden until setContent finds a positive diamond amount.
		parent_ll.setVisibility(View.GONE);

		head_img = (ImageView) headView.findViewById(R.id.head_img);
		name_tv = (TextView) headView.findViewById(R.id.name_tv);
		content_tv = (TextView) headView.findViewById(R.id.content_tv);
		diamond_ll = (LinearLayout) headView.findViewById(R.id.diamond_ll);
		diamond_tv = (TextView) headView.findViewById(R.id.diamond_tv);
		count_tv = (TextView) headView.findViewById(R.id.count_tv);

		record_tv = (TextView) footView.findViewById(R.id.record_tv);
		record_tv.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);

		briberyMoneyAdater = new BriberyMoneyAdater();
		listview.setAdapter(briberyMoneyAdater);
		listview.setOnScrollListener(this);

		title_tv.setFocusable(true);
		title_tv.setFocusableInTouchMode(true);
		title_tv.requestFocus();
	}

	/**
	 * 设置基础信息
	 */
	private void setBasicContent(){
		imageLoader.download(briberyMoneyInfo.getHead(),head_img);
		name_tv.setText(briberyMoneyInfo.getUserName() == null ? "" : briberyMoneyInfo.getUserName());
		content_tv.setText(briberyMoneyInfo.getContent() == null ? "" : briberyMoneyInfo.getContent());
	}

	/**
	 * 设置Content内容
	 */
	private void setContent(){
		// The diamond amount and the footer bill link appear only when getDiamond() is positive.
		if(briberyMoneyInfo.getDiamond() > 0){
			diamond_ll.setVisibility(View.VISIBLE);
			diamond_tv.setText(briberyMoneyInfo.getDiamond()+"");
			parent_ll.setVisibility(View.VISIBLE);
		}else{
			diamond_ll.setVisibility(View.GONE);
			parent_ll.setVisibility(View.GONE);
		}
		// State 3 (expired) takes precedence over the other texts. Otherwise, if anyone has
		// received, the text shows totalCount minus reciveCount and the diamonds used, each
		// clamped at 0. For example, totalCount 10, reciveCount 3, totalDiamond 100 and
		// remindDiamond 40 give "已领取7/10个，共60/100钻石". With no receivers, it shows the count and
		// the time from start to end.
		if(briberyMoneyInfo.getState() == 3){
			//已过期
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(briberyMoneyInfo.getTotalCount());
			stringBuffer.append("个红包共");
			stringBuffer.append(briberyMoneyInfo.getTotalDiamond());
			stringBuffer.append("钻石，该红包已过期");
			count_tv.setText(stringBuffer.toString());
		}else if(briberyMoneyInfo.getReciveCount() > 0){
			StringBuffer stringBuffer = new StringBuffer();
			//已领取
			stringBuffer.append("已领取");
			stringBuffer.append(briberyMoneyInfo.getTotalCount()-briberyMoneyInfo.getReciveCount() > 0 ?briberyMoneyInfo.getTotalCount()-briberyMoneyInfo.getReciveCount() : 0);
			stringBuffer.append("/");
			stringBuffer.append(briberyMoneyInfo.getTotalCount());
			stringBuffer.append("个，共");
			stringBuffer.append(briberyMoneyInfo.getTotalDiamond()-briberyMoneyInfo.getRemindDiamond()>0?briberyMoneyInfo.getTotalDiamond()-briberyMoneyInfo.getRemindDiamond():0);
			stringBuffer.append("/");
			stringBuffer.append(briberyMoneyInfo.getTotalDiamond());
			stringBuffer.append("钻石");
			count_tv.setText(stringBuffer.toString());
		}else{
			StringBuffer stringBuffer = new StringBuffer();
			//发出红包
			stringBuffer.append(briberyMoneyInfo.getTotalCount());
			stringBuffer.append("个红包，");
			stringBuffer.append(calcuteTime(briberyMoneyInfo.getTimeStart(),briberyMoneyInfo.getTimeEnd()));
			stringBuffer.append("被抢光");
			count_tv.setText(stringBuffer.toString());
		}
	}

	/**
	 * 拼接时分秒 时间
	 */
	private String calcuteTime(String striimeStart, String striimeEnd) {
		// Returns the span from start to end in the largest whole unit: hours, then minutes, then
		// seconds. For example, 12:00:00 to 12:05:30 is 330000 ms, which is 0 hours, so the result
		// is "5分钟". A span under one second, including a negative one, gives "1秒". An invalid or
		// unparsable string gives an empty string.
		String time = "";
		if(Commtool.stringValid(striimeStart) && Commtool.stringValid(striimeEnd)){
			long  nh = 3600*1000;
			long  nm = 60*1000;
			try {
				SimpleDateFormat sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Long  d1 =   sDateFormat.parse(striimeEnd).getTime();
				Long  d2 =   sDateFormat.parse(striimeStart).getTime();
				if((d1-d2)/nh>0){
					time = (d1-d2)/nh + "小时";
				}else if((d1-d2)/nm>0){
					time = (d1-d2)/nm + "分钟";
				}else if((d1-d2)/1000>0){
					time = (d1-d2)/1000 + "秒";
				}else{
					time = "1秒";
				}
			} catch (Exception e) {

			}
		}
		return time;
	}

	/**
	 * 获取群红包信息
	 */
	private void getData(int pageNum){
		// The page is sent both in the request map and as the second requestActions argument. The
		// handler reads it back from msg.arg1, which despatch fills from button_viewID.
		setLoading(R.string.loading_data,null);
		ChatGroupOperation chatGroupOperation = new ChatGroupOperation(this,this, "http://mob3.service.example/call.do?cmd=mobileGroup.packet",6024);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Type 3 asks for the packet details and receiver list; the dialog uses type 2 to claim.
		map.put("type", 3);
		map.put("loginKey", getLoginKey());
		map.put("uid", getMyUid());
		map.put("packetId", briberyMoneyInfo.getBriberyMoneyId());
		map.put("groupId", briberyMoneyInfo.getGroupId());
		map.put("page", pageNum);
		chatGroupOperation.requestActions(map, pageNum, null);
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Once the activity is finishing, replies no longer touch the views.
				if(!BriberyMoneyMainActivity.this.isFinishing()){
					setUnloading();
					switch (msg.what) {
						case 6024:
							pageNum = msg.arg1;
							List<BriberyMoneyInfo> moreInfos = (List<BriberyMoneyInfo>)msg.obj;
							// More pages are expected only when a page holds more than 15 entries.
							hasMore = moreInfos.size() > 15;
							if (pageNum == 1) {
								// Page 1 replaces both the header packet, taken from
								// CALLBACK_DATA1, and the whole list.
								briberyMoneyInfo = (BriberyMoneyInfo)msg.getData().get(CALLBACK_DATA1);
								briberyMoneyInfos = moreInfos;
								setContent();
								briberyMoneyAdater.notifyDataSetChanged();
								if(briberyMoneyInfos.size() > 0){
									listview.setSelection(0);
								}
							} else {
								if(moreInfos.size() > 0){
									briberyMoneyInfos.addAll(moreInfos);
								}
								briberyMoneyAdater.notifyDataSetChanged();
							}
							break;
						case 100000:
							XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
							break;
					}
				}
			};
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_tv:
				finish();
				break;
			case R.id.record_tv:
				Intent it = new Intent(this,MyBillActivity.class);
				startActivity(it);
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when scrolling stops, the inherited loading flag is clear, more
		// data is expected and the list is not empty.
		if(scrollState ==SCROLL_STATE_IDLE && !loading && hasMore && briberyMoneyInfos.size() > 0){
			// Position 0 is the header, so the last data row sits at position size. With 16 rows,
			// lastItem reaches 16 when the final row is visible, and page pageNum+1 is requested.
			if(lastItem >= briberyMoneyInfos.size()){
				getData(pageNum+1);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Recorded for onScrollStateChanged, which compares it against the row count.
		lastItem = firstVisibleItem + visibleItemCount-1;
	}

	@Override
	public void despatch(Object obj, Object call_back_data1, Object call_back_data2, int requestType, int button_viewID, int position) {
		// Packs the reply into a Message for the UI thread, with arg1 carrying the page number
		// returned as button_viewID. Callback objects must be Serializable, or the cast throws.
		Message m = new Message();
		m.what = requestType;
		m.obj = obj;
		m.arg1 = button_viewID;
		m.arg2 = position;
		if(call_back_data1 != null){
			m.getData().putSerializable(CALLBACK_DATA1, (Serializable)call_back_data1);
		}
		if(call_back_data2 != null){
			m.getData().putSerializable(CALLBACK_DATA2, (Serializable)call_back_data2);
		}
		handler.sendMessage(m);
	}

	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int requestType) {
		Message m = new Message();
		// Errors always use what = 100000, which the handler shows as a toast.
		m.what = 100000;
		m.obj = errorMsg;
		handler.sendMessage(m);
	}

	/**
	 * adapter
	 */
	class BriberyMoneyAdater extends BaseAdapter {
		/**
		 * Binds each receiver row from briberyMoneyInfos and reuses row views through ViewHolder
		 * tags.
		 */
		LayoutInflater mLayoutInflater = LayoutInflater.from(BriberyMoneyMainActivity.this);
		Resources resources = getResources();
		public int getCount() {
			return briberyMoneyInfos.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_chatgroup_money, null);
				holder = new ViewHolder();
				holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
				holder.username_tv = (UserNameTextView) convertView.findViewById(R.id.username_tv);
				holder.diamond_tv = (TextView) convertView.findViewById(R.id.diamond_tv);
				holder.lasttime_tv = (TextView) convertView.findViewById(R.id.lasttime_tv);
				holder.good_luck_tv = (TextView) convertView.findViewById(R.id.good_luck_tv);
				holder.line_view1 = convertView.findViewById(R.id.line_view1);
				holder.line_view2 = convertView.findViewById(R.id.line_view2);
				holder.ic_viptype = (ImageView) convertView.findViewById(R.id.ic_viptype);
				holder.img_head_decoration = (ImageView) convertView.findViewById(R.id.img_head_decoration);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BriberyMoneyInfo briberyMoneyInfo = briberyMoneyInfos.get(position);
			imageLoader.download(briberyMoneyInfo.getHead(),holder.head_img, R.drawable.commhead);
			holder.username_tv.setText(briberyMoneyInfo.getUserName(),briberyMoneyInfo.getVipLevel(),briberyMoneyInfo.getUid());
			holder.diamond_tv.setText(briberyMoneyInfo.getDiamond()+"钻石");
			// The good-luck label shows only for entries whose getJewelMost() is above 0.
			holder.good_luck_tv.setVisibility(briberyMoneyInfo.getJewelMost() > 0 ? View.VISIBLE : View.GONE);
			Commtool.setVipBg(	briberyMoneyInfo.getVipLevel(),holder.ic_viptype);
			Commtool.setChannelHeadFrame(briberyMoneyInfo.getAbox(),BriberyMoneyMainActivity.this,holder.img_head_decoration);
			holder.lasttime_tv.setText(Commtool.formatDateDiary(briberyMoneyInfo.getTime()));
			// The last row gets the deep line colour on both dividers. Other rows reset both
			// dividers, since a recycled view may still carry the last-row styling.
			if(position == briberyMoneyInfos.size()-1){
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			}else{
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
				holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so that getView skips repeated findViewById calls.
	 */
	static class ViewHolder {
		ImageView head_img;
		UserNameTextView username_tv;
		TextView diamond_tv;
		TextView lasttime_tv;
		TextView good_luck_tv;
		View line_view1;
		View line_view2;
		ImageView ic_viptype, img_head_decoration;
	}
}
