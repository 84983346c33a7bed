/*
 * Edits the signed-in user's nickname and birthday and returns the saved values to the screen that
 * started it. onCreate fills both fields from the "name" and "birthday" extras. The birthday field
 * takes no keyboard input and is set through a date picker dialog instead. The confirm button
 * sends both trimmed values through ChangeUserInfo with this activity as the HttpMsg callback, and
 * the callbacks post Messages to a main-thread handler. On success the handler returns the field
 * text with result code 1 and closes; on error it shows the reported message.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ChangeUserInfo;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.DatePickerDialog;

public class BasicInfoActivity extends Activity implements View.OnClickListener,
		HttpMsg {
	private EditText nick_et, birthday_et;
	private ImageButton title_left_imgbtn, title_right_imgbtn;
	private Button title_right_btn;
	private TextView title_text;
	private String name, birthday;
	private Handler handler;
	private final int ERROR = 2, SUCCESS = 1;
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, and this call runs ahead of
		// setContentView to keep that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_info);
		MobclickAgent.updateOnlineConfig(this);
		// The starting Intent must carry extras; getExtras() returns null otherwise and this line
		// would throw.
		name = getIntent().getExtras().getString("name");
		birthday = getIntent().getExtras().getString("birthday");
		nick_et = (EditText) findViewById(R.id.nick_et);
		birthday_et = (EditText) findViewById(R.id.birthday_et);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		nick_et.setText(name);
		birthday_et.setText(birthday);
		// Screen width is read once here and handed to each date picker dialog opened from the
		// birthday field.
		width = Commtool.getScreenWidth(BasicInfoActivity.this);
		title_right_imgbtn = (ImageButton) findViewById(R.id.title_right_imgbtn);
		title_right_imgbtn.setImageResource(R.drawable.ic_confirm);
		title_right_imgbtn.setVisibility(View.VISIBLE);
		title_right_imgbtn.setOnClickListener(this);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.basic_info);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		title_right_btn.setVisibility(View.GONE);
		// TYPE_NULL stops the soft keyboard from opening for the birthday field, leaving the date
		// picker as the way to change it.
		birthday_et.setInputType(InputType.TYPE_NULL);
		birthday_et.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only the initial press opens the picker, so one tap opens one dialog rather than
				// one per move or release event; the nickname keyboard is hidden first.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((EditText) v).setInputType(InputType.TYPE_NULL);
					Commtool.closeKeybord(BasicInfoActivity.this, nick_et);
					final DatePickerDialog datePickerDialog = new DatePickerDialog(
							BasicInfoActivity.this, birthday_et, width);
					datePickerDialog.show();
				}
				// Returning false leaves the event to the EditText's own touch handling.
				return false;
			}
		});
		initHandler();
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

	/** UIHandler */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case SUCCESS:
					// The returned values are read from the fields at the moment of success; the
					// object carried by the reply is not used.
					Intent it = new Intent();
					it.putExtra("name", nick_et.getText().toString());
					it.putExtra("birthday", birthday_et.getText().toString());
					BasicInfoActivity.this.setResult(1, it);
					finish();
					break;
				case ERROR:
					Commtool.messageBox(BasicInfoActivity.this,
							String.valueOf(msg.obj));
					break;
				}
			}

		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imgbtn:// 左上角图标
			finish();
			break;
		case R.id.title_right_imgbtn:// 右上角图标
			// Both fields must be non-empty after trimming; whitespace alone counts as empty and
			// shows the warning instead of sending a request.
			if (!nick_et.getText().toString().trim().equals("")
					&& !birthday_et.getText().toString().trim().equals("")) {
				CommLoadingDialog.showDialog(BasicInfoActivity.this, "正在提交数据",
						0);
				ChangeUserInfo cui = new ChangeUserInfo(BasicInfoActivity.this,
						BasicInfoActivity.this);
				cui.userBaseInfo(nick_et.getText().toString().trim(),
						birthday_et.getText().toString().trim());
			} else {
				Commtool.messageBox(BasicInfoActivity.this, "请输入完整信息！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void despatch(Object obj) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String msg_content) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = msg_content;
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}
}
