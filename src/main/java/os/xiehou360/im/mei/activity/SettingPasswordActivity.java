/*
 * Change-password screen. The title's right button checks the three fields and, if no request is
 * in flight, sends the old and new passwords through LoginRegistOperation. Answers from despatch
 * and handleErrorInfo are posted to the handler made in onCreate, so the UI work runs on the main
 * thread. On success the stored password is replaced and the screen closes; any other answer is
 * shown as a toast.
 */
package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.RequestTypeCode;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 设置-修改密码：旧密码、两次新密码，经 mobileUser.password (type 3) 修改，显示服务器的回答
 */
public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener, HttpMsg {
	private EditText old_password_et;
	private EditText new_password_et;
	private EditText re_password_et;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_password);
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_right_tv.setText(R.string.sure);
		title_tv.setText(R.string.modify_password);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		old_password_et = (EditText) findViewById(R.id.old_password_et);
		new_password_et = (EditText) findViewById(R.id.new_password_et);
		re_password_et = (EditText) findViewById(R.id.re_password_et);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every answer, success or error, before branching.
				setUnloading();
				if (msg.what == RequestTypeCode.CHANGE_PASSWORD) {
					// 记下新密码，自动登录用
					SharedPreEditor.saveChangeUserInfo_comm(SettingPasswordActivity.this, "PassWord", String.valueOf(msg.obj));
					XiehouApplication.getInstance().showToast(R.string.modify_password_success);
					finish();
				} else {
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			String oldPassword = old_password_et.getText().toString();
			String newPassword = new_password_et.getText().toString();
			// Only the first failing check is shown; the re-entered text needs only to equal the
			// new password.
			if (oldPassword.equals("")) {
				XiehouApplication.getInstance().showToast(R.string.input_old_password);
			} else if (newPassword.equals("")) {
				XiehouApplication.getInstance().showToast(R.string.input_new_password);
			} else if (!newPassword.equals(re_password_et.getText().toString())) {
				XiehouApplication.getInstance().showToast(R.string.new_password_different);
			} else if (!loading) {
				setLoading();
				new LoginRegistOperation(getApplicationContext(), this, RequestTypeCode.CHANGE_PASSWORD).modifyPassword(
						getMyUid(), getLoginKey(), oldPassword, newPassword);
			}
			break;
		}
	}

	protected void onDestroy() {
		// Queued messages are removed and the handler is set to null, so late answers are dropped
		// by the null checks in despatch and handleErrorInfo.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}

	@Override
	public void despatch(Object obj, Object extra1, Object extra2, int what, int arg1, int arg2) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	@Override
	public void handleErrorInfo(String info, int code, int subCode) {
		if (handler != null) {
			// Errors are posted as what 100000 with the error text as obj, for the toast branch.
			handler.sendMessage(handler.obtainMessage(100000, info));
		}
	}
}
