/*
 * Lets the user edit one short name for a chat group: either the group's own name or the user's
 * nickname inside it, picked by the name_type extra. onCreate reads the extras. initView prefills
 * and constrains the field and picks the labels, and initHandler builds the handler. Tapping the
 * right title button sends the text to the group handler endpoint. The network callbacks despatch
 * and handleErrorInfo only forward their results into mHandler, which either hands the entered
 * name back to the caller with RESULT_OK and closes, or shows the error as a toast and keeps the
 * screen open.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.MyEditText;

public class ChatGroupNameSettingActivity extends BaseActivity implements HttpMsg, View.OnClickListener {
	private Handler mHandler;
	private int mType = 0; // 0-修改群聊名称  1-设置群内昵称
	private MyEditText mEtInput;
	private String mGroupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatgroup_name_setting);
		// A missing extra defaults to 0, the group-name mode.
		mType = getIntent().getIntExtra("name_type", 0);
		mGroupId = getIntent().getStringExtra("group_id");
		initView();
		initHandler();
	}

	private void initHandler() {
		// Created with no Looper argument, so it delivers on the thread that ran onCreate, the UI
		// thread; the callbacks post into it so view and result work happens there.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent data=new Intent();
				switch (msg.what) {
				// Both success codes end the same way: the field text, untrimmed, goes back under
				// "name" with RESULT_OK and the screen closes. 6009 answers the group-name request
				// and 6013 the nickname request, as set in sendModifyData.
				case 6009:
					data.putExtra("name",mEtInput.getText().toString());
					setResult(RESULT_OK,data);
					finish();
					break;
				case 6013:
					data.putExtra("name",mEtInput.getText().toString());
					setResult(RESULT_OK,data);
					finish();
					break;
				// On failure only a toast is shown; the screen and the typed text stay.
				case 100000:
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;
				default:
					break;
				}
			}

		};
	}

	private void initView() {
		// 初始化标题
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.VISIBLE);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);

		TextView notice = (TextView) findViewById(R.id.tv_notice);

		mEtInput = (MyEditText) findViewById(R.id.et_input_name);
		mEtInput.setText(getIntent().getStringExtra("name"));
		mEtInput.setSelection(mEtInput.getText().length());

		// Disabled after the prefill and before the watcher is attached, so a prefilled name does
		// not enable the button; it turns on only once the user edits the text to something
		// non-empty.
		title_right_tv.setEnabled(false);
		mEtInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the send button enabled only while the field holds at least one character.
				if (s.length() > 0) {
					title_right_tv.setEnabled(true);
				} else {
					title_right_tv.setEnabled(false);
				}
			}
		});

		mEtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Calls setEditTextDrawable while the field has focus and setEditTextDrawableGone
				// otherwise.
				if (!mEtInput.hasFocus()) {
					mEtInput.setEditTextDrawableGone();
				} else {
					mEtInput.setEditTextDrawable();
				}
			}
		});
		// Starts in the unfocused state, since no focus change has been reported yet.
		mEtInput.setEditTextDrawableGone();

		// 最多 12 个字符，且不允许输入空格
		mEtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12), new InputFilter() {

			// LengthFilter caps the field at 12 characters; this filter returns "" to drop an
			// insertion that is exactly one space and null to keep any other input as typed.
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				return source.equals(" ") ? "" : null;

			}
		} });

		// Only the value 1 selects the nickname labels; every other mType gets the group-name
		// labels.
		if (mType == 1) {
			title_tv.setText("我在本群的昵称");
			mEtInput.setHint("编辑一个有趣的昵称吧");
			title_right_tv.setText(R.string.sure);
			notice.setText("在这里可以设置你在这个群里的昵称。这个昵称只会在此群内显示。");
		} else {
			title_right_tv.setText(R.string.finish);
			title_tv.setText("群聊名称");
			mEtInput.setHint("编辑一个有趣的群聊名称吧");
			notice.setText("群聊名称会在好友列表和群聊顶部显示");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			sendModifyData();
			break;
		default:
			break;
		}

	}

	private void sendModifyData() {
		// The trimmed copy only decides whether to send; the map carries the field text as typed.
		String name = mEtInput.getText().toString().trim();
		if (!StringUtils.isEmpty(name)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("loginKey", getLoginKey());
			map.put("uid", getMyUid());
			map.put("groupId", mGroupId);
			map.put("name", mEtInput.getText().toString());
			// mType 0 sends request type 7 with reply code 6009; any other value sends type 10
			// with code 6013, matching the handler cases.
			if (mType == 0) {
				ChatGroupOperation chatGroupOperation = new ChatGroupOperation(this, this, "http://api.example/call.do?cmd=mobileGroup.handler", 6009);
				map.put("type", 7);
				chatGroupOperation.requestActions(map, 0,null);

			} else {
				ChatGroupOperation chatGroupOperation = new ChatGroupOperation(this, this, "http://api.example/call.do?cmd=mobileGroup.handler", 6013);
				map.put("type", 10);
				chatGroupOperation.requestActions(map, 0,null);
			}
		}

	}

	@Override
	public void despatch(Object msg, Object oj1, Object oj2, int protocolCode, int default_int_param2, int default_int_param3) {
		// Each reply is forwarded with its own protocolCode as what, so only 6009 and 6013 act and
		// any other code falls to default.
		Message message = mHandler.obtainMessage();
		message.what = protocolCode;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errorInfo, int protocolCode, int actionCode) {
		// All errors share the code 100000; actionCode rides in arg1, but the handler reads only
		// obj.
		Message message = mHandler.obtainMessage();
		message.what = 100000;
		message.obj = errorInfo;
		message.arg1 = actionCode;
		mHandler.sendMessage(message);
	}
}
