/*
 * Base screen for the app's activities. onCreate installs the activity_base frame, and every later
 * setContentView places the subclass layout inside its base_layout container. That container can
 * also hold a floating minimized channel player, which onResume adds, refreshes or removes from
 * application-wide channel data. Each instance registers receivers for a global finish broadcast
 * and night-mode changes. It looks up the title bar after each content change and copies it into
 * many alias fields. It also caches the current user's uid, name and login key from stored user
 * info, and activityJump maps numeric event codes to screens.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.BeanTaskInfo;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.FaceInfo;
import com.cn.nortenex.andengine.model.QuestionAdapter;
import com.cn.nortenex.andengine.model.UserInfo;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.addcontacts.AddContactsMain;
import os.xiehou360.im.mei.activity.addcontacts.AddContactsSelfActivity;
import os.xiehou360.im.mei.activity.authenhead.AuthenHeadEnterActivity;
import os.xiehou360.im.mei.activity.channel.ChannelActivity;
import os.xiehou360.im.mei.activity.channel.ChannelPlayService;
import os.xiehou360.im.mei.activity.face.FaceListMainActivity;
import os.xiehou360.im.mei.activity.game.GameInfoActivity;
import os.xiehou360.im.mei.activity.mall.IntegralMarketActivity;
import os.xiehou360.im.mei.activity.mall.MyPropActivity;
import os.xiehou360.im.mei.activity.mall.OrderFormActivity;
import os.xiehou360.im.mei.activity.mall.PropMarketActivity;
import os.xiehou360.im.mei.activity.mall.UserAddressActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainActivity;
import os.xiehou360.im.mei.activity.master.MasterApprenticeMainActivity;
import os.xiehou360.im.mei.activity.recharge.MyBillActivity;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.activity.talk.TalkByUidActivity;
import os.xiehou360.im.mei.activity.talk.TalkMainActivity;
import os.xiehou360.im.mei.activity.tree.TreeLoadingActivity;
import os.xiehou360.im.mei.activity.unlogin.BindPhoneActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoEditActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.activity.userinfo.UserLevelDetailActivity;
import os.xiehou360.im.mei.activity.userinfo.UserTitleListActivity;
import os.xiehou360.im.mei.activity.vip.VipMainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.newincrease.actvitity.RankListActivity;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MinimizeChannelPlayer;
import os.xiehou360.im.mei.widget.MinimizeChannelPlayer.Callback;

/**
 * Implementing RequestTypeCode brings any constants it declares into scope unqualified here and in
 * every subclass.
 */
public class BaseActivity extends Activity implements RequestTypeCode{
	/**
	 * Pixel size of the default display, filled in onCreate; zero before then.
	 */
	public int screenWidth;
	public int screenHeight;
	public View title_split;
	public TextView title_left_tv,title_right_tv,title_tv,unread_count_tv;
	public ImageButton title_right_imagebutton;
	public RelativeLayout rl_title;
	public ProgressBar progress_title;
	/**
	 * loading is set by the setLoading variants and cleared by setUnloading; from_message comes
	 * from the launching intent's "from_message" extra, default false.
	 */
	public boolean loading,from_message;//请求数据中
	public String loginKey,myUid;
	public CommDialog beanDialog;
	public boolean square_night;
	public View maskView;
	/**
	 * Created on the first showBindDialog call and reused afterwards.
	 */
	private CommDialog mCommDialog;

	@SuppressLint("HandlerLeak")
	private Handler myBaseHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				setUnreadCountText(XiehouApplication.getInstance().unreadcount);
			}
		};
	};
	
	/**
	 * Both are created lazily: baseShareprefence by night, activityJump code 77 and saveMyaccount;
	 * coShareprefence on the application context by checkNeedBind.
	 */
	private UserconfigShareprefence baseShareprefence,coShareprefence;
	/**
	 * Ends both kinds of loading indicator at once: it hides the title spinner if the layout has
	 * one and asks CommLoadingDialog to close its dialog.
	 */
	public void setUnloading(){
		if(loading)loading=false;
		if(progress_title!=null)
			progress_title.setVisibility(View.GONE);
		CommLoadingDialog.closeDialog();
	}
	
	/**
	 * Needs progress_title to be non-null, that is, a content layout with a progress_title view
	 * already set through setContentView.
	 */
	public void setLoading(){
		loading=true;
		progress_title.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Dialog-style loading that leaves the title spinner alone; setUnloading still closes it.
	 */
	public void setLoading(int type,String content){
		loading=true;
		CommLoadingDialog.showDialog(this, content, type);
	}
	
	public void setLoading2(int type,String content){
		loading=true;
		CommLoadingDialog.showDialog2(this, content, type);
	}
	
	public void showLoadingDialog(int type,String content){
		CommLoadingDialog.showDialog(this, content, type);
	}
	
	/**
	 * Every live instance registers this in onCreate, so a single "com.xiehou.action.finish"
	 * broadcast finishes every open screen built on this class.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.xiehou.action.finish")) {
				finish();
			}
		}
	};
	
	/**
	 * Re-applies the night mask whenever the night-mode setting changes.
	 */
	private BroadcastReceiver broadcastReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.xiehou.nightmode.change")) {
                	night();
            }
        }
    };
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the two registerReceiver calls in onCreate; both fields are initialised on
		// construction, so both receivers are always unregistered here.
		if(broadcastReceiver!=null)
			unregisterReceiver(broadcastReceiver);
		if(broadcastReceiver1!=null) 
			unregisterReceiver(broadcastReceiver1);
		// Detaches the player's data callback so the player no longer reports to this destroyed
		// screen.
		if (mPlayer != null) {
			mPlayer.removeDataCallback();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before any content is set. super.setContentView is
		// used so that the window content becomes the activity_base frame, and later subclass
		// layouts go into base_layout through the overrides below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_base);
		mContentLayout = (RelativeLayout) findViewById(R.id.base_layout);

		// Each receiver is registered once per instance and unregistered in onDestroy.
		IntentFilter filter  = new IntentFilter();
		filter.addAction("com.xiehou.action.finish");
		registerReceiver(broadcastReceiver, filter);
		
		IntentFilter filter1  = new IntentFilter();
		filter1.addAction("com.xiehou.nightmode.change");
		registerReceiver(broadcastReceiver1, filter1);
		
		IntentFilter filter2  = new IntentFilter();
		filter2.addAction("com.xiehou.gift_animation");
		
		// screenWidth must be assigned before initUserFields runs, because that method copies it
		// into picSize and imageSize; otherwise both would be 0.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		from_message=getIntent().getBooleanExtra("from_message", false);
		screenWidth=dm.widthPixels;
		screenHeight=dm.heightPixels;
		initUserFields();
	}

	private RelativeLayout mContentLayout;
	/**
	 * Subclasses that play a channel themselves return true, which keeps the floating player off
	 * their screen while it still receives the channel data.
	 */
	protected boolean isChannelActivity() {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isForeground=true;
		paused=false;
		if (XiehouApplication.getInstance().getMinimizeChannelData() != null) {
			mPlayer = getMinimizeChannelPlayer();
			if (!hasAddMinimizePlayer(mPlayer)) {
				if (!isChannelActivity()) {
					addMinimizePlayer(mPlayer);
				}
			}
			mPlayer.setChannelData(XiehouApplication.getInstance().getMinimizeChannelData());
		} else {
			if (hasAddMinimizePlayer(mPlayer)) {
				mContentLayout.removeView(mPlayer);
			}
			if (mPlayer != null) {
				mPlayer.removeDataCallback();
			}
			mPlayer = null;
		}
	}
	
	private MinimizeChannelPlayer mPlayer;
	/**
	 * Creates the player lazily. Its stop callback stops ChannelPlayService, clears the
	 * application's minimized data and removes the view. mPlayer stays set until the next onResume
	 * sees no data and nulls it.
	 */
	private MinimizeChannelPlayer getMinimizeChannelPlayer() {
		if (mPlayer == null) {
			mPlayer = new MinimizeChannelPlayer(this);
			mPlayer.setCallback(new Callback() {
				@Override
				public void onStop() {
					Intent intent = new Intent(BaseActivity.this, ChannelPlayService.class);
					stopService(intent);
					XiehouApplication.getInstance().cleanMinimizeChannelData();
					mContentLayout.removeView(mPlayer);
				}
			});
		}
		return mPlayer;
	}
	
	private void addMinimizePlayer(MinimizeChannelPlayer player) {
		// Anchors the player at the bottom-right of the content area, 10 dp from the right edge
		// and 62 dp from the bottom.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, Commtool.dip2px(this, 10), Commtool.dip2px(this, 62));
		mContentLayout.addView(player, params);
	}
	
	private boolean hasAddMinimizePlayer(MinimizeChannelPlayer player) {
		// indexOfChild returns -1 for a view that is not a child, including null, so this is also
		// false when no player exists yet.
		return -1 != mContentLayout.indexOfChild(player);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflating against mContentLayout with attachToRoot false keeps the layout root's own
		// layout_ attributes as RelativeLayout.LayoutParams without attaching it yet; the View
		// overload attaches it.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(layoutResID, mContentLayout,false);
		this.setContentView(v);
	}
	
	@Override
	public void setContentView(View view) {
		// removeAllViews also detaches the floating player, which comes back on the next onResume.
		// The cast requires the view's params to be RelativeLayout.LayoutParams or null; null gets
		// full-size MATCH_PARENT params.
		if(view != null){
			if (mContentLayout != null) {
				mContentLayout.removeAllViews();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				if(params == null){
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				}
				mContentLayout.addView(view, params);
			} else {
				super.setContentView(view);
			}
			// Title fields are refreshed after every content change so that they point at views in
			// the current layout; the night mask is applied only through findTitleView.
			findTitleIds();
		}
	}
	
	private void night(){
		// When square_night is true, the method does nothing at all.
		if(!square_night)
		try {
			if(baseShareprefence==null){
				baseShareprefence=new UserconfigShareprefence(this);
			}
			// A stored night_mode below 1 means normal mode: any mask window is removed and
			// forgotten. Otherwise a full-screen translucent overlay window is created or reused
			// and added on top of the activity.
			if(baseShareprefence.getAppInfo_Int("night_mode", 0)<1){//正常模式
				if(maskView!=null){
					WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					mWindowManager.removeView(maskView);
					maskView = null;
				}
			}else{
				if(maskView==null){
					maskView=new TextView(this);
					maskView.setBackgroundResource(R.drawable.bg_black_mask);
				}
				//无焦点、不可触摸的全屏遮罩,点击会穿透到后面的窗口
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
                		WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,  
                		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
                // Gravity BOTTOM with y=10 moves the overlay window up 10 px from the bottom edge.
                lp.gravity = Gravity.BOTTOM;
                lp.y=10;
                WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                //添加夜间遮罩
                mWindowManager.addView(maskView, lp);
			}
		} catch (Exception e) {
			// Any exception from the window manager or the preferences is only printed, and the
			// screen continues without a mask change.
			System.out.println(Commtool.getErrorStack(e, -1));
		}
	}
	
	/**
	 * Screens that want the night mask call this after setContentView; plain setContentView only
	 * refreshes the title fields.
	 */
	public void findTitleView(){
		findTitleIds();
		night();
	}

	/** 标题栏控件及其别名：setContentView后即赋值，不调findTitleView的子类也用得上 */
	private void findTitleIds(){
		title_split=findViewById(R.id.title_split);
		title_left_tv=(TextView) findViewById(R.id.title_left_tv);
		//直播主页(fragment_live)的title_right_tv是搜索图标,不是文字
		View right=findViewById(R.id.title_right_tv);
		// In some layouts the view with this id is not a TextView. In that case title_right_tv and
		// all its right-side aliases become null.
		title_right_tv=right instanceof TextView?(TextView) right:null;
		title_tv=(TextView) findViewById(R.id.title_tv);
		rl_title=(RelativeLayout) findViewById(R.id.rl_title);
		progress_title=(ProgressBar) findViewById(R.id.progress_title);
		title_right_imagebutton=(ImageButton) findViewById(R.id.title_right_imagebutton);
		// unread_count_tv is only overwritten when the new layout has one, so a reference from an
		// earlier layout remains otherwise.
		if(findViewById(R.id.unread_count_tv)!=null)
			unread_count_tv=(TextView) findViewById(R.id.unread_count_tv);
		bindTitleViews();
	}
	
	public void setUnreadCount(){
		// Does nothing when the layout has no unread counter.
		if(unread_count_tv!=null)myBaseHandler.sendEmptyMessageDelayed(1, 500);
	}
	
	public void setUnreadCountText(int unreadcount){
		if(unread_count_tv!=null){
			// Example: 0 hides the counter, 5 shows "(5)", and 150 shows "(99+)".
			if(unreadcount>0){
				unread_count_tv.setVisibility(View.VISIBLE);
				if(unreadcount>99)
					unread_count_tv.setText("(99+)");
				else
					unread_count_tv.setText("("+unreadcount+")");
			}else{
				unread_count_tv.setVisibility(View.GONE);
			}
		}
	}
	
	public void deleteFaceImage(){
		
	}
	
	
	/**
	 * 事件跳转
	 * @param type
	 * @param url
	 * @param name
	 * @param id
	 */
	public void activityJump(int type,String url,String name,int id){
		// Opens the screen for a numeric event code. Codes without a case do nothing, and url,
		// name and id are read only by the branches that need them.
		switch (type) {
		case 73:
		{
			Intent intent=new Intent(this,ShareVipActivity.class);
			startActivity(intent);
		}
			break;
		case 74:
		{
			Intent intent=new Intent(this,RankListActivity.class);
			intent.putExtra("position", 4);
			startActivity(intent);
		}
			break;
		case 45:
		{
			Intent intent=new Intent(this,AddContactsMain.class);
			startActivity(intent);
		}
			break;
		case 25:
		{
			Intent intent=new Intent(this,VisitListActivity.class);
			startActivity(intent);
		}
			break;
		case 56:
			// Ids of 0 or less are ignored. The id is compared as text with the stored "Uid": a
			// match opens the own profile, and any other id opens another user's profile built
			// from just the uid and a non-null name.
			if(id>0){
				if((id+"").equals(SharedPreEditor.getUserInfo(this,"Uid"))){
					Intent intent=new Intent(this,UserInfoSelfActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent(this,UserInfoOtherActivity.class);
					UserInfo userInfo=new UserInfo();
					userInfo.setUid(id+"");
					userInfo.setName(name==null?"":name);
					intent.putExtra("userInfo", userInfo);
					startActivity(intent);
				}
			}
			break;
		case 76:
		{
			Intent intent=new Intent(this,XiehouActivity.class);
			startActivity(intent);
		}
			break;
		case 17:
		{
			// Any exception while opening the market listing becomes a toast saying that no app
			// market is installed.
			try {
				Commtool.findAppsDetailInMarket(this);
			} catch (Exception e) {
				XiehouApplication.getInstance().showToast("手机上未安装应用市场类软件，不能评价");
			}
		}
			break;
		case 19:
		{
			Intent intent=new Intent(this,ManitoMainActivity.class);
			startActivity(intent);
		}
			break;
		case 20:
		{
			Intent intent=new Intent(this,ManitoPublishActivity.class);
			startActivity(intent);
		}
			break;
		case 21:
		{
			Intent intent=new Intent(this,UserAddressActivity.class);
			startActivity(intent);
		}
			break;
		case 27:
		{
			Intent intent=new Intent(this,OrderFormActivity.class);
			startActivity(intent);
		}
			break;
		case 10:
		{
			Intent intent=new Intent(this,VipMainActivity.class);
			startActivity(intent);
		}
			break;
		case 28://转盘充值
		{
			Intent intent=new Intent(this,TreeLoadingActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("uid", getMyUid());
			startActivity(intent);
		}
			break;
		case 24://个人塔罗
		{
			Intent intent=new Intent(this,TalkByUidActivity.class);
			intent.putExtra("talk_uid", getMyUid());
			intent.putExtra("talk_uname", SharedPreEditor.getUserInfo(this,"username"));
			startActivity(intent);
		}
			break;
		case 8://充值
		{
			Intent intent=new Intent(this,RechargeMainActivity.class);
			intent.putExtra("message", true);
			startActivity(intent);
		}
			break;
		case 4:
		{
			Intent intent=new Intent(this,IntegralMarketActivity.class);
			startActivity(intent);
		}
			break;
		case 7://红人榜
		{
			Intent intent=new Intent(this,GuessTopListActivity.class);
			startActivity(intent);
		}
			break;
		case 6://美女魅力排行榜
		{
			Intent intent=new Intent(this,RankListActivity.class);
			intent.putExtra("position", 2);
			startActivity(intent);
		}
			break;
		case 68://表情
		{
			Intent intent=new Intent(this,FaceListMainActivity.class);
			startActivity(intent);
		}
			break;
		case 66://我的竞猜记录
		{
			Intent intent=new Intent(this,GuessRecordActivity.class);
			startActivity(intent);
		}
			break;
		case 69://微笑榜，微笑达人
		{
			Intent intent=new Intent(this,RankListActivity.class);
			intent.putExtra("position", 0);
			startActivity(intent);
		}
			break;
		case 70://大款榜，撒金达人
		{
			Intent intent=new Intent(this,RankListActivity.class);
			intent.putExtra("position", 1);
			startActivity(intent);
		}
			break;
		case 71:
		{
			Intent intent=new Intent(this,RankListActivity.class);
			intent.putExtra("position", 3);
			startActivity(intent);
		}
			break;
		case 11://道具
		{
			Intent intent=new Intent(this,PropMarketActivity.class);
			startActivity(intent);
		}
			break;
		case 78://绣球
		{
			Intent intent=new Intent(this,HydrangeaActivity.class);
			startActivity(intent);
		}
			break;
		case 30://反馈建议
		{
			Intent intent=new Intent(this,FeedbackListActivity.class);
			startActivity(intent);
		}
			break;
		case 12://师徒
		{
			Intent intent=new Intent(this,MasterApprenticeMainActivity.class);
			startActivity(intent);
		}
			break;
		case 16://认证
		{
			// A stored isAuth of -1 shows a "verification in progress" toast instead of opening
			// the verification screen.
			if(new UserconfigShareprefence(getApplicationContext()).getIntValue("isAuth", 0)==-1){//认证中
				XiehouApplication.getInstance().showToast("认证中，请耐心等待...");
			}
			else{
				Intent intent=new Intent(this,AuthenHeadEnterActivity.class);
				startActivity(intent);
			}
		}
			break;
		case 49://我的道具
		{
			Intent intent=new Intent(this,MyPropActivity.class);
			startActivity(intent);
		}
			break;
		case 50://商城(购买)
		{
			Intent intent=new Intent(this,PropMarketActivity.class);
			intent.putExtra("info", true);
			startActivity(intent);
		}
			break;
		case 51://我的道具(帮助)
		{
			Intent intent=new Intent(this,MyPropActivity.class);
			intent.putExtra("info", true);
			startActivity(intent);
		}
			break;
		case 81://频道
		{
			Intent intent=new Intent(this,ChannelActivity.class);
			// The channel screen receives a ChannelInfo with only the id set and an empty name.
			ChannelInfo info=new ChannelInfo();
			info.setChannelId(id+"");
			info.setName("");
			intent.putExtra("info", info);
			startActivity(intent);
		}
			break;
		case 38://我的账单
		{
			Intent intent=new Intent(this,MyBillActivity.class);
			startActivity(intent);
		}
			break;
		case 33:
		{
			Intent intent=new Intent(this,MainActivity.class);
			intent.putExtra("broad", "broad");  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);  
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);  
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
			break;
		case 34://称号
		{
			Intent intent=new Intent(this,UserTitleListActivity.class);
			intent.putExtra("self", true);
			startActivity(intent);
		}
			break;
		case 35://个人名片
		{
			Intent intent=new Intent(this,UserInfoSelfActivity.class);
			startActivity(intent);
		}
			break;
		case 36://信息名片编辑
		{
			Intent intent=new Intent(this,UserInfoEditActivity.class);
			intent.putExtra("userifno", new UserconfigShareprefence(this).getUserinfo());
			startActivity(intent);
		}
			break;
		case 37://会话好友
		{
			Intent intent=new Intent(this,AddContactsMain.class);
			startActivity(intent);
		}
			break;
		case 47://神谕
		{
			Intent intent=new Intent(this,ManitoVisitActivity.class);
			intent.putExtra("info", id);
			startActivity(intent);
		}
			break;
		case 48://转盘游戏
		{
			Intent intent=new Intent(this,TreeLoadingActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("uid", getMyUid());
			startActivity(intent);
		}
			break;
		case 13://结婚
		{
			Intent intent=new Intent(this,MarryMainActivity.class);
			intent.putExtra("uid", SharedPreEditor.getUserInfo(this,"Uid"));
			intent.putExtra("self", true);
			startActivity(intent);
		}
			break;
		case 55:
		{
			Intent intent=new Intent(this,TalkMainActivity.class);
			startActivity(intent);
		}
			break;
		case 52://全部联系人
		{
			Intent intent=new Intent(this,AddContactsSelfActivity.class);
			startActivity(intent);
		}
			break;
		case 41:
		{
			// A null or invalid url does nothing. Otherwise uid, id (the login key) and sessionId
			// are appended, joined with "&" if the url already has a "?" and with "?" if not.
			// Example: "p?a=1" becomes "p?a=1&uid=U&id=K&sessionId=…". The untouched url goes in
			// "url_org".
			if(Commtool.stringValid(url)){
				Intent intent=new Intent(this,GeneralWebViewActivity.class);
				StringBuffer sb=new StringBuffer();
				if(url.contains("?")){
					sb.append(url);
					sb.append("&");
					sb.append("uid=");
					sb.append(getMyUid());
					sb.append("&");
					sb.append("id=");
					sb.append(getLoginKey());
					sb.append("&");
					sb.append("sessionId=");
					sb.append(Commtool.getCurrentdateActivity());
				}else{
					sb.append(url);
					sb.append("?");
					sb.append("uid=");
					sb.append(getMyUid());
					sb.append("&");
					sb.append("id=");
					sb.append(getLoginKey());
					sb.append("&");
					sb.append("sessionId=");
					sb.append(Commtool.getCurrentdateActivity());
				}
				intent.putExtra("url", sb.toString());
				intent.putExtra("share", true);
				intent.putExtra("name", name);
				intent.putExtra("url_org", url);
				startActivity(intent);
			}
		}
			break;
		case 40:
		{
			// Same joining rule as code 41, but without sessionId and without the "share" extra.
			if(Commtool.stringValid(url)){
				Intent intent=new Intent(this,GeneralWebViewActivity.class);
				String linkUrl;
				if(url.contains("?")){
					linkUrl=url+"&uid="+getMyUid()+"&id="+getLoginKey();
				}else{
					linkUrl=url+"?uid="+getMyUid()+"&id="+getLoginKey();
				}
				intent.putExtra("url", linkUrl);
				intent.putExtra("name", name);
				intent.putExtra("url_org", url);
				startActivity(intent);
			}
		}
			break;
		case 77://等级勋章
		{
			// The level screen receives the stored user info and the stored titleType, which
			// defaults to 0.
			if(baseShareprefence==null){
				baseShareprefence=new UserconfigShareprefence(getApplicationContext());
			}
			Intent intent=new Intent(this,UserLevelDetailActivity.class);
			intent.putExtra("self", true);
			intent.putExtra("userInfo", baseShareprefence.getUserinfo());
			intent.putExtra("edit", true);
			intent.putExtra("titleType", baseShareprefence.getIntValue("titleType",0));
			startActivity(intent);
		}
			break;
		case 75://游戏详细页面
		{
			Intent intent=new Intent(this,GameInfoActivity.class);
			intent.putExtra("id", id+"");
			intent.putExtra("info", name==null?"":name);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}
	
	public void sendOperation(){
		
	}
	
	/**
	 * 获取每日任务奖励
	 * @param beanTaskInfo
	 * @param position
	 */
	public void getTaskAward(BeanTaskInfo beanTaskInfo, int position){
	}
	
	/**
	 * Maps the response's bean, jewel and score values to the stored keys bean, diamond and
	 * integral, in that order. Any exception, such as invalid JSON or a missing key, stops the
	 * remaining writes, keeps the earlier ones and is ignored.
	 */
	public void saveMyaccount(String content){
		if(baseShareprefence==null){
			baseShareprefence=new UserconfigShareprefence(getApplicationContext());
		}
		try {
			JSONObject object=new JSONObject(content);
			baseShareprefence.setValue_int("bean", object.getInt("bean"));
			baseShareprefence.setValue_int("diamond",object.getInt("jewel"));
			baseShareprefence.setValue_int("integral", object.getInt("score"));
		} catch (Exception e) {
		}
	}

	public void finishTask(int taskCode, int position) {

	}

	public void setFaceContent(String obj) {
	}

	public void setFace(int type, int action) {
	}

	public void sendFaceInfo(FaceInfo faceInfo) {
	}
	
	/**
	 * The stored uid is cached once it is valid; while it is not valid, it is read again on every
	 * call.
	 */
	public String getMyUid(){
		if(!Commtool.stringValid(myUid)){
			myUid = SharedPreEditor.getUserInfo(getApplicationContext(), "Uid");
		}
		return myUid;
	}

	/** 登录的 loginKey（同 getLoginKey()） */
	public String getToken(){
		return getLoginKey();
	}

	/**
	 * Uses the same cache as getMyUid. Long.valueOf throws NumberFormatException when the stored
	 * uid is missing or not numeric.
	 */
	public long getUid(){
		if(!Commtool.stringValid(myUid)){
			myUid = SharedPreEditor.getUserInfo(getApplicationContext(), "Uid");
		}
		return Long.valueOf(myUid);
	}
	
	public String getMyName(){
		// Cached after the first non-null read; an empty stored name is cached as-is.
		if (name == null) {
			name = SharedPreEditor.getUserInfo(getApplicationContext(), "username");
		}
		return name;
	}

	public String getLoginKey(){
		// Only null triggers a reload, so an empty login code is kept once it has been read.
		if (loginKey == null) {
			loginKey = SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode");
		}
		return loginKey;
	}
	
	private String name;
	/**
	 * 充值提示框
	 */
	protected OnClickListener onClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(beanDialog!=null)beanDialog.dismiss();
			Intent intent=new Intent(BaseActivity.this,RechargeMainActivity.class);
			startActivity(intent);
		}
	};
	
	public void showAccountDialog(int type){
		// Only codes 601 (bean shortfall text) and 600 (diamond shortfall text) show anything, and
		// nothing is shown while the activity is finishing. The one beanDialog instance is reused.
		if(!isFinishing()&&(type==601||type==600)){
			if(beanDialog==null){
				beanDialog=new CommDialog(this);
			}
			beanDialog.showAccountDialog(onClickListener, type==601?"你的魔豆余额不足，是否充值？":"你的钻石余额不足，是否充值？", "确定", type==601?"魔豆余额不足":"钻石余额不足");
		}
	}
	/**
	 * 需要用魔豆和钻石支付时，魔豆不足,提示余额不足
	 * @param jewel
	 * @param bean
	 * @param onClickListener
	 */
	public void showBeanDialog(int jewel,int bean,OnClickListener onClickListener){
		if(!isFinishing()){
			if(beanDialog==null){
				beanDialog=new CommDialog(this);
			}
			StringBuffer sb=new StringBuffer();
			// Example: bean=-1 and jewel=20 offer payment with 20 diamonds only, while bean=5 and
			// jewel=20 offer 5 beans plus 20 diamonds.
			if(bean<0){
				sb.append("你的魔豆余额不足，是否使用");
				sb.append(jewel);
				sb.append("钻石进行支付？");
			}else{
				sb.append("你的魔豆余额不足，是否使用");
				sb.append(bean);
				sb.append("魔豆+");
				sb.append(jewel);
				sb.append("钻石进行支付？");
			}
			beanDialog.showAccountDialog(onClickListener, sb.toString(), "确定", "魔豆余额不足");
		}
	}
	
	public void getMyMarryInfo() {
	}
	
	/**
	 * Returns true only when the config "need_bind" is 1 and "bind_phone" is not 1. Example:
	 * need_bind=1 and bind_phone=0 give true, need_bind=1 and bind_phone=1 give false, and
	 * need_bind=0 always gives false.
	 */
	public boolean checkNeedBind(){
		// 需要绑定且尚未绑定手机时返回true
		boolean needBind;
		if(coShareprefence == null){
			coShareprefence = new UserconfigShareprefence(XiehouApplication.getInstance());
		}
		System.out.println(coShareprefence.getIntConfig("need_bind", 0)+" --------needbind");
		System.out.println(coShareprefence.getIntConfig("bind_phone", 0)+" --------bind");
		if(coShareprefence.getIntConfig("need_bind", 0) == 1){
			needBind = true;
			// 已绑定
			if(coShareprefence.getIntConfig("bind_phone",0)==1){
				needBind = false;
			}
		}else {
			//默认不需要绑定
			needBind = false;
		}
		return needBind;
	}
	
	public void showBindDialog(){
		if (mCommDialog == null) {
			mCommDialog = new CommDialog(this);
		}
		// The first listener closes the dialog and opens the phone-binding screen; the second
		// listener only closes it.
		mCommDialog.showDialogComm(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommDialog.dismiss();
				Intent intent=new Intent(BaseActivity.this,BindPhoneActivity.class);
				startActivity(intent);
			}
		}, 99, "", new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommDialog.dismiss();
			}
		});
	}

	/*
	 * 子类沿用的标题栏、加载状态与当前用户的成员：同一组标题控件(title_left_tv/title_tv/title_right_tv/
	 * title_right_imagebutton/progress_title)在不同子类里的各种名字，findTitleView()时一并赋值。
	 */
	public TextView titleText,titleView,titleTv,titleCenterText,titleCenterTv,titleTextView;
	/**
	 * All these names share the same view references as the fields above and are assigned in
	 * bindTitleViews.
	 */
	public TextView titleLeftText,titleLeftView,titleLeftTv,titleLeft,titleLeftButton,leftButton,leftTitleView,leftTitleTv,leftText,backButton,backText;
	public TextView titleRightText,titleRightView,titleRightTv,titleRight,rightButton,rightText,rightTitleView,rightTitleTv,shareButton;
	public ImageButton titleRightButton,titleRightImage,titleRightImageButton,rightImage;
	public ProgressBar titleProgressBar,progressView;
	/** 当前登录用户的uid与登录码(loginCode)，onCreate时从用户配置读取 */
	public String userId,uid,currentUid,loginCode,token,sessionKey,userKey;
	/** 请求进行中的标记 */
	public boolean isLoading,isRequesting,requesting,sharing,pending,quietLoading,isBegin,shouldFinish,finishRequested,paramsInvalid,invalidInit,titleEmpty;
	/**
	 * Set to true and false in onResume, and the reverse in onPause.
	 */
	public boolean isForeground,paused;
	public int requestType,page,currentPage,loadCount,headerMode,sortType,type;
	public int pageSize=20;
	/** 与屏幕同宽的正方形图片边长 */
	public int picSize,imageSize;
	/**
	 * getClass() runs per instance, so the tag is the runtime subclass's simple name.
	 */
	public String requestTag=getClass().getSimpleName(),searchKeyword;
	public Handler handler,uiHandler;
	public android.widget.LinearLayout loading_tv;

	/**
	 * Copies references, not live links: it runs on every setContentView through findTitleIds, so
	 * the aliases follow the current layout, and a null source makes every alias of it null.
	 */
	private void bindTitleViews(){
		titleText=titleView=titleTv=titleCenterText=titleCenterTv=titleTextView=title_tv;
		titleLeftText=titleLeftView=titleLeftTv=titleLeft=titleLeftButton=leftButton=leftTitleView=leftTitleTv=leftText=backButton=backText=title_left_tv;
		titleRightText=titleRightView=titleRightTv=titleRight=rightButton=rightText=rightTitleView=rightTitleTv=shareButton=title_right_tv;
		titleRightButton=titleRightImage=titleRightImageButton=rightImage=title_right_imagebutton;
		titleProgressBar=progressView=progress_title;
	}

	/**
	 * Values are read once in onCreate; later changes to the stored user info reach only the
	 * getters, and even then subject to their caching.
	 */
	private void initUserFields(){
		userId=uid=currentUid=getMyUid();
		loginCode=token=sessionKey=userKey=getLoginKey();
		picSize=imageSize=screenWidth;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground=false;
		paused=true;
	}

	public void initTitleBar(){
		findTitleView();
	}

	public void initTitle(){
		findTitleView();
	}

	public void initTitleViews(){
		findTitleView();
	}

	public void findTitleViews(){
		findTitleView();
	}

	public void setTitleBar(){
		findTitleView();
	}

	public void showProgress(){
		// showProgress, showLoading and similar methods all map to setLoading, so they all set
		// loading and open the dialog; a missing type defaults to 0.
		setLoading(0, "正在加载中，请稍候...");
	}

	public void showProgress(String content){
		setLoading(0, content);
	}

	public void showProgress(int type,String content){
		setLoading(type, content);
	}

	public void showProgressDialog(int type,String content){
		setLoading(type, content);
	}

	public void showLoading(int type,String content){
		setLoading(type, content);
	}

	protected void showLoadingDialog(){
		setLoading(0, "数据加载中...");
	}

	public void hideProgress(){
		// All the hide and dismiss variants end in setUnloading.
		setUnloading();
	}

	public void dismissProgressDialog(){
		setUnloading();
	}

	public void dismissLoadingDialog(){
		setUnloading();
	}

	/** 上一个请求未返回时的提示 */
	public void showBusyTip(int index){
		// Only index 1 shows the "request in progress" toast; every other index does nothing. The
		// aliases below forward to this method.
		if(index==1)
			XiehouApplication.getInstance().showToast("正在请求中，请稍候...");
	}

	public void showBusy(int index){
		showBusyTip(index);
	}

	public void showRequestingTip(int index){
		showBusyTip(index);
	}

	public void showStateTip(int index){
		showBusyTip(index);
	}

	public void showTip(int index){
		showBusyTip(index);
	}

	public void showLoadState(int index){
		showBusyTip(index);
	}

	public void onLoadPending(int index){
		showBusyTip(index);
	}

	public void showError(String content){
		// Clears any loading indicator before showing the message as a toast.
		setUnloading();
		XiehouApplication.getInstance().showToast(content);
	}

	public void showError(){
		showError("请求失败，请稍后再试...");
	}

	/** 请求失败的消息：错误信息在obj或"error_msg"中 */
	public void handleError(Message msg){
		// Clears the three request flags; the loading flag itself is cleared by setUnloading in
		// showError.
		isLoading=false;
		isRequesting=false;
		requesting=false;
		String error=null;
		if(msg!=null){
			// A String in obj takes priority. Otherwise the bundle's "error_msg" is read, and
			// peekData avoids creating an empty Bundle. A missing or invalid message falls back to
			// the default failure text.
			if(msg.obj instanceof String)
				error=(String) msg.obj;
			else if(msg.peekData()!=null)
				error=msg.getData().getString("error_msg");
		}
		showError(Commtool.stringValid(error)?error:"请求失败，请稍后再试...");
	}

	public void handleErrorMessage(Message msg){
		handleError(msg);
	}

	public void showErrorMessage(Message msg){
		handleError(msg);
	}

	public void showResultMessage(Message msg){
		handleError(msg);
	}

	public void refreshUnread(){
		// All the refresh variants schedule the delayed unread-count update, which only runs when
		// the layout has a counter.
		setUnreadCount();
	}

	public void refreshUnreadCount(){
		setUnreadCount();
	}

	public void refreshUnreadNotification(){
		setUnreadCount();
	}

	public String getNickname(){
		return getMyName();
	}

	public String getLoginUid(){
		return getMyUid();
	}

	public String getCurrentUid(){
		return getMyUid();
	}

	public String getLoginCode(){
		return getLoginKey();
	}

	public String getUserToken(){
		return getLoginKey();
	}

	public String getSessionKey(){
		return getLoginKey();
	}

	/** 请求所带的当前用户(uid)与其登录码 */
	public String getQueryParam(){
		// Returns only the uid; getExtraParam supplies the login key separately.
		return getMyUid();
	}

	public String getExtraParam(){
		return getLoginKey();
	}

	/*
	 * 表情面板、列表与任务的回调，子类覆盖并先调用super
	 */
	public void onFaceSelected(int group,int position){
	}

	public void onFaceClick(int group,int position){
	}

	public void onFaceItemClick(int group,int position){
	}

	public void onFaceDelete(){
		// The delete hooks forward to deleteFaceImage and the text hooks to setFaceContent, both
		// empty here, so a subclass can override either the hook or its target.
		deleteFaceImage();
	}

	public void deleteLastChar(){
		deleteFaceImage();
	}

	public void insertFace(String face){
		setFaceContent(face);
	}

	public void onFaceText(String text){
		setFaceContent(text);
	}

	/**
	 * Empty hooks; subclasses override the ones they use.
	 */
	protected void onLoadData(){
	}

	public void loadMore(int page,int size){
	}

	public void onTaskClaim(QuestionAdapter questionAdapter,int type){
	}

	/** The screen's send/commit action; screens with one override it. */
	public void submit(){
	}
}
