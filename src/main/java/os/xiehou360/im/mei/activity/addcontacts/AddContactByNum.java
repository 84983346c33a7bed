/*
 * Activity that searches for a contact by numeric account, with a text field, a search button and
 * a loading indicator. A text watcher enables the button only while the field has text. A click on
 * it runs sendData, which checks the input, sets searching, shows loading and sends a
 * ContactsRequest. The HttpMsg callbacks filter by urlType and post to mHandler. The handler
 * clears searching, hides loading, and then shows a toast or opens a profile.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;

public class AddContactByNum extends BaseActivity implements View.OnClickListener, HttpMsg {
	
	/**
	 * Enabled only while the input field is non-empty; the text watcher keeps it in step.
	 */
	private TextView searchBtn;
	private EditText inET;
	
	private ImageView deleteImg;
	private TextView  noresultTV;
	
	private Handler mHandler;
	
	/**
	 * Tag sent with the request and checked in despatch and handleErrorInfo; set to 9 in initData.
	 */
	private int urlType;
	
	
	/**
	 * Set in sendData and cleared in the handler; while true, further search clicks do nothing.
	 */
	private boolean searching;
	
	private String TAG = "AddContactByNum";
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contacts_bynum);
		
	       // initData reads mUid before any search can run, and initHandler runs before the user
	       // can press search.
	       initData();
	       initView();
	       initHandler();
		
	}
	
	private void initData(){
		urlType = 9;
		searching = false;
		mUid = SharedPreEditor.getUserInfo(this, "Uid");
	}
	
	private void initView(){
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.search_by_lianai);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
		
		
		deleteImg = (ImageView)findViewById(R.id.contacts_search_delete);
		deleteImg.setOnClickListener(this);
		
		noresultTV = (TextView)findViewById(R.id.add_contacts_num_tv_noresult);
		inET = (EditText)findViewById(R.id.contacts_et_search);
		inET.setHint("请输入恋恋号");
		// Numeric keyboard and at most 10 characters; a leading 0 can still be typed, and sendData
		// rejects it.
		inET.setInputType(InputType.TYPE_CLASS_NUMBER);
		inET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		// The watcher reads searchBtn, which is assigned only below, so the field's text must not
		// change before that assignment.
		inET.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// the search button is only usable while there is input
				int num = inET.getText().length();
				if(num == 0){
					searchBtn.setEnabled(false);
				}
				else{
					searchBtn.setEnabled(true);
				}
			}
		});
		searchBtn = (TextView)findViewById(R.id.contacts_search);
		searchBtn.setText(R.string.search);
		searchBtn.setOnClickListener(this);
		// Starts disabled because the field starts empty.
		searchBtn.setEnabled(false);
		noresultTV.setVisibility(View.GONE);
		
	}
	
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				// Cleared first so the user can search again; dismissLoading pairs with the
				// showLoading call in sendData.
				searching = false;
				dismissLoading();
				
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				switch(msg.what){
				case 52101:{
					if(bundle == null)
						showToast("用户不存在");
					else{
						boolean flag = bundle.getBoolean("hasPerson");
							if(flag == false){
								showToast("用户不存在");
							}
							else{
								showUserView();
								
							}
					}
					
					break;}
				// The error text comes from handleErrorInfo; if it is null, showToast only logs
				// it.
				case 52102:{
					if(bundle == null)
						showToast("用户不存在");
					else{
						String errormsg = bundle.getString("error_msg");
						showToast(errormsg);
					}
					break;}
				default:
					break;
				}
				
			}
		};
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.contacts_search_delete:
			// Clearing the text fires the watcher, which disables the search button again.
			inET.setText("");
			break;
		case R.id.contacts_search:
			sendData();
			break;
		}
	}

	@Override
	public void despatch(Object result_obj, Object result,
			Object result_string, int urlType, int nextPageIndex,
			int pageNum) {
		// A reply for another urlType returns here without posting, so searching and the loading
		// indicator stay as they are.
		if(this.urlType != urlType){
			Log.v(TAG,"urlType doesn't match type."
					+"utlType:" + this.urlType + "type" + urlType);
			return;
		}
		// Unboxed into the bundle so the handler can choose between the not-found toast and the
		// profile screen.
		boolean hasPerson = (Boolean)result_obj;
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 52101;
		bundle.putBoolean("hasPerson", hasPerson);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		
	}

	@Override
	public void handleErrorInfo(String error_msg, int error_code,
			int urlType) {
		if(this.urlType != urlType){
			Log.v(TAG,"urlType doesn't match type."
					+"utlType:" + this.urlType + "type" + urlType);
			return;
		}
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 52102;
		bundle.putString("error_msg", error_msg);
		bundle.putInt("error_code", error_code);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		
	}
	
	/**
	 * Last submitted text; showUserView reads it after the reply to pick which profile to open.
	 */
	private String searchStr;
	
	private String mUid;
	private void sendData(){
		// Example: "12345" passes the pattern and is sent with the loading indicator; "0123" or ""
		// get the rejection toast, and no request is made.
		if(!searching){
			searchStr = inET.getText().toString();
			// only positive numbers without a leading zero are valid accounts
			if(! searchStr.matches("^[1-9][0-9]*$"))
				showToast("只能通过恋恋号添加");
			else{
				searching = true;
				showLoading();
				ContactsRequest contactsRequest = new ContactsRequest(this,this,urlType);
				contactsRequest.requestHasPerson(mUid,searchStr);
			}
		}
	
	}
	
	private void showLoading(){
		// Shows the searching message while the request is pending.
		setLoading(0,"正在搜索中，请稍候...");
	}
	
	private void dismissLoading(){
		this.setUnloading();
	}
	
	private void showToast(String str){
		if(str == null){
			Log.v(TAG,"showToast str is empty");
		}
		else
			XiehouApplication.getInstance().showToast(str);
	}
	
	private void showUserView(){
		String uid = SharedPreEditor.getUserInfo(AddContactByNum.this, "Uid");
		// The stored Uid is read again here; a match opens the own-profile screen, and any other
		// account opens the other-user screen with greet_from 5.
		if(searchStr.equals(uid)){
			Intent it = new Intent(AddContactByNum.this, UserInfoSelfActivity.class);
			startActivity(it);
		}
		else{
			Intent it = new Intent(AddContactByNum.this, UserInfoOtherActivity.class);
			UserInfo userInfo = new UserInfo();
			userInfo.setUid(searchStr);
			it.putExtra("userInfo", userInfo);
			it.putExtra("greet_from", 5);
			startActivity(it);
		}
	}
	
	
}
