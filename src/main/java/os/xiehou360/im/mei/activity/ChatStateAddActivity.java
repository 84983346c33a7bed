/*
 * Lets the user type a chat status and save it to the server. onCreate wires the title bar, where
 * Save starts disabled and is handed to MyTextWatcher together with the edit text. Save, or the
 * save choice in the leave dialog, calls sendData, which shows a loading state and sends the
 * request through MainPageOperation. The HttpMsg callbacks despatch and handleErrorInfo post to
 * the handler, which clears loading, shows a toast and closes on success. The back key and the
 * back button both go through backAction, which asks before throwing away typed text.
 */
package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.HashMap;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.MyTextWatcher;

/**
 * 添加状态
 */
public class ChatStateAddActivity extends BaseActivity implements View.OnClickListener,HttpMsg{

	/** 状态内容 */
	private MyEditText name_et;
	/**
	 * Created in initHandler during onCreate, before any request can be sent; both HttpMsg
	 * callbacks post into it.
	 */
	private Handler handler;
	/**
	 * Created on the first non-blank back and reused afterwards; both dialog listeners below read
	 * it.
	 */
	private CommDialog commDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_addstate);
		findTitleView();
		initHandler();
		name_et = (MyEditText)findViewById(R.id.name_et);
		
		title_left_tv.setText(R.string.back);
		title_tv.setText("添加状态");
		title_right_tv.setText(R.string.save);
		title_right_tv.setEnabled(false);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		
		// 设置点击状态监听事件
		MyTextWatcher textWatcher = new MyTextWatcher(name_et, null, title_right_tv);
		name_et.setOnFocusChangeListener(textWatcher.focusChangeListener);
		name_et.addTextChangedListener(textWatcher.textWatcher);
		name_et.setEditTextDrawableGone();
	}
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Loading is cleared for every message, error or success, before the switch on
				// what.
				setUnloading();
				
				switch (msg.what) {
				// 100000 is the code handleErrorInfo uses, and obj carries the error text.
				case 100000:
					XiehouApplication.getInstance().showToast((String)msg.obj);
					break;
				// despatch copies type into what, and 1216 is the code given to MainPageOperation
				// in sendData.
				case 1216:
					XiehouApplication.getInstance().showToast("保存成功");
					// Result 1322 lets the caller tell a saved status from a plain back.
					setResult(1322);//状态返回成功码
					finish();
					break;
				}
			}
		};
	}
	
	/**
	 * 发送数据
	 */
	private void sendData(){
		setLoading(R.string.operation_ing,null);
		HashMap<String, Object> paramsHashMap = new HashMap<String, Object>();
		paramsHashMap.put("type", 15);
		paramsHashMap.put("loginKey", getLoginKey());
		paramsHashMap.put("uid", getMyUid());
		paramsHashMap.put("body", name_et.getText());
		MainPageOperation operation = new MainPageOperation(this, this, 1216);
		operation.chatStateOperation(paramsHashMap, 1, 0);
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, int type, int arg1, int arg2) {
		// Only obj and type reach the handler; object1, extra, arg1 and arg2 are dropped.
		Message message = new Message();
		message.obj = obj;
		message.what = type;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String obj, int errorType, int failed) {
		Message message = new Message();
		message.obj = obj;
		message.what = 100000;
		handler.sendMessage(message);
		
	}
	
	private void backAction(){
		// Whitespace-only text such as "   " counts as nothing to lose, so the activity closes
		// without asking.
		if(name_et.getText().toString().trim().equals("")){
			finish();
		}else{
			if(commDialog == null) commDialog = new CommDialog(this);
			// dissmiClickListener dismisses and closes; sendOnClickListener dismisses and saves.
			commDialog.showDialogComm2(dissmiClickListener, "状态尚未保存，是否放弃？", sendOnClickListener, "保存", "放弃", "放弃添加");
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backAction();
			// Only the back key-down is taken here and never reaches super; every other event goes
			// to super.
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:// 返回
			backAction();
			break;
		case R.id.title_right_tv:// 保存
			// Same blank test as backAction: whitespace-only input is refused with a toast and
			// nothing is sent.
			if (name_et.getText().toString().trim().equals("")) {
				XiehouApplication.getInstance().showToast("请输入内容");
				return;
			}
			sendData();
			break;
		default:
			break;
		}
		
	}
	
	View.OnClickListener dissmiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes only when the dialog exists, which backAction guarantees before showing it.
			if(commDialog!=null) {
				commDialog.dismiss();
				finish();
			}
		}
	};
	
	View.OnClickListener sendOnClickListener = new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 commDialog.dismiss();
			 sendData();
		}
	};
	
}
