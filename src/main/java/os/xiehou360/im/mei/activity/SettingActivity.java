/*
 * Builds the settings screen: onCreate looks up the views, routes each row's tap to the shared
 * onClick, starts a background scan of the image cache and asks the server for the channel-live
 * state. onResume then redraws every row's status text from the two preference stores, so values
 * changed in the sub-screens show up on return. Password, cache clearing and logout first show a
 * CommDialog whose confirm button runs one of the three listener fields. Network replies arrive
 * through despatch and handleErrorInfo, which repost them to the handler on the main thread; a
 * 6060 reply is saved as channel_live_state and the channel row is redrawn.
 */
package os.xiehou360.im.mei.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.branevia.imageview.loader.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.BindPhoneActivity;
import os.xiehou360.im.mei.activity.unlogin.LoginGuideActivity;
import os.xiehou360.im.mei.activity.unlogin.SettingHasbindActivity;
import os.xiehou360.im.mei.app.NoteInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.SettingShareprefence;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import os.xiehou360.im.mei.http.request.entity.AccountRequest;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.SlideSwitch;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements
		OnClickListener, HttpMsg,com.cn.nortenex.andengine.factory.HttpMsg {

	private LinearLayout me_broadcast_head_mode_ll;
	private TextView me_broadcast_head_mode_tv;//广播头像模式
	
	private LinearLayout me_message_alert_ll;
	private TextView me_message_alert_tv;//消息提示模式
	
	private LinearLayout me_silent_time_ll;
	private TextView me_silent_time_tv;//静默时间模式
	/**
	 * Hour strings shown as "start:00 - end:00"; they are filled only in onResume, and only while
	 * silent mode is on.
	 */
	private String start_time;
	private String end_time;
	
	private LinearLayout me_set_passowrd_ll;
	private LinearLayout me_black_list_ll;
	private LinearLayout me_help_feedback_ll;
	private LinearLayout me_exit_account_ll;
	
	private LinearLayout me_clear_cache_ll;
	private TextView me_cache_tv;
	
	private LinearLayout me_about_lianai_ll;
	
	private SharedPreferences settingPreferences;
	private Resources resources;
	
	private LinearLayout me_set_bind_ll;//绑定手机
	private TextView me_bind_state_tv;
	
	private LinearLayout me_chat_bg_ll;//自定义聊天背景
	private ImageView img_chat_bg;
	private UserconfigShareprefence userconfigShareprefence;
	private ImageLoader imageLoader;
	private FrameLayout head_frame;
	private TextView me_set_new_tv;
	
	private CommDialog commDialog;
	private LinearLayout me_stealth_ll;
	private TextView me_stealth_tv;//隐身模式
	
	private SlideSwitch slideSwitch1;
	private LinearLayout me_channel_talk_ll;
	private TextView me_channel_live_tv;

	/**
	 * Confirm action of the clear-cache dialog: it closes the dialog and starts clearCacheTask
	 * unless loading is set, so repeated taps don't start a second delete.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(commDialog!=null){
				commDialog.dismiss();
			}
			if(!loading){
				new clearCacheTask().execute();
			}
		}
	};
	
	/**
	 * Confirm action of the logout dialog. Notifications, user data, NoteInfo and sign_close are
	 * cleared before XiehouApplication.logout(). After that the stay time is recorded, the login
	 * guide is opened and the finish action is broadcast.
	 */
	OnClickListener exitClickListener = new OnClickListener() {
		
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			
			if(commDialog!=null){
				commDialog.dismiss();
			}

	        
            // 用于取消向通知区发通知
            try {
            	// A failure while cancelling notifications is swallowed so the rest of the logout
            	// still runs.
            	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    			notificationManager.cancelAll();
			} catch (Exception e) {
			}
            
			//清空数据信息
			SGUserInfo.clear(SettingActivity.this);

			/**
			 * 清理NoteInfo
			 */
			NoteInfo.getNoteInfo().clearMap();
			
			UserconfigShareprefence userconfigShareprefence=new UserconfigShareprefence(getApplicationContext());
			userconfigShareprefence.setConfig("sign_close","");
			
			//注销账号操作
			XiehouApplication.getInstance().logout();
			//记录停留时间
			userconfigShareprefence.setAppInfo_String("stay_time", Commtool.getCurrentdate());
            Intent it=new Intent(SettingActivity.this,LoginGuideActivity.class);
            startActivity(it);
            
            Intent itIntent=new Intent("com.xiehou.action.finish");
            SettingActivity.this.sendBroadcast(itIntent);
            
		}
	};
	
	/**
	 * Confirm action of the bind-first prompt shown before a password change; unlike the bind row,
	 * it opens BindPhoneActivity without the page_bind extra.
	 */
	OnClickListener bindClickListener = new OnClickListener() {
		
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			
			if(commDialog!=null){
				commDialog.dismiss();
			}
            Intent itIntent=new Intent(SettingActivity.this,BindPhoneActivity.class);
            startActivity(itIntent);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// Both preference stores must exist before initWidget and onResume read from them.
		settingPreferences = SettingShareprefence.getSettingSharedpre(getApplicationContext());
		userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
		imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());
		resources = getResources();
		findWidget();
		initWidget();
		// The cache size is measured off the main thread; me_cache_tv is filled in when
		// getCacheTask finishes.
		new getCacheTask().execute();
		//获取频道直播状态
		getChannelLiveStatus();
	}
	
	/**
	 * The chat-background frame is shown only when chat_bg_small holds a valid string; that value
	 * is then loaded into img_chat_bg, with img_default as the placeholder.
	 */
	private void setImage(){
		if(!Commtool.stringValid(userconfigShareprefence.getValue("chat_bg_small", ""))){
			head_frame.setVisibility(View.GONE);
		}else if(Commtool.stringValid(userconfigShareprefence.getValue("chat_bg_small", ""))){
			head_frame.setVisibility(View.VISIBLE);
			imageLoader.download(userconfigShareprefence.getValue("chat_bg_small", ""), img_chat_bg, R.drawable.img_default);
		}else{
			head_frame.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redone on every resume, not just in onCreate, because the sub-screens opened from here
		// change these values; remind defaults to on and auto_load_head defaults to the
		// all-networks text.
		me_message_alert_tv.setText(settingPreferences.getBoolean("remind", true) ? "开启" : "关闭");
		me_broadcast_head_mode_tv.setText(userconfigShareprefence.getBooleanConfig("auto_load_head", true)?R.string.me_auto_load_head_all:R.string.me_auto_load_head_wifi);
		if (!settingPreferences.getBoolean("silent", false)){
			me_silent_time_tv.setText("");
		}else{
			// The defaults 23 and 6 give "23:00 - 6:00" when silent is on but no hours are stored.
			start_time = settingPreferences.getString("start_time", "23");
			end_time = settingPreferences.getString("end_time", "6");
			me_silent_time_tv.setText(start_time + ":00 - " + end_time + ":00");
		}
		setBindInfo();
		setImage();
		changeoOnline();
		channelState();
	}

	private void findWidget() {
		findTitleView();
		me_broadcast_head_mode_ll = (LinearLayout) findViewById(R.id.me_broadcast_head_mode_ll);
		me_broadcast_head_mode_tv = (TextView) findViewById(R.id.me_broadcast_head_mode_tv);
		me_message_alert_ll = (LinearLayout) findViewById(R.id.me_message_alert_ll);
		me_message_alert_tv = (TextView) findViewById(R.id.me_message_alert_tv);
		me_silent_time_ll = (LinearLayout) findViewById(R.id.me_silent_time_ll);
		me_silent_time_tv = (TextView) findViewById(R.id.me_silent_time_tv);
		me_set_passowrd_ll = (LinearLayout) findViewById(R.id.me_set_passowrd_ll);
		me_black_list_ll = (LinearLayout) findViewById(R.id.me_black_list_ll);
		me_help_feedback_ll = (LinearLayout) findViewById(R.id.me_help_feedback_ll);
		me_exit_account_ll = (LinearLayout) findViewById(R.id.me_exit_account_ll);
		me_clear_cache_ll = (LinearLayout) findViewById(R.id.me_clear_cache_ll);
		me_about_lianai_ll = (LinearLayout) findViewById(R.id.me_about_lianai_ll);
		me_cache_tv = (TextView) findViewById(R.id.me_cache_tv);
		me_set_bind_ll = (LinearLayout) findViewById(R.id.me_set_bind_ll);
		me_bind_state_tv = (TextView) findViewById(R.id.me_bind_state_tv);
		me_chat_bg_ll = (LinearLayout) findViewById(R.id.me_chat_bg_ll);
		img_chat_bg = (ImageView) findViewById(R.id.img_chat_bg);
		head_frame = (FrameLayout) findViewById(R.id.head_frame);
		me_set_new_tv = (TextView) findViewById(R.id.me_set_new_tv);
		me_stealth_ll = (LinearLayout) findViewById(R.id.me_stealth_ll);
		me_stealth_tv = (TextView) findViewById(R.id.me_stealth_tv);
		slideSwitch1 = (SlideSwitch) findViewById(R.id.slideSwitch1);
		me_channel_talk_ll = (LinearLayout) findViewById(R.id.me_channel_talk_ll);
		me_channel_live_tv = (TextView) findViewById(R.id.me_channel_live_tv);
	}

	/**
	 * Every row uses this activity as its click handler, and onClick dispatches on the view id.
	 */
	private void initWidget() {
		me_message_alert_ll.setOnClickListener(this);
		me_silent_time_ll.setOnClickListener(this);
		me_set_passowrd_ll.setOnClickListener(this);
		me_black_list_ll.setOnClickListener(this);
		me_help_feedback_ll.setOnClickListener(this);
		me_exit_account_ll.setOnClickListener(this);
		me_clear_cache_ll.setOnClickListener(this);
		me_about_lianai_ll.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		me_broadcast_head_mode_ll.setOnClickListener(this);
		me_set_bind_ll.setOnClickListener(this);
		me_stealth_ll.setOnClickListener(this);
		
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.me_setting);
		title_right_tv.setVisibility(View.GONE);
		
        me_chat_bg_ll.setOnClickListener(this);
        me_set_new_tv.setVisibility(View.GONE);
        
        // Stores the switch status as night_mode and broadcasts the change so the mode can switch
        // at once; a status above 0 counts a click under PAGE_HOUSE06, otherwise under
        // PAGE_HOUSE07.
        slideSwitch1.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChanged(SlideSwitch obj, int status) {
				userconfigShareprefence.setAppInfo_Int("night_mode", status);
				//发广播，来动态切换模式
				Intent it=new Intent("com.xiehou.nightmode.change");
				sendBroadcast(it);
				if(status>0){
					userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_HOUSE06, 0);
				}else{
					userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_HOUSE07, 0);
				}
			}
		});
        // Sets the switch from the saved night_mode: for example 1 gives true, while 0 or a
        // missing value gives false.
        slideSwitch1.setStatusUnListener(userconfigShareprefence.getAppInfo_Int("night_mode", 0)>0?true:false);
        
        me_channel_talk_ll.setOnClickListener(this);
	}
	
	/**
	 * 关于频道直播、语聊直播的状态
	 */
	private void getTalkLiveStatus(){
		// Requests live info of type 3 for the current uid with code 1026; a reply comes back to
		// the handler as what 1026.
		AccountRequest accountRequest = new AccountRequest(XiehouApplication.getInstance(), this ,"http://service.example/call.do?cmd=lianlian.liveInfo", 1026);
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("type", 3);
		map.put("uid", getMyUid());
		accountRequest.requestActions(map, 0, null);
	}
	
	private void getChannelLiveStatus(){
		// Asks for the channel-live state with code 6060; the handler stores the reply's arg1 and
		// redraws the row.
		ChannelRequest channelRequest = new ChannelRequest(SettingActivity.this, this, 6060);
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		channelRequest.sendRequest(map, 0, null);
	}
	
	private void showState(){
		userconfigShareprefence.getIntConfig("talk_live", -1);
	}
	
	private void channelState(){
		// A value of -1 means no state is known, so the row is hidden; 0 shows 开启 and any other
		// value shows 关闭.
		int channel_live = userconfigShareprefence.getIntConfig("channel_live_state", -1);
		if(channel_live==-1){
			me_channel_talk_ll.setVisibility(View.GONE);
		}else{
			me_channel_talk_ll.setVisibility(View.VISIBLE);
			me_channel_live_tv.setText(channel_live==0?"开启":"关闭");
		}
	}
	
	private void setBindInfo(){
		me_bind_state_tv.setVisibility(View.VISIBLE);
		// A bind_phone of 0 or missing means unbound: a warning icon is drawn left of the text,
		// and its bounds are set to its minimum size because setCompoundDrawables draws nothing
		// without bounds. Any other value shows bound in green with no icon.
		if(userconfigShareprefence.getIntConfig("bind_phone", 0)==0){
			me_bind_state_tv.setText("未绑定");
			Drawable drawable =resources.getDrawable(R.drawable.ic_exclamatory);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			me_bind_state_tv.setCompoundDrawables(drawable, null, null, null);
			me_bind_state_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
		}else{
			me_bind_state_tv.setText("已绑定");
			me_bind_state_tv.setCompoundDrawables(null, null, null, null);
			me_bind_state_tv.setTextColor(resources.getColor(R.color.bind_color_green));
		}
	}
	
	private void changeoOnline(){
		// A hide value of 0 shows visible; any other value shows stealth.
		int online = userconfigShareprefence.getIntValue("hide", 0);
		if(online==0){
			me_stealth_tv.setText("可见");
		}else{
			me_stealth_tv.setText("隐身");
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		//消息提示模式
		case R.id.me_message_alert_ll:
			it = new Intent(SettingActivity.this, SettingMessageActivity.class);
			startActivity(it);
			break;
			//静默时间模式
			case R.id.me_silent_time_ll:
				it = new Intent(SettingActivity.this, SilentSettingActivity.class);
				// Passes the current silent settings; here unset hours default to null, not to
				// onResume's 23 and 6.
				it.putExtra("silent", settingPreferences.getBoolean("silent", false));
				it.putExtra("start_time", settingPreferences.getString("start_time", null));
				it.putExtra("end_time", settingPreferences.getString("end_time", null));
				startActivity(it);
				break;
				
			case R.id.me_channel_talk_ll:
				it = new Intent(SettingActivity.this,SettingTalkLiveActivity.class);
				it.putExtra("type", 1);
				startActivity(it);
				break;
				
			//广播头像模式
			case R.id.me_broadcast_head_mode_ll:
                it=new Intent(SettingActivity.this,SettingAutoLoadHeadActivity.class);
                startActivity(it);
				break;
				
			case R.id.me_chat_bg_ll:
                it=new Intent(SettingActivity.this,SetChatBackgroundModeActivity.class);
                startActivity(it);
				break;
				
			case R.id.me_stealth_ll:
                it=new Intent(SettingActivity.this,SettingStealthActivity.class);
                startActivity(it);
				break;
				
			case R.id.me_set_bind_ll:
				// Unbound users go to binding with page_bind set to true; bound users go to the
				// already-bound screen.
				if(userconfigShareprefence.getIntConfig("bind_phone", 0)==0){
					it=new Intent(SettingActivity.this,BindPhoneActivity.class);
					it.putExtra("page_bind", true);
					startActivity(it);
				}else{
					it=new Intent(SettingActivity.this,SettingHasbindActivity.class);
					startActivity(it);
				}
				break;
				
			case R.id.me_set_passowrd_ll:
				//未绑定手机的第三方登录或无密码账号，先提示绑定
				if((userconfigShareprefence.getIntConfig("bind_phone", 0)==0&&SharedPreEditor.getUserInfo(this, "OpenId")!=null)
				||(userconfigShareprefence.getIntConfig("bind_phone", 0)==0&&StringUtils.isEmpty(SharedPreEditor.getUserInfo(this, "PassWord")))){
					// One CommDialog is created lazily and reused by the password, cache and
					// logout prompts, each passing its own listener and dialog type.
					if(commDialog==null){
						commDialog = new CommDialog(SettingActivity.this);
					}
					commDialog.showDialogComm(bindClickListener, 10, null, null);
				}else{
					it = new Intent(SettingActivity.this, SettingPasswordActivity.class);
					startActivity(it);
				}
				break;
				
			case R.id.me_black_list_ll:
				it = new Intent(SettingActivity.this, SettingBlackListActivity.class);
				startActivity(it);
				break;
				
			case R.id.me_help_feedback_ll:
				it = new Intent(SettingActivity.this, FeedbackListActivity.class);
				startActivity(it);
				break;
				
			case R.id.me_about_lianai_ll:
				it = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(it);
				break;
				
			case R.id.me_clear_cache_ll:
				// Taps are ignored while cache is true, that is while getCacheTask is still
				// measuring.
				if(!cache){
					if(commDialog==null){
						commDialog = new CommDialog(SettingActivity.this);
					}
					commDialog.showDialogComm(onClickListener, 31, null, null);
				}
				break;
				
			case R.id.me_exit_account_ll:
				if(commDialog==null){
					commDialog = new CommDialog(SettingActivity.this);
				}
				commDialog.showDialogComm(exitClickListener, 2, null, null);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Set to true at the start of getCacheTask's background work and back to false in its
	 * onPostExecute.
	 */
	private boolean cache;
	class getCacheTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			cache = true;
			// Byte size of <external storage>/xiehou/image_cache as reported by
			// FileUtil.getFilesize.
			return FileUtil.getFilesize(Environment.getExternalStorageDirectory().getPath()+File.separator+"xiehou"+File.separator+"image_cache");
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			cache = false;
			DecimalFormat fnum = new DecimalFormat("##0.0");
			// Converts bytes to megabytes with one decimal: 5242880 / 1048576 gives 5.0M, and
			// 524288 gives 0.5M because the pattern keeps a leading zero.
			me_cache_tv.setText(fnum.format(Double.valueOf(result)/(1024*1024))+"M");
		}
		
	}
	
	class clearCacheTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading state before the delete starts on the background thread.
			setLoading(R.string.loading_data, "正在清理，请稍后...");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			FileUtil.deleteCacheFile(new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"xiehou"+File.separator+"image_cache"));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setUnloading();
			// Sets the size to 0M directly instead of measuring the folder again.
			me_cache_tv.setText("0M");
			XiehouApplication.getInstance().showToast("清理完成");
		}
		
	}
	
	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		// Reposts the reply to the main thread, keeping only the type, the first result and arg1,
		// which is what the handler reads.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = type;
			msg.obj = object;
			msg.arg1 = arg1;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void despatch(Object result1,Object result2,Object result3,Object result4,int type,
			int page,int count,int retryIndex) {
		// Same forwarding for the other request interface, with page in arg1 and count in arg2.
		Message message = new Message();
		message.what = type;
		message.arg1 = page;
		message.arg2 = count;
		message.obj = result1;
		handler.sendMessage(message);
	
	}

	@Override
	public void handleErrorInfo(String error_msg,String url,int error_type,
			int method_type,int index,int page) {
		
	}
	
	@Override
	public void handleErrorInfo(String err, int code, int index) {
		if (handler != null) {
			Message msg = Message.obtain();
			// Errors are posted with what 100000, a value the handler has no branch for.
			msg.what = 100000;
			msg.obj = err;
			msg.arg1 = code;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 消息句柄
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the activity began finishing are dropped, so no view is
			// touched.
			if (isFinishing())
				return;
			
			if(msg.what==6060){
				// Saves the server's arg1 so onResume shows the same state later, then redraws the
				// row right away.
				userconfigShareprefence.setIntConfig("channel_live_state", msg.arg1);
				//刷新直播状态
				channelState();
			}
			
			if(msg.what==1026){
			}
		}
	};
	
}
