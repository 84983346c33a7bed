/*
 * Shows the user's "other" menu page: sign-in and verification status, avatar, and buttons that
 * open the account, settings, profile, mall, fans, gift, level, verification and sign-in screens.
 * onCreate registers for avatar-change and sign-in broadcasts, binds the views, then builds the
 * Handler before any query is sent. If no balance is cached yet, it shows a loading dialog and
 * queries the server. The network callbacks wrap their results in Messages for that Handler, which
 * closes the dialog and either shows the error or stores balance, score and sign-in count in the
 * user preferences.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.UserRgquery;
import com.cn.nortenex.andengine.factory.HttpMsg_Dynamic_data;
import com.branevia.imageview.loader.ImageLoader;
import com.tencent.appwallsdk.QQAppWallSDK;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * Acts as its own click listener, broadcast listener and network callback, so every event arrives
 * through the methods below.
 */
public class OtherActivity extends Activity implements View.OnClickListener,IBroadcastReceiveListener,HttpMsg_Dynamic_data {
	private LinearLayout other_setting_ll;
	private LinearLayout other_account_ll;
	private LinearLayout other_info_ll;
	private LinearLayout other_mall_ll;
	private LinearLayout other_fans_ll;
	private LinearLayout other_gift_ll;
	private LinearLayout other_recomend_ll;
	private LinearLayout other_level_ll;
	private RelativeLayout other_auth_rl;
	private RelativeLayout other_sign_rl;
	private TextView is_sign_tv;
	private TextView is_auth_tv;
	private ImageView head_icon;
	private ImageView is_sign_img;
	private ImageView is_auth_img;
	/**
	 * Message.what codes shared by the two network callbacks and the Handler's switch.
	 */
	private final int ERROR = 2;
	private final int BEAN = 1;
	private Handler handler;	
	private ImageLoader imageDownloader;
	BaseReceiver baseReceiver;
	UserconfigShareprefence userconfigShareprefence;
	ImageView ic_sign_notification,ic_auth_notification;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_other);
		imageDownloader=ImageLoader.getInstance(OtherActivity.this);
		baseReceiver = new BaseReceiver(this, this);
		userconfigShareprefence=new UserconfigShareprefence(this);
		// Each of these actions leads to onReceive, which refreshes only the matching part of the
		// page.
		String[] actions = { "com.xiehou.action.changehead", "com.xiehou.action.signin" };
		baseReceiver.register(actions);
		// Must run before setSignText and setAuthText, which write into the views it looks up.
		findWidget();
		setSignText();
		setAuthText();
		Commtool.addActivity(this);
		initHandler();
		// A balance of -1 is the default for a missing key, so the query only runs when no balance
		// has been stored yet, e.g. on the first visit after login.
		if(userconfigShareprefence.getIntValue("balance", -1)==-1)
		{
		CommLoadingDialog.showDialog(this, "正在加载数据..", R.string.about);
		UserRgquery userRgquery=new UserRgquery(this,this);
		userRgquery.queryRg(SharedPreEditor.getUserInfo(this, "Uid"));
		}
	}

	private void initHandler() {
		// Created on the UI thread in onCreate, so the messages posted by handleErrorInfo and
		// getDynamicData are handled there, where the views and dialog may be touched.
		handler=new Handler()
		{			
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {			
				super.handleMessage(msg);
				// Closed for every message, so the loading dialog ends on both success and error.
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case ERROR://异常

					Commtool.messageBox(OtherActivity.this, String.valueOf(msg.obj));					
					break;				

				case BEAN:
					if (msg.obj!=null) {
						try {
							JSONObject jsonObject=new JSONObject(String.valueOf(msg.obj));
							// The server's "score" field is stored under the key "integral"; any
							// missing field throws JSONException and stops the remaining writes.
							userconfigShareprefence.setValue_int("balance", jsonObject.getInt("balance"));
							userconfigShareprefence.setValue_int("integral", jsonObject.getInt("score"));
							// The sign-in count is only written when none is stored, so a locally
							// kept value is not overwritten by the server's.
							if(userconfigShareprefence.getConfig("signin_count", null)==null)
								userconfigShareprefence.setConfig("signin_count", jsonObject.getString("signCount"));
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					break;	

				default:
					break;
				}
			}
		};
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (imageDownloader==null){
			imageDownloader=	ImageLoader.getInstance(OtherActivity.this);		
		}
		// Reloads the avatar on each return to the page, falling back to the default head drawable
		// while loading or when no image URL is stored.
		imageDownloader.download(SharedPreEditor.getUserInfo(OtherActivity.this, "Head"),head_icon,R.drawable.commhead);
		// Verification can change on another screen, so it is re-read here; sign-in status is
		// refreshed by the sign-in broadcast instead.
		setAuthText();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the app wall set up in findWidget.
		QQAppWallSDK.destory();	
		unregisterReceiver(baseReceiver);
		CommLoadingDialog.closeDialog();
	}
	
	private void setSignText() {
		// The page counts as signed in only if the stored "sign_date" falls on the current date;
		// with no stored date it shows the unsigned state with its notification badge.
		if (Commtool.isToday(Commtool.getCurrentdate(), userconfigShareprefence.getConfig("sign_date", null)))
		{
		is_sign_tv.setText("已签到");
		is_sign_img.setImageResource(R.drawable.ic_other_signed);
		ic_sign_notification.setVisibility(View.GONE) ;
		}
		else {
			is_sign_tv.setText("未签到");	
			is_sign_img.setImageResource(R.drawable.ic_other_unsign);
			ic_sign_notification.setVisibility(View.VISIBLE) ;
		}
	}
	private void setAuthText() {
		// Only the value 1 counts as verified; a missing key defaults to 0 and shows the
		// unverified state with its badge.
		if (userconfigShareprefence.getIntValue("isAuth", 0)==1)
		{
		is_auth_tv.setText("已认证");
		is_auth_img.setImageResource(R.drawable.ic_other_authed);
		ic_auth_notification.setVisibility(View.GONE) ;
		}
		else {
			is_auth_tv.setText("未认证");	
			is_auth_img.setImageResource(R.drawable.ic_other_unauth);
			ic_auth_notification.setVisibility(View.VISIBLE) ;
		}
	}
	private void findWidget() {

		other_account_ll=(LinearLayout)findViewById(R.id.other_account_ll);
		other_setting_ll=(LinearLayout)findViewById(R.id.other_setting_ll);
		other_info_ll=(LinearLayout)findViewById(R.id.other_info_ll);
		other_mall_ll=(LinearLayout)findViewById(R.id.other_mall_ll);
		other_fans_ll=(LinearLayout)findViewById(R.id.other_fans_ll);
		other_gift_ll=(LinearLayout)findViewById(R.id.other_gift_ll);
		other_level_ll=(LinearLayout)findViewById(R.id.other_level_ll);
		other_auth_rl=(RelativeLayout)findViewById(R.id.other_auth_rl);
		other_sign_rl=(RelativeLayout)findViewById(R.id.other_sign_rl);
		other_recomend_ll=(LinearLayout)findViewById(R.id.other_recomend_ll);
		
		head_icon=(ImageView)findViewById(R.id.head_icon);
		is_sign_tv=(TextView)findViewById(R.id.is_sign_tv);
		is_auth_tv=(TextView)findViewById(R.id.is_auth_tv);
		
		is_auth_img=(ImageView)findViewById(R.id.is_auth_img);
		is_sign_img=(ImageView)findViewById(R.id.is_sign_img);
		ic_auth_notification = (ImageView)findViewById(R.id.ic_auth_notification);
		ic_sign_notification = (ImageView)findViewById(R.id.ic_sign_notification);

		other_setting_ll.setOnClickListener(this);
		other_account_ll.setOnClickListener(this);
		other_info_ll.setOnClickListener(this);
		other_mall_ll.setOnClickListener(this);
		other_fans_ll.setOnClickListener(this);
		other_gift_ll.setOnClickListener(this);
		other_level_ll.setOnClickListener(this);
		other_auth_rl.setOnClickListener(this);
		other_sign_rl.setOnClickListener(this);

		// The recommend row is not given this activity as its click listener; tapping it is handed
		// to the app wall SDK as its trigger view.
		QQAppWallSDK.init(10460, this);	
		QQAppWallSDK.setTriggerView(other_recomend_ll); 		
		QQAppWallSDK.setAutoInstall(true); 
	}
 
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {

		case R.id.other_account_ll:
			Intent intent=new Intent(this,AccountActivity.class);
			startActivity(intent);
			break; 
		case R.id.other_setting_ll:
			Intent it=new Intent(this,SettingActivity.class);
			startActivity(it); 
			break;		
		case R.id.other_info_ll:
			Intent it1=new Intent(this,MyInformationActivity.class);
			startActivity(it1); 
			break;	
		case R.id.other_mall_ll:
			Intent it2=new Intent(this,MallActivity.class);		
			startActivity(it2); 
			break;	
		case R.id.other_fans_ll:
			Intent it3=new Intent(this,FriendActivity.class);
			startActivity(it3);
			break;	
		case R.id.other_gift_ll:
			Intent it4=new Intent(this,GiftRankActivity.class);
			it4.putExtra("uid", SharedPreEditor.getUserInfo(OtherActivity.this, "Uid"));
			startActivity(it4); 
			break;	
		case R.id.other_level_ll:
			Intent it5=new Intent(this,CharmRichTableActivity.class);
			it5.putExtra("uid", SharedPreEditor.getUserInfo(OtherActivity.this, "Uid"));
			// Passes 0 when the stored sex is 2 and 1 otherwise, including when no sex is stored
			// (default 1).
			it5.putExtra("which",userconfigShareprefence.getIntValue("sex", 1)==2?0:1); 
			startActivity(it5); 

			break;	
		case R.id.other_auth_rl:
			Intent it6=new Intent(this,AuthActivity.class);
			startActivity(it6);
			break;
		case R.id.other_sign_rl:
			Intent it7=new Intent(this,SignActivity.class);
			startActivity(it7);
			break;
		default:
			break;
		}

	}

	@Override
	public void onReceive(Intent intent) {
		// Avatar changes reload the head image from the stored "Head" URL; sign-in broadcasts only
		// redraw the sign-in row.
		if(intent.getAction().equals("com.xiehou.action.changehead"))
		{
			if (imageDownloader==null){
				imageDownloader=	ImageLoader.getInstance(OtherActivity.this);		
			}
			imageDownloader.download(SharedPreEditor.getUserInfo(OtherActivity.this, "Head"),head_icon,R.drawable.commhead);

		}else if(intent.getAction().equals("com.xiehou.action.signin")){
			setSignText();
		}
	}

	@Override
	public void handleErrorInfo(String errString) {
		// Only queues the error for the Handler, which shows it in a message box.
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = errString;
		handler.sendMessage(msg);
		
	}

	@Override
	public void getDynamicData(String jsonString) {
		// Hands the raw JSON string to the Handler, which parses it and updates the stored values.
		Message msg = new Message();
		msg.what = BEAN;
		msg.obj = jsonString;
		handler.sendMessage(msg);
	}
}
