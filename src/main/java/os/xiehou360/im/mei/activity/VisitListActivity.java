/*
 * Shows the users who visited the current user's profile as a paged list, with pull-to-refresh,
 * scroll or tap to load more, a clear action and a VIP prompt. UserinfoOperation requests report
 * back through despatch or handleErrorInfo. Each packs its result into a Message whose what is the
 * request tag (1408 list, 1409 clear, 100000 error) and posts it to the handler, which updates the
 * list, adapter and footer. The fields loading, hasMore and pageNum gate paging between these
 * callbacks. A VIP purchase broadcast reloads the first page.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.activity.vip.VipMainActivity;
import os.xiehou360.im.mei.adapter.UserCommAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/*
 * 访问列表
 */
public class VisitListActivity extends BaseActivity implements View.OnClickListener,HttpMsg,AbsListView.OnScrollListener,IBroadcastReceiveListener{
	private EmptyView empty_view;
	private UserconfigShareprefence userconfigShareprefence;
	private PullToRefreshListView pullToRefreshListView;
	private UserCommAdapter userCommAdapter;
	/**
	 * The adapter shows this same list; the handler changes it and then calls
	 * notifyDataSetChanged.
	 */
	private List<UserInfo> list = new ArrayList<UserInfo>();
	
	/**
	 * loading is true from a load-more request until the handler receives the next message.
	 * pageNum is the page number of the last list response.
	 */
	private boolean loading;
	private boolean hasMore;
	private int pageNum,visitNum;
	private Handler handler;
	private CommDialog commDialog;
	
	private LinearLayout toast_ll;
	private TextView name_tv,count_tv;
	private Button vip_btn;
	
	private BaseReceiver baseReceiver;
	
	
	@Override
	protected void onDestroy() {
		if (handler!=null) {
			// Dropping pending messages keeps the handler from touching views after the activity
			// is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
        if (baseReceiver != null)unregisterReceiver(baseReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit);
		userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
		userCommAdapter = new UserCommAdapter(getApplicationContext(), list);
		userCommAdapter.setVisit(true);
		
		// Listens for the VIP purchase action handled in onReceive; the receiver is unregistered
		// in onDestroy.
		baseReceiver = new BaseReceiver(this,this);
		String[] actions = {"com.xiehou.vip.buy"};
		baseReceiver.register(actions);
		
		findWidget();
		initWidget();
		initHandler();
		pullToRefreshListView.fresh();
		getData(1);		
		// -1 shows the title without a count until the first page arrives.
		setTitleText(-1);
	}
	
	/**
	 * 获取数据
	 * @param page	页
	 */
	private void getData(int page){
		// 1408 comes back as the type in despatch and so becomes msg.what in the handler.
		UserinfoOperation userinfoOperation=new UserinfoOperation(getApplicationContext(), this,1408);
		userinfoOperation.getVisitList(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), page, SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"));	
	}
	
	private View.OnClickListener userInfoonClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(VisitListActivity.this, UserInfoSelfActivity.class);
			startActivity(it);
		}
	};
	
	/**
	 * Shows the clear button only when rows exist. The empty view appears only while the list is
	 * empty and visit_tag is still false; both branches then set visit_tag to true, so it is not
	 * shown on later calls.
	 */
	private void isEmpty(){
		title_right_tv.setVisibility(list.size()>0?View.VISIBLE:View.GONE);
		if (list.size()<=0&&!userconfigShareprefence.getBooleanConfig("visit_tag", false)) {
			if (!empty_view.isInit()) {
				empty_view.init();
				empty_view.setContent(7, userInfoonClickListener);
				empty_view.setEmpty_img(7);
			}
			userconfigShareprefence.setBooleanConfig("visit_tag", true);
			empty_view.setVisibility(View.VISIBLE);
		}else {
			empty_view.setVisibility(View.GONE);
			userconfigShareprefence.setBooleanConfig("visit_tag", true);
		}
	}
	
	/**
	 * 初始化handler
	 */
	@SuppressWarnings("unchecked")
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message, errors included, ends the loading state and footer spinner before
				// the switch runs.
				setUnloading();
				loading = false;
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setFootUnLoading();
				switch (msg.what) {
				case 1408:	//获取访问列表
					toast_ll.setVisibility(View.GONE);
					// arg2 comes from despatch's extra. Without an extra it stays 0, so the result
					// is appended and pageNum becomes 0.
					pageNum = msg.arg2;
					List<UserInfo> userInfos = (List<UserInfo>) msg.obj;
					if (userInfos!=null) {
						if (pageNum==1) {	//第一次 加载
							list.clear();
							list.addAll(userInfos);
							// More than ten rows means another page may exist: 15 rows shows the
							// footer and sets hasMore, while 10 rows hides it and stops paging.
							pullToRefreshListView.setFootViewVisit(list.size()>10?View.VISIBLE:View.GONE);
							userCommAdapter.setUserInfos(list);
							userCommAdapter.notifyDataSetChanged();
							hasMore = list.size()>10;				
							isEmpty();
							// setTitleText shows visitNum, which despatch stored before posting
							// this message.
							setTitleText(visitNum);
						}else {
							list.addAll(userInfos);
							userCommAdapter.setUserInfos(list);
							userCommAdapter.notifyDataSetChanged();
							// Later pages set hasMore from the size of the new page, not from the
							// total.
							hasMore = userInfos.size()>10;
							pullToRefreshListView.setFootViewVisit(userInfos.size()>10?View.VISIBLE:View.GONE);
						}						
					}
					pullToRefreshListView.setFootUnLoading();
					break;
				// A successful clear empties the list and then closes the activity.
				case 1409:	//清除
					hasMore = false;
					XiehouApplication.getInstance().showToast("清除成功");
					list.clear();
					userCommAdapter.setUserInfos(list);
					userCommAdapter.notifyDataSetChanged();
					setTitleText(0);
					pullToRefreshListView.setFootViewVisit(View.GONE);
					pullToRefreshListView.setFootUnLoading();
					finish();
					break;
				case 100000:
					// Code 780 carries a JSON body that is shown as the non-VIP banner; any other
					// code shows its text as a toast.
					if (msg.arg2==780) {
						//非贵宾显示提示
						setVipToast(String.valueOf(msg.obj));
					}else {
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					}
					break;
				}
			}
		};
	}
	/**
	 * 查找控件
	 */
	private void findWidget(){
		findTitleView();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		empty_view = (EmptyView)findViewById(R.id.empty_view);
		pullToRefreshListView.addFootView();
		pullToRefreshListView.setFootClick(loadMoreClickListener);
		toast_ll = (LinearLayout) findViewById(R.id.toast_ll);
		name_tv = (TextView) findViewById(R.id.name_tv);
		count_tv = (TextView) findViewById(R.id.count_tv);
		vip_btn = (Button) findViewById(R.id.vip_btn);
	}
	
	/**
	 * 非VIP 显示提示信息
	 * @param info
	 */
	private void setVipToast(String info){
		// Parsing comes first, so a body that is not JSON leaves the banner as it was. For
		// {"vistDay":3,"vistDayNum":5} the line reads 最近3天，有5人来看过你 with both numbers coloured;
		// missing keys default to 7 and 0.
		try {
			JSONObject jsonObject = new JSONObject(info);
			toast_ll.setVisibility(View.VISIBLE);
			String username = getMyName();
			name_tv.setText("Hi，"+(username!=null?username:""));
			StringBuffer sb = new StringBuffer();
			sb.append("最近<font color='#10aeff'>");
			sb.append(jsonObject.optInt("vistDay", 7));
			sb.append("</font>天，有<font color='#f48f55'>");
			sb.append(jsonObject.optInt("vistDayNum", 0));
			sb.append("</font>人来看过你");
			count_tv.setText(Html.fromHtml(sb.toString()));
		} catch (Exception e) {
		}
	}
	
	/**
	 * 设置标题内容
	 * @param num
	 */
	private void setTitleText(int num){
		// num is only tested against -1. Any other value shows the visitNum field: with visitNum
		// 12 the title is 谁看过我(12).
		if(num == -1){
			title_tv.setText("谁看过我");
		}else{
			title_tv.setText("谁看过我" + "(" + visitNum + ")");
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidget(){
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_right_tv.setTextColor(getResources().getColorStateList(R.color.title_text_color));
		title_right_tv.setOnClickListener(this);
		title_right_tv.setText(R.string.clear);
		title_left_tv.setText(R.string.back);
		// A pull always asks for page 1, so the handler replaces the list instead of appending to
		// it.
		pullToRefreshListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(1);
			}
		});
		
		pullToRefreshListView.setAdapter(userCommAdapter);
		pullToRefreshListView.setOnScrollListener(this);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Header and footer rows report a negative id and are skipped. The id is used
				// directly as the index into list.
				if (id>=0) {
					int i = (int) id;
					UserInfo userInfo = list.get(i);
					// The user's own entry opens the self profile; others pass the UserInfo to the
					// other-user profile.
					if (userInfo.getUid().equals(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"))) {
						Intent it = new Intent(VisitListActivity.this, UserInfoSelfActivity.class);
						startActivity(it);
					}else {
						Intent it = new Intent(VisitListActivity.this, UserInfoOtherActivity.class);
						it.putExtra("userInfo", userInfo);
						startActivity(it);
					}					
				}	
			}
		});	
		
		vip_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			if (commDialog==null) {
				commDialog = new CommDialog(this);
			}
			// Confirming the dialog runs onClickListener, which sends the clear request.
			commDialog.showDialogComm(onClickListener,15,null,null);
			break;
		case R.id.vip_btn:	//升级VIP
			Intent it = new Intent(this, VipMainActivity.class);
			startActivity(it);
			break;
		}
	}

	@Override
	public void despatch(Object object,Object block,Object extra, int type, int arg1,int visitCount) {
		Message message = new Message();
		message.obj = object;
		message.what = type;
		message.arg1 = arg1;
        visitNum = visitCount;
		if (extra!=null) {
			// extra arrives as an Object. It is parsed through its string form, so a non-numeric
			// value throws here, before the handler runs.
			message.arg2 = Integer.valueOf(String.valueOf(extra));
		}	
		handler.sendMessage(message);		
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		Message message = new Message();
		message.what = 100000;
		message.obj = err;
		message.arg1 = type;
		message.arg2 = code;
		handler.sendMessage(message);		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is checked only when scrolling stops, not on every scroll step.
		if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!loading&&hasMore) {	
				if (list.size()>0) {
					// The end of the data must be on screen: with 20 rows, loading starts once
					// position 20 or later is visible.
					if (pullToRefreshListView.getLastVisiblePosition()>=list.size()) {
						pullToRefreshListView.setFootLoading();
						loading = true;
						// Requests the page after the one reported by the last list response.
						getData(pageNum+1);
					}
				}
			}		
		}	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		pullToRefreshListView.setFistitemIndex(firstVisibleItem);
	}
	
	/**
	 * Tapping the footer uses the same checks as the scroll path, so the two paths cannot start
	 * overlapping loads.
	 */
	View.OnClickListener loadMoreClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {			
			if (!loading&&hasMore) {
				if (list.size()>0) {
					if (pullToRefreshListView.getLastVisiblePosition()>=list.size()) {
						pullToRefreshListView.setFootLoading();
						loading = true;
						getData(pageNum+1);
					}
				}
			}				
		}			
	};
	

	
	/**
	 * Confirms the clear dialog. Tag 1409 routes the result to the handler's clear branch, and
	 * setLoading shows progress until the handler calls setUnloading.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (commDialog!=null) {
				commDialog.dismiss();
			}
			setLoading(R.string.operation_ing, "正在操作,请稍后...");
			UserinfoOperation userinfoOperation=new UserinfoOperation(getApplicationContext(), VisitListActivity.this,1409);
			userinfoOperation.clearVisitList(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"));
		}
	};

	@Override
	public void onReceive(Intent intent) {
		String action = intent.getAction();
		// After a VIP purchase, page 1 is reloaded; a successful 1408 response also hides the
		// non-VIP banner.
		if (action.equals("com.xiehou.vip.buy")) {
			getData(1);
		}
	}
}
