/*
 * Adds one user to the stealth list by typed ID, or hands off to the contact picker. An optional
 * "list" extra holds contacts from the caller, which are passed on to the picker. The add button
 * starts disabled and a TextWatcherHelper is attached to the number field. A numeric entry sends
 * addStealth with that single uid, using request 1318, and the result is routed through
 * AddHandler. When the picker finishes with result 1310, this screen sets the same result and
 * closes, passing the result on.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.app.net.core.callback.ResultCallback;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.entity.UserRequest;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.TextWatcherHelper;

public class SettingStealthDectionAddActivity extends BaseActivity implements View.OnClickListener,ResultCallback{
	private Button addButton;
	private MyEditText numberEdit;
	private LinearLayout addContactsLayout;
	private Handler handler;
	List contacts=new ArrayList();
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_stealth_derection_add);  
		// Without the extra, contacts stays the empty list created above.
		if(this.getIntent().getExtras()!=null&&this.getIntent().getExtras().get("list")!=null) contacts=(List) this.getIntent().getExtras().get("list");
		findViews();
		initHandler();
	}
	private void initHandler(){
		handler=new AddHandler(this);
	}
	
	private void findViews(){
		initTitleBar();
		addButton = (Button) findViewById(R.id.add_btn);
        addButton.setEnabled(false);
		addButton.setOnClickListener(this);
        numberEdit=(MyEditText) findViewById(R.id.number_edittext);
        addContactsLayout=(LinearLayout) findViewById(R.id.add_contacts_ll);
        // The watcher is given both the field and addButton, so after the initial disable the
        // button's state is left to it.
        TextWatcherHelper watcherHelper = new TextWatcherHelper(numberEdit, null, addButton);
        numberEdit.addTextChangedListener(watcherHelper.watcher);
        addContactsLayout.setOnClickListener(this);
        rightButton.setEnabled(numberEdit.getText().toString().trim().length()>0);
        
		leftButton.setOnClickListener(this);
		titleText.setText("添加隐身对象");
		rightButton.setVisibility(View.GONE);
		leftButton.setText(R.string.back);
	}

	@Override
	public void onResult(Object obj, Object retCode, Object extra,
			int requestType, int flag, int id) {
		Message message = new Message();
		message.what = requestType;
		message.obj = obj;
		message.arg1=flag;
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked. 1310 is also the request code used when the picker is
		// started below.
		if(resultCode==1310)
		{
			this.setResult(1310);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.add_btn:
			// The text is trimmed. Input that StringUtils.isNumber rejects is ignored without any
			// message.
			if(StringUtils.isNumber(numberEdit.getText().toString().trim())){
				showProgress(R.string.loading_data, "正在加载数据，请稍后...");
				UserRequest api=new UserRequest(getApplicationContext(), this, 1318);
				List uids=new ArrayList();
				uids.add(Long.valueOf(numberEdit.getText().toString().trim()));
				api.addStealth(UserconfigShareprefence.getString(getApplicationContext(), "Uid"), UserconfigShareprefence.getString(getApplicationContext(), "loginCode"), uids);
			}
			break;
		case R.id.add_contacts_ll:
			Intent intent=new Intent(this, SettingStealthDectionAddContactsActivity.class);
			// The contacts are converted by LoadDataThread.toContacts, and the result must be
			// Serializable or the cast throws.
			intent.putExtra("list",(Serializable) LoadDataThread.toContacts(contacts));
			startActivityForResult(intent, 1310);
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		if(handler!=null)handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
