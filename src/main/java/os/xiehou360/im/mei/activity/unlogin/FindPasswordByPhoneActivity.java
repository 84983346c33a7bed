/*
 * Walks the user through resetting a password by phone in three steps held in one ViewFlipper:
 * enter phone and country, verify by SMS code, then enter a new password. The field which holds
 * the current step, and show() prepares the matching page and title buttons; the right title
 * button moves forward, while the left one and Back move back. Server calls go through
 * LoginRegistOperation with this activity as the HttpMsg callback. despatch and handleErrorInfo
 * post results to a Handler created on the main thread, which advances the step, fills in the SMS
 * info, finishes, or shows an error toast. userInfo and which survive recreation through the
 * saved-state Bundle.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.RequestCode;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.CountryCodeInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.BindPhoneView1;
import os.xiehou360.im.mei.widget.BindPhoneView2;
import os.xiehou360.im.mei.widget.RegistViewUp;

public class FindPasswordByPhoneActivity extends BaseActivity implements View.OnClickListener,HttpMsg{

	/**
	 * Current step (0 phone entry, 1 SMS verification, 2 new password), also used as the flipper
	 * child index in show().
	 */
	private int which=0;
	
	private BindPhoneView1 bindPhoneView1;
	private RegistViewUp registView5;
	private BindPhoneView2 bindPhoneView2;
	/**
	 * Gathers phone, country code and password across the steps, so each later request can read
	 * what earlier steps entered.
	 */
	private UserInfo userInfo=new UserInfo();
	
	private Handler handler;
	
	ViewFlipper rg_viewflipper;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		rg_viewflipper=(ViewFlipper) findViewById(R.id.rg_viewflipper);
		bindPhoneView1=new BindPhoneView1(getApplicationContext());
		registView5=new RegistViewUp(getApplicationContext());
		bindPhoneView2=new BindPhoneView2(getApplicationContext());
		// The addView order fixes the child indexes 0, 1 and 2 that setDisplayedChild(which)
		// relies on.
		rg_viewflipper.addView(bindPhoneView1);
		rg_viewflipper.addView(registView5);
		rg_viewflipper.addView(bindPhoneView2);
		
		initHandler();
		
		findTitleView();
		title_tv.setText(R.string.forget_password);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		
		
		if(savedInstanceState!=null){
			if (savedInstanceState.getSerializable("userinfo") != null) {
				userInfo = (UserInfo) savedInstanceState.getSerializable("userinfo");
			}
			which=savedInstanceState.getInt("which");
			
			// Sets up the first page here, so show() skips its own init for that page when
			// isInit() already reports true.
			bindPhoneView1.init(0, title_right_tv, getRegistStepOnclick(1), null);
		}
		
		show();
		
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each reply clears the loading state first, errors included, so the title buttons
				// respond again.
				setUnloading();
				JSONObject jsonObject=null;
				switch (msg.what) {
				
				// The cases match the codes given to the LoginRegistOperation instances below,
				// since despatch copies arg into what.
				case 1014://通知进行第三步
					which++;
					show();
					break;
					
				case 1005://通知完成了，返回登录页面
					XiehouApplication.getInstance().showToast(R.string.find_passowrd_phone_success);
					finish();
					break;
					
				case 1008://获取到验证码信息的回调
					// A parse failure is swallowed and leaves the SMS info unset; show() requests
					// it again the next time step 1 is entered, because the content check there
					// fails.
					if(msg.obj!=null){
						try {
							jsonObject=new JSONObject(String.valueOf(msg.obj));
							registView5.setMessageInfo(jsonObject.optString("content", null), jsonObject.optString("number", null));
						} catch (Exception e) {
						}
					}
					break;

				// Carries the error text forwarded by handleErrorInfo.
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				}
			}
		};
	}
	
	private void show(){
		switch(which){
		case 0://本机号码
			
			if (!bindPhoneView1.isInit()) {
				bindPhoneView1.init(0, title_right_tv, getRegistStepOnclick(1), null);
			}
			
			title_left_tv.setText(R.string.back);
			title_right_tv.setText(R.string.next_step);
			title_right_tv.setEnabled(bindPhoneView1.isValid());
			break;
			
		case 1://发消息验证
			if (!registView5.isInit()) {
				registView5.init(bindPhoneView1.getPhone(), 1, title_right_tv, getRegistStepOnclick(3), screenHeight, screenWidth);
				registView5.resetButtonText();
			}
			
			// Refetches SMS content and receiver when either is missing or the phone changed; for
			// example, going back and editing the number makes getPhone() differ, which triggers a
			// new request.
			if(!Commtool.stringValid(registView5.getMessage_content())||!Commtool.stringValid(registView5.getMessage_receiver())||!registView5.getPhone().equals(bindPhoneView1.getPhone())){
				setLoading(R.string.about,"正在加载数据，请稍后...");//设置加载中
				LoginRegistOperation loginRegistOperation = new LoginRegistOperation(getApplicationContext(), this,1008);
				loginRegistOperation.getRegistMessageInfo(userInfo.getPhone(), 2);
			}
			// Runs after the check, so the comparison above still sees the phone from the previous
			// visit.
			registView5.setPhone(bindPhoneView1.getPhone());
			
			title_left_tv.setText(R.string.pre_step);
			title_right_tv.setText(R.string.next_step);
			title_right_tv.setEnabled(registView5.isValid());
			break;
			
		case 2://输入密码
			if (!bindPhoneView2.isInit()) {
				bindPhoneView2.init(0, title_right_tv);
			}
			title_left_tv.setText(R.string.pre_step);
			title_right_tv.setText(R.string.finish);
			title_right_tv.setEnabled(bindPhoneView2.isValid());
			break;
		}
		rg_viewflipper.setDisplayedChild(which);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking repeat count 0 makes a held Back key step back only once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			backAction();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing and nulling the handler makes despatch and handleErrorInfo drop replies that
		// arrive after destruction, since both check for null.
		handler.removeCallbacksAndMessages(null);
		handler=null;
		super.onDestroy();
	}
	
	//返回
	private void backAction() {
		// Clearing loading means a reply still in flight reaches despatch with loading false, so
		// only the bare message 1 is posted instead of a step change.
		setUnloading();
		if (which == 0) {
			finish();
		} else {
			which--;
			show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_tv:
			backAction();
			break;
			
		case R.id.title_right_tv://下一步
			
			// Ignores taps while a request is pending.
			if (loading) {
				return;
			}
			if(which==0){
				userInfo.setPhone(bindPhoneView1.getPhone());
				userInfo.setCountryCode(bindPhoneView1.getCountry());
				which++;
				show();
			}else if(which==1){//第二步
				// A non-numeric code is rejected without any message.
				if(!Commtool.isNumeric(registView5.getVertifyCode())){
					return;
				}
				
				setLoading(R.string.about,"正在加载数据，请稍后...");//设置加载中
				LoginRegistOperation loginRegistOperation = new LoginRegistOperation(getApplicationContext(), this,1014);
				loginRegistOperation.findPasswordByPhone(null,null, userInfo.getCountryCode(), userInfo.getPhone(), registView5.getVertifyCode());
				
			}else if(which==2){//输入密码
				// -1 means the password passed; any other value is handed to showToast.
				int result=bindPhoneView2.passwordValid();
				if(result==-1){
					setLoading(R.string.about,"正在加载数据，请稍后...");//设置加载中
					userInfo.setPassWord(bindPhoneView2.getPassword());
					LoginRegistOperation loginRegistOperation = new LoginRegistOperation(getApplicationContext(), this,1005);
					// The code verified in step 1 is sent again together with the new password.
					loginRegistOperation.findPasswordByPhone(userInfo.getPassWord(), null,userInfo.getCountryCode(), userInfo.getPhone(), registView5.getVertifyCode());
				}else{
					XiehouApplication.getInstance().showToast(result);
				}
			}
			break;
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (userInfo != null) {
			outState.putSerializable("userinfo", userInfo);
			outState.putInt("which", which);
		}
	}
		
	/**
	 * 发送短信
	 */
	private void sendMessage() {
		// Sends only after both content and receiver have been fetched in step 1.
		if(Commtool.stringValid(registView5.getMessage_content())&&Commtool.stringValid(registView5.getMessage_receiver())){
			Commtool.sendSMS(registView5.getMessage_content(), this, registView5.getMessage_receiver());
		}
	}
	
	/*
	 * 获取注册下一个步骤的按钮点击事件
	 */
	private View.OnClickListener getRegistStepOnclick(final int type) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 goes to the phone page and opens the country picker; type 3 goes to the
				// SMS page and sends the message.
				switch (type) {
				case 1://获取地区

					Intent it = new Intent(FindPasswordByPhoneActivity.this, SelectCountryActivity.class);
					startActivityForResult(it, RequestCode.COUNTRY_SELECTED);
					break;

				case 3:
					sendMessage();
					break;

				}
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code, not the request code, is matched, so the country is applied only when
		// the picker finishes with COUNTRY_SELECTED.
		if (resultCode == RequestCode.COUNTRY_SELECTED) {
			if (data.getExtras() != null&& data.getExtras().get("country") != null) {
				CountryCodeInfo codeInfo = (CountryCodeInfo) data.getExtras().get("country");
				bindPhoneView1.setCountry(codeInfo.getTotalName());
			}
		}
	}
	
	
	@Override
	public void despatch(Object msg_obj, Object object_obj, Object object_obj1,
			int arg, int msg_activity, int msg_type) {
		if (handler != null) {
			// When not loading, only message 1 is posted, and the handler has no case for it.
			if (loading) {
				Message m = new Message();
				m.what = arg;
				m.obj = msg_obj;
				handler.sendMessage(m);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	@Override
	public void handleErrorInfo(String error_msg, int retun_code, int error_msg_type) {
		// Errors are forwarded whether or not a request is marked as loading.
		if (handler != null) {
			Message msg = new Message();
			msg.what = 100000;
			msg.obj = error_msg;
			handler.sendMessage(msg);
		}
	}
	
}
