/*
 * Shows the user's accost index as five heart icons and requests it again through UserRequest each
 * time the screen resumes. onCreate binds the views, fills the hearts list and draws the hearts
 * from the "accosted_index" value already in UserconfigShareprefence. onResume then calls
 * requestIndex. Its callbacks are wrapped into Messages for IndexHandler. The first request shows
 * a progress dialog; later ones only set loading.
 */
package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.app.net.core.callback.ResultCallback;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.entity.UserRequest;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.MyListview;

public class SettingAccostedIndexActivity extends BaseActivity implements View.OnClickListener,ResultCallback{
	private TextView headerText;
	private ImageView heart1, heart2, heart3, heart4, heart5;
	HeartAdapter adapter;
	private MyListview listView;
	private boolean firstLoad=true;
	private Handler handler;
	UserconfigShareprefence settingStore;
	private List hearts=new ArrayList();
	List items=new ArrayList();
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_accosted_index);
		settingStore=new UserconfigShareprefence(getApplicationContext());
		findViews();
		setupViews();
		initHandler();
		updateHearts();
	}
	private void requestIndex(){
		// onResume also runs right after onCreate, so firstLoad makes only that first request show
		// a progress dialog. Later resumes refresh with just loading set.
		if(firstLoad){
			showProgress(R.string.loading_data, "正在加载数据，请稍后...");
			firstLoad=false;
		}else{
			loading=true;
		}
		UserRequest userTask=new UserRequest(getApplicationContext(), this, 1324);
		// Uses the "Uid" and "loginCode" values stored in preferences.
		userTask.fetchAccostedIndex(UserconfigShareprefence.getString(getApplicationContext(), "Uid"),
				UserconfigShareprefence.getString(getApplicationContext(), "loginCode"), 6);
	}
	
	// five hearts show the index out of 10, an odd value adds a half heart
	final void updateHearts(){
		// Values above 10 are capped, so there are at most five red hearts. Trace for 7: 7/2 = 3,
		// so hearts 0 to 2 are red; 7 is odd, so heart 3 gets the half heart and heart 4 is grey.
		// For 6, hearts 0 to 2 are red and hearts 3 and 4 are grey.
		int accustedIndex=settingStore.getInt("accosted_index", 0);
		if(accustedIndex>10)accustedIndex=10;
		// Assumes hearts already holds five views; setupViews fills it before this runs in
		// onCreate.
		for(int i=0;i<5;i++){
			if(i<accustedIndex/2){
				((ImageView)hearts.get(i)).setImageResource(R.drawable.ic_heart_red);
			}else{
				if(accustedIndex%2==0){
					((ImageView)hearts.get(i)).setImageResource(R.drawable.ic_heart_grey);
				}else{
					if(i==accustedIndex/2){
						((ImageView)hearts.get(i)).setImageResource(R.drawable.ic_heart_red_half);
					}else{
						((ImageView)hearts.get(i)).setImageResource(R.drawable.ic_heart_grey);
					}
				}
				
			}
		}
	}
	private void initHandler(){
		handler=new IndexHandler(this);
	}
	
	private void findViews(){ 
		initTitleBar();
		heart1 = (ImageView) findViewById(R.id.accosted_index_img1);
		heart2 = (ImageView) findViewById(R.id.accosted_index_img2);
		heart3 = (ImageView) findViewById(R.id.accosted_index_img3);
		heart4 = (ImageView) findViewById(R.id.accosted_index_img4);
		heart5 = (ImageView) findViewById(R.id.accosted_index_img5);
		headerText=(TextView) findViewById(R.id.accosted_index_tv);
		listView=(MyListview) findViewById(R.id.my_listview);
		
	}
	private void setupViews(){
		adapter=new HeartAdapter(SettingAccostedIndexActivity.this);
		listView.setAdapter(adapter);
		// The order of adding fixes the fill order, so heart1 is index 0 and fills first.
		hearts.add(heart1);
		hearts.add(heart2);
		hearts.add(heart3);
		hearts.add(heart4);
		hearts.add(heart5);
		leftButton.setOnClickListener(this);
		titleText.setText(R.string.me_accosted);
		rightButton.setVisibility(View.GONE);
		leftButton.setText(R.string.back);
		titleText.setFocusable(true);  
		titleText.setFocusableInTouchMode(true); 
		titleText.requestFocus();
		headerText.setText("搭讪指数"+"  ");
	}
	@Override
	public void onResult(Object obj, Object retCode, Object extra,
			int requestType, int flag, int id) {
		Message message = new Message();
		message.obj=obj;
		// The result object, flag and request type are forwarded; id is dropped.
		message.arg1=flag;
		message.what=requestType;
		handler.sendMessage(message);
		
	}
	@Override
	public void onFailure(String strMsg, int flag, int id) {
		Message message = new Message();
		message.what = 100000;
		message.obj = strMsg;
		handler.sendMessage(message);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_tv:
			finish();
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		// Queued messages are removed so none are handled after teardown.
		if(handler!=null)handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestIndex();
	}
	
}
