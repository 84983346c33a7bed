/*
 * Edits one profile text field, picked by the intent's "type" extra, and uploads it through
 * ChangeUserInfo. The type sets the prompt, the upload call and the result code. The activity
 * passes itself as the HttpMsg listener. The despatch and handleErrorInfo callbacks wrap their
 * outcome in a Message for the handler built in onCreate. That handler closes the loading dialog,
 * then either returns the edited text to the caller or shows the error.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ChangeUserInfo;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 更改个人信息各项资料
 */
public class SignatureActivity extends Activity implements OnClickListener,HttpMsg {

	private ImageButton title_left_imgbtn, title_right_imgbtn;
	private Button title_right_btn;
	private TextView title_text;
	private String title;
	private EditText me_want_et;
	private TextView textView;
	/**
	 * Message codes the HttpMsg callbacks use to tell the handler whether the upload succeeded or
	 * failed.
	 */
	private final int ERROR = 2, SUCCESS = 1;
	private Handler handler;
	/**
	 * Field selector read from the intent. It chooses the prompt in setTiptext, the upload call in
	 * onClick, and the result code sent back on success.
	 */
	int type;
	UserconfigShareprefence userconfigShareprefence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_want);
		MobclickAgent.updateOnlineConfig(this);
		userconfigShareprefence = new UserconfigShareprefence(this);
		// A missing extra gives 0. No case handles 0, so the prompt keeps its layout text and
		// confirming uploads nothing.
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_right_imgbtn = (ImageButton) findViewById(R.id.title_right_imgbtn);
		title_right_imgbtn.setImageResource(R.drawable.ic_confirm);
		title_right_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		textView = (TextView) findViewById(R.id.me_want_text);
		me_want_et = (EditText) findViewById(R.id.me_want_et);
		me_want_et.setText(getIntent().getExtras().getString("signature"));
		Editable ea = me_want_et.getText();
		// Puts the cursor after the prefilled text so typing appends to it.
		Selection.setSelection(ea, ea.length());
		setTiptext();
		title_text.setText(title);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		title_right_imgbtn.setOnClickListener(this);
		title_right_btn.setVisibility(View.GONE);
		// Created on the main thread in onCreate, so handleMessage runs there even when the
		// callbacks do not. It closes the dialog for both outcomes.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case SUCCESS:

					Intent itIntent = new Intent();
					// The returned value is the text box content, not msg.obj, so the caller gets
					// what the user typed.
					itIntent.putExtra("data", me_want_et.getText().toString());
					// The result code is the type itself, so the caller can tell which field
					// changed. For example, an edit with type 4 comes back with result code 4.
					setResult(type, itIntent);
					finish();

					break;
				case ERROR:
					Commtool.messageBox(SignatureActivity.this, String.valueOf(msg.obj));
					break;
				}
			};
		};
		 Commtool.openKeybord(this, me_want_et);  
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

	/**
	 * Types without a case leave the hint text set by the layout.
	 */
	public void setTiptext() {
		switch (type) {
		case 6:
			textView.setText("请输入兴趣爱好，用逗号隔开");
			break;
		case 8:
			textView.setText("请输入个人介绍");
			break;
		case 7:
			textView.setText("请输入经常出没的地方");
			break;
		case 3:
			textView.setText("请输入所在的公司");
			break;
		case 4:
			textView.setText("请输入所在的学校");
			break;
		case 2:
			textView.setText("请输入个性签名");
			break;
		}
	}

	@SuppressWarnings("null")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imgbtn:
			// Finishes without setResult, so the caller receives RESULT_CANCELED and no data.
			finish();
			break;
		case R.id.title_right_imgbtn:
			// Only an exactly empty string is rejected. Text of spaces alone still uploads.
			if (me_want_et.getText().toString().equals("")) {
				Commtool.messageBox(this, "内容不能为空");
			} else {
				if (type == 2) {
					ChangeUserInfo changeUserInfo = new ChangeUserInfo(this, this);
					CommLoadingDialog.showDialog(this, "正在提交数据", 0);
					changeUserInfo.declaration(me_want_et.getText().toString());
				} else if (type == 6) {
					CommLoadingDialog.showDialog(this, "正在提交数据", 0);
					ChangeUserInfo changeUserInfo = new ChangeUserInfo(this, this);
					changeUserInfo.interest(me_want_et.getText().toString());
				} else {

					// The position of the text among personInfo's twelve arguments selects the
					// field, and all other arguments are null: type 8 uses the 9th, 7 the 10th, 4
					// the 11th and 3 the 12th. Types other than 2, 3, 4, 6, 7 and 8 show no dialog
					// and send nothing.
					switch (type) {
					case 3:
						CommLoadingDialog.showDialog(this, "正在提交数据", 0);
						ChangeUserInfo changeUserInfo3 = new ChangeUserInfo(this, this);
						changeUserInfo3.personInfo(null, null, null, null, null, null, null, null, null, null, null, me_want_et.getText().toString());
						break;
					case 4:
						CommLoadingDialog.showDialog(this, "正在提交数据", 0);
						ChangeUserInfo changeUserInfo4 = new ChangeUserInfo(this, this);
						changeUserInfo4.personInfo(null, null, null, null, null, null, null, null, null, null, me_want_et.getText().toString(), null);
						break;
					case 7:
						CommLoadingDialog.showDialog(this, "正在提交数据", 0);
						ChangeUserInfo changeUserInfo7 = new ChangeUserInfo(this, this);
						changeUserInfo7.personInfo(null, null, null, null, null, null, null, null, null, me_want_et.getText().toString(), null, null);
						break;
					case 8:
						CommLoadingDialog.showDialog(this, "正在提交数据", 0);
						ChangeUserInfo changeUserInfo8 = new ChangeUserInfo(this, this);
						changeUserInfo8.personInfo(null, null, null, null, null, null, null, null, me_want_et.getText().toString(), null, null, null);
						break;

					}

				}
			}
			break;

		}
	}
	@Override
	public void despatch(Object o) {
		// Success path: the response object is carried as msg.obj, but the handler does not read
		// it.
		Message msg = new Message();
		msg.what=this.SUCCESS;
		msg.obj=o;
		handler.sendMessage(msg);
		
	}

	@Override
	public void handleErrorInfo(String err) {
		// Error path: the error text travels as msg.obj and is shown in a message box by the
		// handler.
		Message msg = new Message();
		msg.what=this.ERROR;
		msg.obj=err;
		handler.sendMessage(msg);
	}
	@Override
	protected void onDestroy() {
		// Closes a loading dialog that may still be open if the activity is destroyed before a
		// callback arrives.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}
}
