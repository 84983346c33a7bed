/*
 * Edits a chat group's announcement text and submits it to the group handler endpoint as request
 * type 8. onCreate reads the group_id extra, initUI prefills the text and a live character
 * counter, and initHandler builds the UI-thread handler that despatch and handleErrorInfo post
 * into. On success, the handler first broadcasts publish_need_close if the screen was opened with
 * fromedit. It then broadcasts the new text under the announcement action and closes; on error it
 * shows a toast and stays open.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.StringUtils;

public class ChatGroupNoticeEditActivity extends BaseActivity implements View.OnClickListener, HttpMsg {
	private Handler mHandler;
	private String mGroupId;
	private EditText mEtNotice;
	private TextView mTvCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatgroup_notice_edit);
		mGroupId = getIntent().getStringExtra("group_id");
		initUI();
		initHandler();
	}

	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Clears the loading state set by sendNoticeData on both outcomes.
				setUnloading();
				switch (msg.what) {
				case 6014:
					// 从公告页进入编辑时，通知公告页关闭
					if (getIntent().getBooleanExtra("fromedit", false)) {
						Intent in = new Intent("publish_need_close");
						sendBroadcast(in);
					}
					// Sends the submitted text under "notice" to any receiver of this action, then
					// closes.
					Intent intent = new Intent("com.xiehou.chatgroup.publish.announcement");
					intent.putExtra("notice", mEtNotice.getText().toString());
					sendBroadcast(intent);
					finish();
					break;
				case 100000:
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;
				default:
					break;
				}
			}

		};
	}

	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.group_chat_notice);
		title_right_tv.setText(R.string.finish);
		// Disabled even when a notice is prefilled; the watcher enables it only after the text
		// changes to something non-empty.
		title_right_tv.setEnabled(false);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		mTvCount = (TextView) findViewById(R.id.tv_count);
		mEtNotice = (EditText) findViewById(R.id.et_notice);
		// The counter is set here only when a notice is passed in; otherwise it keeps its layout
		// text until the first edit.
		if (getIntent().hasExtra("notice")) {
			mEtNotice.setText(getIntent().getStringExtra("notice"));
			mEtNotice.setSelection(mEtNotice.getText().length());
			mTvCount.setText(mEtNotice.getText().length() + "/1000");
		}

		mEtNotice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					title_right_tv.setEnabled(true);
					// Shows the length out of 1000: 37 characters gives "37/1000".
					mTvCount.setText(s.length() + "/" + 1000);
				} else {
					title_right_tv.setEnabled(false);
					mTvCount.setText("0" + "/" + 1000);
				}
			}
		});

	}

	@Override
	public void despatch(Object msg, Object oj1, Object oj2, int protocolCode, int default_int_param2, int default_int_param3) {
		Message message = mHandler.obtainMessage();
		// protocolCode is kept as what, so only the 6014 reply from sendNoticeData reaches the
		// success path.
		message.what = protocolCode;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errorInfo, int protocolCode, int actionCode) {
		Message message = mHandler.obtainMessage();
		message.what = 100000;
		message.obj = errorInfo;
		message.arg1 = actionCode;
		message.arg2 = protocolCode;
		mHandler.sendMessage(message);
	}

	private void sendNoticeData() {
		String notice = mEtNotice.getText().toString();
		// An empty notice sends nothing and sets no loading state, so the screen stays idle.
		if (!StringUtils.isEmpty(notice)) {
			setLoading();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", 8);
			map.put("uid", getMyUid());
			map.put("loginKey", getLoginKey());
			map.put("groupId", mGroupId);
			map.put("about", notice);
			// 6014 is the reply code the handler treats as a saved announcement.
			ChatGroupOperation chatGroupOperation = new ChatGroupOperation(this, this, "http://api.example/call.do?cmd=mobileGroup.handler", 6014);
			chatGroupOperation.requestActions(map, 0, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			sendNoticeData();
			break;
		default:
			break;
		}

	}

}
