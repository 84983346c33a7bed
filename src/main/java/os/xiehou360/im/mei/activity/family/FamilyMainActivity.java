package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseFragmentActivity;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;
import com.cn.nortenex.andengine.entity.RequestCallback;

public class FamilyMainActivity extends BaseFragmentActivity implements View.OnClickListener, RequestCallback , BroadcastListener{
	
	private TextView titleLeft, titleRight, titleText;
	private UniqueRadioGroup tabGroup;
	private List fragments;
	private Handler handler;
	private boolean openedFromNotice;
	private TextView unreadText;
	private UserconfigShareprefence sharedPrefs;
	public int screenWidth, screenHeight;
	boolean dataLoaded;
	private BaseReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_main);
		openedFromNotice = getIntent().getBooleanExtra("info", false);
		receiver = new BaseReceiver(this, this);
		receiver.register(new String[]{"com.xiehou.action.family.diamic_unread"});
		initFragments();
		initTabs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}

	private void initFragments() {
		dataLoaded = false;
		sharedPrefs = new UserconfigShareprefence(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		fragments = new ArrayList();
		FamilyHotFragment f1 = new FamilyHotFragment();
		fragments.add(f1);
		FamilySearchFragement f2 = new FamilySearchFragement();
		fragments.add(f2);
		FamilyMessageFragment f3 = new FamilyMessageFragment();
		fragments.add(f3);
		handler = new TabHandler(this);
	}
	
	void updateRightButton(int resId){
		if(resId==R.id.rb_hot_family){
			titleRight.setVisibility(View.VISIBLE);
		}else{
			titleRight.setVisibility(View.GONE);
		}
	}
	
	final void onTabSelected(int position) 
	{
		switch (position) 
		{
			case 0:
				titleText.setText(R.string.hot_family);
				break;
			case 1:
				titleText.setText(R.string.family_search);
				break;
			case 2:
				titleText.setText(R.string.family_dynamic);
				refreshUnreadCount();
				break;
	
		}
	}
	
	private void initTabs() {
		initTitleBar();
		titleLeft.setText(R.string.back);
		titleText.setText(R.string.hot_family);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText(R.string.family_create);
		initUnreadView();
		tabGroup = (UniqueRadioGroup)findViewById(R.id.contacts_rg);
		new TabChangeListener(this,this,fragments,R.id.fragment,tabGroup);
		if(openedFromNotice){
			tabGroup.setCheckedItem(R.id.rb_family_dynamic);
			onTabSelected(2);
			updateRightButton(R.id.rb_family_dynamic);
		}
	}
	
	private void initUnreadView() {
		unreadText = (TextView)findViewById(R.id.family_message_unread_tv);
		refreshUnreadCount();
	}
	
	private void refreshUnreadCount() {
		int unreadCount = sharedPrefs.getInt("family_dynamic_unread",0);
		if(unreadCount>0){
			unreadText.setVisibility(View.VISIBLE);
			unreadText.setText(unreadCount+"");
		}else{
			unreadText.setVisibility(View.GONE);
		}
	}
	
	public void initTitleBar() {
		titleLeft = (TextView)findViewById(R.id.title_left_tv);
		titleLeft.setOnClickListener(this);
		titleRight = (TextView)findViewById(R.id.title_right_tv);
		titleRight.setVisibility(View.GONE);
		titleRight.setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.title_tv);
	}

	@Override
	public void onSuccess(Object t0, Object t1, Object t2, int what, int length, int flag) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) t0);
		bundle.putSerializable("other_msg", (Serializable) t1);
		message.what = 52101;
		message.arg1 = what;
		message.arg2 = length;
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	@Override
	public void onError(String msg, int errorFlag, int index) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error_msg", msg);
		bundle.putInt("error_code", errorFlag);
		message.what = 52102;
		message.setData(bundle);
		message.obj = msg;
		message.arg1 = errorFlag;
		message.arg2 = index;
		handler.sendMessage(message);
	}
	
	@Override
	public void onClick(final View v) 
	{
		switch (v.getId()) 
		{
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			Intent intent = new Intent(this, FamilyCreateActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onBroadcast(Intent intent) {
		if(intent.getAction().equals("com.xiehou.action.family.diamic_unread")){
			refreshUnreadCount();
		}
	}
}
