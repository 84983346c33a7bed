/*
 * Edits four accost settings (time, info, auth and vip). Each one is kept as an index into a
 * string-array resource and stored in UserconfigShareprefence. onCreate reads the stored indexes
 * (0 when absent), loads the option arrays and runs saveSettings, then binds the views and writes
 * the labels. Tapping a row calls showOptions with a type from 0 to 3 and the matching array, and
 * OptionItemClickListener is built for that type. Network callbacks are repackaged as Messages and
 * handled by SettingHandler.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.net.core.callback.ResultCallback;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;

public class SettingAccostedActivity extends BaseActivity implements View.OnClickListener,ResultCallback{
	private LinearLayout timeLayout,infoLayout,authLayout,vipLayout;
	TextView timeText,infoText,authText,vipText;
	UserconfigShareprefence settingStore;
	String[] timeOptions,infoOptions,authOptions,vipOptions;
	int timeIndex,infoIndex,authIndex,vipIndex;
	CommListviewDialog optionDialog;
	CommDialog commDialog;
	private Handler handler;
	View.OnClickListener onClickListener=new OptionClickListener(this); 
		
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_accosted);
		settingStore=new UserconfigShareprefence(getApplicationContext());
		timeIndex=settingStore.getInt("accosted_time", 0);
		infoIndex=settingStore.getInt("accosted_info", 0);
		authIndex=settingStore.getInt("accosted_auth", 0);
		vipIndex=settingStore.getInt("accosted_vip", 0);
		Resources res=getResources();
		timeOptions=res.getStringArray(R.array.accosted_setting_time);
		infoOptions=res.getStringArray(R.array.accosted_setting_info);
		authOptions=res.getStringArray(R.array.accosted_setting_auth);
		vipOptions=res.getStringArray(R.array.accosted_setting_vip);
		// Runs before any view exists and depends only on the indexes just read. This way the
		// accosted_setting flag and the change broadcast match the stored values as soon as the
		// screen opens.
		saveSettings();
		findViews();
		setupViews();
		initHandler();
		// Must run after findViews and after the arrays are loaded, since it reads both.
		updateLabels();
	}
	private AdapterView.OnItemClickListener createItemClickListener(final int type) {
        return new OptionItemClickListener(this, type);
    }
	private void updateLabels(){
		// An index outside its array throws, and the catch stops silently. Labels set before the
		// bad one keep their new text, and the labels after it stay unchanged. For example, a
		// stored authIndex of 4 with a three-entry array updates the time and info labels only.
		try{
			timeText.setText(timeOptions[timeIndex]);
			infoText.setText(infoOptions[infoIndex]);
			authText.setText(authOptions[authIndex]);
			vipText.setText(vipOptions[vipIndex]);
		}catch(Exception e){}
	}
	private void showOptions(int optionType,String[] options){
		// The dialog is created once and reused. Each call replaces its items and its click
		// listener, so the listener's type matches the array passed in with it.
		if(optionDialog==null) optionDialog=new CommListviewDialog(this);
		optionDialog.setItems(options, R.string.operation);
		optionDialog.setOnItemClickListener(createItemClickListener(optionType));
	}
	final void saveSettings(){
		// The flag is true when any one index is non-zero. For example, time 0, info 0, auth 2 and
		// vip 0 give true, and all four at 0 give false. The broadcast is sent either way.
		if(authIndex>0||infoIndex>0||timeIndex>0||vipIndex>0){
			settingStore.putBoolean("accosted_setting",true);
		}else{
			settingStore.putBoolean("accosted_setting", false);
		}
		Intent intent=new Intent("com.xiehou.action.me.change_data");
		intent.putExtra("type",3);
		sendBroadcast(intent);
		
	}
	
	private void initHandler(){
		handler=new SettingHandler(this);
	}
	
	private void findViews(){ 
		initTitleBar();
		timeLayout=(LinearLayout) findViewById(R.id.setting_accosted_time_ll);
		infoLayout=(LinearLayout) findViewById(R.id.setting_accosted_info_ll);
		authLayout=(LinearLayout) findViewById(R.id.setting_accosted_auth_ll);
		vipLayout=(LinearLayout) findViewById(R.id.setting_accosted_vip_ll);
		timeText=(TextView) findViewById(R.id.setting_accosted_time_tv);
		infoText=(TextView) findViewById(R.id.setting_accosted_info_tv);
		authText=(TextView) findViewById(R.id.setting_accosted_auth_tv);
		vipText=(TextView) findViewById(R.id.setting_accosted_vip_tv);
	}
	private void setupViews(){
		leftButton.setOnClickListener(this);
		titleText.setText(R.string.me_accosted_setting);
		rightButton.setVisibility(View.GONE);
		leftButton.setText(R.string.back);
		timeLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		authLayout.setOnClickListener(this);
		vipLayout.setOnClickListener(this);
	}
	@Override
	public void onResult(Object obj, Object retCode, Object extra,
			int requestType, int flag, int id) {
		Message message = new Message();
		// Only the request type, flag and id are forwarded; the result object is dropped.
		message.arg1=flag;
		message.arg2=id;
		message.what=requestType;
		handler.sendMessage(message);
		
	}
	@Override
	public void onFailure(String strMsg, int flag, int id) {
		Message message = new Message();
		// what 100000 marks a failure for the handler; the message text rides in obj.
		message.what = 100000;
		message.obj = strMsg;
		handler.sendMessage(message);
		
	}
	@Override
	public void onClick(View v) {
		// Row ids map to option types 0 time, 1 info, 2 auth and 3 vip, and the same number is
		// given to the item click listener.
		switch(v.getId()){
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.setting_accosted_time_ll:
			showOptions(0,timeOptions);
			break;
		case R.id.setting_accosted_info_ll:
			showOptions(1,infoOptions);
			break;
		case R.id.setting_accosted_auth_ll:
			showOptions(2,authOptions);
			break;
		case R.id.setting_accosted_vip_ll:
			showOptions(3,vipOptions);
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		// Pending messages are dropped so nothing reaches the handler after teardown.
		if(handler!=null)handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
