/*
 * Collects an email address, checks that it is not empty and that Commtool.isEmail accepts it, and
 * then sends a password-reset request through FindPassWord. The request reports back through
 * despatch (code 0) or handleErrorInfo (code 1), which post to the handler. Code 0 shows the
 * server message and closes the screen, and code 1 shows the error and stays. The keyboard is
 * opened on start and closed when going back.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.FindPassWord;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

public class ForgetPasswordActivity extends Activity implements HttpMsg {

	EditText email_et;
	Button reset_btn, title_right_btn;
	Handler handler;
	TextView title_text;
	private ImageButton title_left_imgbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password);
		MobclickAgent.updateOnlineConfig(this);
		email_et = (EditText) findViewById(R.id.register_email);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.forget_password_1);
		reset_btn = (Button) findViewById(R.id.ok_btn);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		reset_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input is trimmed, so an entry of only spaces counts as empty.
				String email = email_et.getText().toString().trim();
				if (email.equals("")) {
					Commtool.messageBox(ForgetPasswordActivity.this, "请输入注册邮箱");
				}else if (!Commtool.isEmail(email)) {
					Commtool.messageBox(ForgetPasswordActivity.this, "邮箱格式错误");
				}else {
					// The handler closes this loading dialog on either reply.
					CommLoadingDialog.showDialog(ForgetPasswordActivity.this, "操作中", R.string.about);
					FindPassWord findPassWord=new FindPassWord(ForgetPasswordActivity.this,ForgetPasswordActivity.this);
					findPassWord.find(email);
					
				}

			}
		});
		title_left_imgbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Commtool.closeKeybord(ForgetPasswordActivity.this, email_et);
				finish();
			}
		});
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		initHandler();

		// The keyboard is raised on the email field as soon as the screen opens.
		Commtool.openKeybord(this, email_et);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case 0:
					Commtool.messageBox(ForgetPasswordActivity.this, String.valueOf(msg.obj));
					try {
						// The handler runs on the main thread, so this pauses the UI for 200 ms
						// after the message is shown and before finish.
						Thread.currentThread();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					finish();
					break;
				// Code 1 is an error. The message is shown and the screen stays open so the user
				// can retry.
				case 1:
					Commtool.messageBox(ForgetPasswordActivity.this, String.valueOf(msg.obj));
					break;
				default:
					break;
				}

			}
		};

	}

	@Override
	public void despatch(Object object) {
		Message msg = new Message();
		// Code 0 marks success. The handler then shows the reply and closes the screen.
		msg.what = 0;
		msg.obj = object;
		handler.sendMessage(msg);

	}

	@Override
	public void handleErrorInfo(String err) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = err;
		handler.sendMessage(msg);

	}
	
	@Override
	protected void onDestroy() {
		// Closes a loading dialog that would otherwise stay open if the screen is destroyed while
		// the request is still pending.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}

}
