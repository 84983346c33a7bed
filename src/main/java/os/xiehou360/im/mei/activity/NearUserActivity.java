/*
 * Shows a pull-to-refresh list of nearby users, filtered by gender (type) and time window (data),
 * fetched only after a Baidu location fix. onCreate first shows the list cached in NearybysDao and
 * then starts a refresh. A refresh, the popup's OK button or onResume sets step to 1 and calls
 * baiDuLocation; the footer click sets step to 2. getLongLat then sends filterUserInfo or
 * moreNearUser depending on step, and the results come back through despatch or handleErrorInfo as
 * Messages that mHandler applies to the adapter. The loading flag, step, uIdList and geoHashPast
 * are shared across these callbacks, and step must stay unchanged between a request and its
 * response.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GetNearbyUserInfo;
import com.cn.nortenex.andengine.entity.NearUserInfo;
import com.cn.nortenex.andengine.factory.HttpMsg_Fan;
import com.cn.nortenex.andengine.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.NearUserAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.NearybysDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.location.BLocation;
import os.xiehou360.im.mei.location.IBLocationListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;

/**
 * 
 * 类名称：NearUserActivity
 * 修改备注：附近的人
 *
 */
public class NearUserActivity extends Activity implements OnClickListener,HttpMsg_Fan,IBLocationListener{
	GetNearbyUserInfo getNearbyUserInfo;
	
	private TextView title_text;
	private Button title_right_btn;
	private Button title_left_btn;
	
	PullToRefreshListView pullToRefreshListView;
	NearUserAdapter tAdapter;
	List<UserInfo> userInfos=new ArrayList<UserInfo>();
	/**
	 * True while a location or server request is in flight; the footer click, OK button and
	 * onResume start nothing while it is set, and each handler branch and a failed location fix
	 * clear it.
	 */
	private boolean loading;
	ProgressBar progressBar;
	private TextView more_tv;
	
	/**
	 * Message codes posted by despatch and handleErrorInfo and switched on in mHandler.
	 */
	private final int MORE=2;
	private final int FRESH=1;
	private final int ERROR=3;
	/**
	 * Read twice per request: getLongLat uses it to pick the request, and despatch uses it to pick
	 * FRESH or MORE for the reply.
	 */
	private int step=1;//1,刷新，2，加载更多
	/**
	 * Time-window index 0 to 3, one per time radio button; onCreate replaces the initial 3 with
	 * pref "near_date" (default "1").
	 */
	private int data=3;
	private int type=0;//0,男女,1，男，2，女
	private RadioGroup filter_rg_time;
	private RadioGroup filter_rg_gender;
	private Handler mHandler;
	private PopupWindow popWindow;
	
	//构造过滤用户uids
	private List<Long> uIdList=new ArrayList<Long>();
	
	/**
	 * Set from despatch's followObject whenever it is non-null and passed unchanged to the next
	 * moreNearUser call.
	 */
	private String geoHashPast;
	/**
	 * Load-more footer; shown only after a FRESH result with 20 or more users.
	 */
	private View foot;
	
	UserconfigShareprefence userconfigShareprefence;
	/**
	 * Last location fix; both still 0 means no fix yet, so the footer click locates before loading
	 * more.
	 */
	double _latit;
	double _longit;
	
	NearybysDao nearybysDao;//离线数据缓存
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pull_to_refresh_list);
		
		MobclickAgent.updateOnlineConfig(this);
		Commtool.addActivity(this);
		
		userconfigShareprefence=new UserconfigShareprefence(this);
		// Integer.valueOf throws NumberFormatException if a stored pref is not numeric.
		data=Integer.valueOf(userconfigShareprefence.getConfig("near_date", "1"));
		type=Integer.valueOf(userconfigShareprefence.getConfig("near_type", "0"));
		
			String[] PERMISSION={"com.xiehou.action.signin"};
			
		// initHandler must run before any request is started, because despatch and handleErrorInfo
		// post to mHandler.
		initWidget();
		initHandler();
		pullToRefreshListView.setLastUpdatetime(userconfigShareprefence.getConfig("lasttime_near",Commtool.getCurrentdate()));
		step=1;
		
		nearybysDao=new NearybysDao(XiehouApplication.getInstance().getSqliteInstance());
		// Cached users appear at once; if getNearList returns null, no adapter is set until the
		// first non-empty FRESH result.
		userInfos=nearybysDao.getNearList();
		// Kept hidden until a FRESH result decides whether more pages exist.
		foot.setVisibility(View.GONE);
		if(userInfos!=null){
			tAdapter=new NearUserAdapter(userInfos,this,R.layout.listitem_user,false,false);
			pullToRefreshListView.setAdapter(tAdapter);
			if(userInfos.size()>0){
				pullToRefreshListView.setSelection(0);
			}
		}
		
		// loading is set here so that onResume, which runs right after onCreate, sees a request in
		// flight and does not start a second one.
		pullToRefreshListView.fresh();//刚进来时,自动刷新
		loading=true;
		baiDuLocation();
		
		
	}
	private void initWidget() {
		title_text=(TextView)findViewById(R.id.title_text);
		title_text.setText(R.string.near_user);
		
		title_right_btn=(Button)findViewById(R.id.title_right_btn);
		title_right_btn.setText("焦点");
		title_right_btn.setOnClickListener(this);
		
		title_left_btn=(Button)findViewById(R.id.title_left_btn);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setText("筛选");
		title_left_btn.setOnClickListener(this);
		title_left_btn.setBackgroundResource(R.drawable.btn_title_right);
		
		pullToRefreshListView=(PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
		//底部加载更多
		LayoutInflater footInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		foot=footInflater.inflate(R.layout.list_footer, null,false);
		pullToRefreshListView.addFooterView(foot,null,false);
		
		// Unlike the other refresh triggers, a pull does not check loading before locating.
		pullToRefreshListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loading=true;
				step=1;
				baiDuLocation();
				pullToRefreshListView.setLastUpdatetime(userconfigShareprefence.getConfig("lasttime_near",Commtool.getCurrentdate()));
				
			}
		});
		
		pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows carry their UserInfo as a tag keyed by R.string.near_user; a row without
				// that tag returns null and the click is ignored.
				UserInfo userVO=(UserInfo)view.getTag(R.string.near_user);
				if(userVO!=null){

					// Tapping your own uid opens your own profile; any other user opens
					// PersonalInfoActivity with the user and type 1.
					if(userVO.getUid().equals(SharedPreEditor.getUserInfo(NearUserActivity.this,"Uid"))){
						Intent intent=new Intent(NearUserActivity.this,MyInformationActivity.class);
						startActivity(intent);
					}else{
						Intent intent=new Intent(NearUserActivity.this,PersonalInfoActivity.class);
						intent.putExtra("userVO", userVO);
						intent.putExtra("type",1);
						startActivity(intent);
					}
				}
			
			}
		});
		
		progressBar=(ProgressBar)foot.findViewById(R.id.progressbar);
		View foot_ll=foot.findViewById(R.id.foot_ll);
		more_tv=(TextView)foot.findViewById(R.id.more_tv);
		
		foot_ll.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Loading more needs an earlier non-empty FRESH result, which fills uIdList, and
				// no request in flight.
				if(!loading&&uIdList.size()>0){
					step=2;
					progressBar.setVisibility(View.VISIBLE);
					loading=true;
					more_tv.setText("正在载入...");
					// With no fix yet, the request is deferred: getLongLat sees step 2 and sends
					// moreNearUser itself.
					if(_latit==0&&_longit==0){
						baiDuLocation();
					}else{
						NearUserInfo nearUserInfo=new NearUserInfo(NearUserActivity.this, NearUserActivity.this);
						nearUserInfo.moreNearUser(uIdList,_longit,_latit, type,data,geoHashPast,SharedPreEditor.getUserInfo(NearUserActivity.this, "Uid"));
					}
					
				}
			}
		});
	}
	
	private void initHandler() {
		// Created in onCreate on the main thread, so every UI update from the network callbacks
		// happens in this handleMessage.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Closes the refresh header for every message kind, including MORE and ERROR.
				pullToRefreshListView.onRefreshComplete();
				
				switch (msg.what) {
				case FRESH:
					loading=false;
					// The timestamp is written on every FRESH, even an empty one; onResume reads
					// it to decide whether to refresh again.
					userconfigShareprefence.setConfig("lasttime_near",Commtool.getCurrentdate());
					userInfos=(List<UserInfo>)msg.obj;
					if(userInfos!=null&&userInfos.size()>0){
						// Only reached when onCreate's cache gave no adapter; otherwise the
						// existing adapter gets the new list.
						if(tAdapter==null){
							tAdapter =new NearUserAdapter(userInfos,NearUserActivity.this,R.layout.listitem_user,false,false);
							pullToRefreshListView.setSelection(0);
						}else{
							tAdapter.setUserVOs(userInfos);
							tAdapter.notifyDataSetChanged();
						}						
						pullToRefreshListView.setAdapter(tAdapter);
						// uIdList is rebuilt from scratch so the next load-more excludes exactly
						// the users now shown; a non-numeric uid makes Long.valueOf throw.
						uIdList.clear();
						for(UserInfo userVO:userInfos){
							uIdList.add(Long.valueOf(userVO.getUid()));
						}
						// The fresh list goes into the offline cache that onCreate reads on the
						// next launch.
						nearybysDao.insertNearyList(userInfos);
						
						// 20 counts as a full page: 20 results show the footer, while 13 hide it
						// because no further page is expected.
						if(userInfos.size()<20){
							foot.setVisibility(View.GONE);
						}else{
							foot.setVisibility(View.VISIBLE);
						}
					}else{
						// An empty result clears the rows but keeps the adapter, and it leaves
						// load-more disabled because uIdList is empty.
						if(tAdapter!=null){
							tAdapter.setUserVOs(new ArrayList<UserInfo>());
							tAdapter.notifyDataSetChanged();
						}
						uIdList.clear();
						foot.setVisibility(View.GONE);
					}
					break;
				case MORE:
					loading=false;
					progressBar.setVisibility(View.INVISIBLE);
					more_tv.setText("点击加载更多");
					List<UserInfo> moreInfos=(List<UserInfo>)msg.obj;
					if(moreInfos!=null&&moreInfos.size()>0){
						// Appends into the adapter's own list; tAdapter is non-null here because
						// load-more is only reachable after a non-empty FRESH result created it.
						tAdapter.getUserVOs().addAll(moreInfos);
						userInfos=tAdapter.getUserVOs();
						tAdapter.notifyDataSetChanged();
						//添此list加去
						for(UserInfo userVO:moreInfos){
							uIdList.add(Long.valueOf(userVO.getUid()));
						}
						
						// A short page, such as 7 users, hides the footer; a full page of 20
						// leaves it as it was.
						if(moreInfos.size()<20){
							foot.setVisibility(View.GONE);
						}
					}else{
						foot.setVisibility(View.GONE);
					}
					System.out.println(uIdList.size());
					break;
				case ERROR:
					// Clearing loading lets the user retry; the error text comes from
					// handleErrorInfo.
					loading =false;
					progressBar.setVisibility(View.GONE);
					Commtool.messageBox(NearUserActivity.this,msg.obj.toString());
					break;
				}
			}
		};
		

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 初始化popwindow中radiobutton
	 */
	public void setRadiobuttonSelected(){
		//执行放在此方法之后，因为选择时，会调用OnCheckedChangeListener
		switch (type) {
		// A type outside 0 to 2 leaves the gender group unchecked.
		case 0:
			filter_rg_gender.check(R.id.filter_radiobutton_genderAll);
			break;
		case 1:
			filter_rg_gender.check(R.id.filter_radiobutton_genderMale);
			break;
		case 2:
			filter_rg_gender.check(R.id.filter_radiobutton_genderFemale);
			break;
		}
		// Checking a button fires the listener, which writes the same value back to data or type
		// and logs an analytics event.
		switch (data) {
		case 0:
			filter_rg_time.check(R.id.filter_radiobutton_time15);
			break;
		case 1:
			filter_rg_time.check(R.id.filter_radiobutton_time60);
			break;
		case 2:
			filter_rg_time.check(R.id.filter_radiobutton_time1440);
			data=2;
			break;
		case 3:
			filter_rg_time.check(R.id.filter_radiobutton_time4320);
			break;
		}
	}

	private void baiDuLocation() {
		pullToRefreshListView.setTiptext("正在定位...");
		// A new BLocation is made on each call, with this activity as listener and position 0; the
		// fix arrives in getLongLat.
		BLocation location=new BLocation(XiehouApplication.getInstance(),this,0);
		location.bLocation();
	}
	@Override
	public  void getLongLat(BDLocation location,int position) {
		// A missing fix ends the attempt and clears loading, so the next pull or button press can
		// retry.
		if(location==null){
			loading=false;
			Commtool.messageBox(this, "无法获取您当前的位置，请重试！");
			pullToRefreshListView.onRefreshComplete();
		}else{
			_longit=location.getLongitude();
			_latit=location.getLatitude();
			// The coordinates are also published to static fields on XiehouApplication.
			XiehouApplication._lat=_latit;
			XiehouApplication._lon=_longit;
			// Step 1 fetches a fresh filtered list; step 2 fetches more users, excluding uIdList
			// and passing geoHashPast.
			if(step==1){
				pullToRefreshListView.setTiptext("正在刷新...");
				NearUserInfo nearUserInfo=new NearUserInfo(this, this);
				nearUserInfo.filterUserInfo(_longit, _latit, type, data, SharedPreEditor.getUserInfo(this, "Uid"));
			}else if(step==2){
				NearUserInfo nearUserInfo=new NearUserInfo(this, this);
				nearUserInfo.moreNearUser(uIdList,_longit,_latit, type,data,geoHashPast,SharedPreEditor.getUserInfo(this, "Uid"));
			}
		}
	}
	private void showPopwindow(View parent){
		// Built only once; later calls reuse the same view. The listeners write type and data as
		// soon as a button is checked, so Cancel only closes the popup and the values chosen are
		// used by the next request.
		if(popWindow==null){
			//初始化筛选条件选择
			LayoutInflater mLayoutInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v=mLayoutInflater.inflate(R.layout.near_user_filter, null);
			Button ok_btn=(Button)v.findViewById(R.id.ok_btn);
			Button cancel_btn=(Button)v.findViewById(R.id.cancel_btn);
			ok_btn.setOnClickListener(this);
			cancel_btn.setOnClickListener(this);
			
			filter_rg_gender=(RadioGroup)v.findViewById(R.id.filter_rg_gender);
			filter_rg_time=(RadioGroup)v.findViewById(R.id.filter_rg_time);
			filter_rg_gender.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.filter_radiobutton_genderAll:
						type=0;
						HashMap<String, String> map1=new HashMap<String, String>();
						map1.put("附近用户刷选条件", "全部");
						MobclickAgent.onEvent(NearUserActivity.this,"bottom_near",map1);
						break;
					case R.id.filter_radiobutton_genderMale:
						type=1;
						HashMap<String, String> map2=new HashMap<String, String>();
						map2.put("附近用户刷选条件", "男");
						MobclickAgent.onEvent(NearUserActivity.this,"bottom_near",map2);
						break;
					case R.id.filter_radiobutton_genderFemale:
						type=2;
						HashMap<String, String> map3=new HashMap<String, String>();
						map3.put("附近用户刷选条件", "女");
						MobclickAgent.onEvent(NearUserActivity.this,"bottom_near",map3);
						break;
					default:
						break;
					}
					
				}
			});
			filter_rg_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.filter_radiobutton_time15:
						data=0;
						Map<String, String> map1=new HashMap<String, String>();
						map1.put("附近用户刷选条件", "1天");
						MobclickAgent.onEvent(NearUserActivity.this,"bottom_near",map1);
						break;
					case R.id.filter_radiobutton_time60:
						data=1;
						Map<String, String> map2=new HashMap<String, String>();
						map2.put("附近用户刷选条件", "3天");
						MobclickAgent.onEvent(NearUserActivity.this,"bottom_near",map2);
						break;
					case R.id.filter_radiobutton_time1440:
						data=2;
						Map<String, String> map3=new HashMap<String, String>();
						map3.put("附近用户刷选条件", "7天");
						MobclickAgent.onEvent(NearUserActivity.this,"bottom_near",map3);
						break;
					case R.id.filter_radiobutton_time4320:
						data=3;
						Map<String, String> map4=new HashMap<String, String>();
						map4.put("附近用户刷选条件", "1个月");
						MobclickAgent.onEvent(NearUserActivity.this,"bottom_near",map4);
						break;
					}
					
				}
			});
			// Called after both listeners are attached, so the initial checks go through them.
			setRadiobuttonSelected();
			
			// Alpha is out of 255, so 90 gives a mostly transparent background.
			v.getBackground().setAlpha(90);//0~255透明度值
			popWindow=new PopupWindow(v,WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT,true);
		}
		
		// A PopupWindow needs a background drawable for an outside touch to dismiss it.
		popWindow.setBackgroundDrawable(new ColorDrawable(0)); 
		popWindow.setAnimationStyle(R.style.AnimationTop);
		popWindow.setFocusable(true);//这时候就会获取焦点
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow.showAtLocation(parent,Gravity.CENTER , 0, 0);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			MobclickAgent.onEvent(this,"focus");
			Intent it=new Intent(NearUserActivity.this,FocusActivity.class);
			startActivity(it);
			break;
		// The popup always closes, but the filters are only saved and a refresh only starts when
		// no request is in flight.
		case R.id.ok_btn:
			popWindow.dismiss();
			if(!loading){
				pullToRefreshListView.setSelection(0);//设置滚动条至顶部
				loading=true;
				step=1;
				pullToRefreshListView.setLastUpdatetime(userconfigShareprefence.getConfig("lasttime_near",Commtool.getCurrentdate()));
				pullToRefreshListView.fresh();
				// Cleared before locating so an interrupted refresh cannot leave stale uids for
				// load-more.
				uIdList.clear();
				baiDuLocation();
				userconfigShareprefence.setConfig("near_date", String.valueOf(data));
				userconfigShareprefence.setConfig("near_type", String.valueOf(type));
			}
			break;
		case R.id.cancel_btn:
			popWindow.dismiss();
			break;
		case R.id.title_left_btn:
			showPopwindow(v);
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//进来时刷新
		if(userconfigShareprefence!=null){
			//距上次刷新间隔足够久时再刷新
			 if(Commtool.isLoadingAgain(userconfigShareprefence.getConfig("lasttime_near",Commtool.getCurrentdate()),15)){
				// Same sequence as the OK button: scroll to top, show the refresh header, clear
				// uIdList, locate, and save the current filters.
				if(!loading){
					pullToRefreshListView.setSelection(0);//设置滚动条至顶部
					loading=true;
					step=1;
					pullToRefreshListView.setLastUpdatetime(userconfigShareprefence.getConfig("lasttime_near",Commtool.getCurrentdate()));
					pullToRefreshListView.fresh();
					uIdList.clear();
					baiDuLocation();
					userconfigShareprefence.setConfig("near_date", String.valueOf(data));
					userconfigShareprefence.setConfig("near_type", String.valueOf(type));
				} 
			 }
			
		}
		
	}
	@Override
	public void handleErrorInfo(String err) {
		// The error string travels as msg.obj so the ERROR branch can show it on the UI thread.
		Message msg=new Message();
		msg.what=ERROR;
		msg.obj=err;
		mHandler.sendMessage(msg);
	}
	@Override
	public void despatch(Object object, Object followObject,Object fansObject) {
		// fansObject is ignored; a non-null followObject replaces geoHashPast for the next
		// load-more.
		if(followObject!=null){
			geoHashPast=String.valueOf(followObject);
		}
		Message msg=new Message();
		// step is read when the reply arrives, so the reply goes to FRESH or MORE by whatever step
		// is at that moment; any other value posts nothing.
		if(step==1){
			msg.what=FRESH;
			msg.obj=object;
			mHandler.sendMessage(msg);
		}else if(step==2){
			msg.what=MORE;
			msg.obj=object;
			mHandler.sendMessage(msg);
		}
		
	}
}
