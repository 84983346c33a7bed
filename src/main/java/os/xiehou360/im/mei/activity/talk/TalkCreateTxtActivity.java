/*
 * Composes and submits a text-only post. The send button posts uid, loginKey, an opt code and the
 * typed text through ApiRequest with request id 1. The success and error callbacks repackage their
 * arguments into Message objects (what 52101 or 52102) and hand them to a TxtHandler, which owns
 * the response handling. initHandler runs before initViews in onCreate, so the handler exists
 * before any request can be sent.
 */
package os.xiehou360.im.mei.activity.talk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.entity.ApiRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.StringUtils;

public class TalkCreateTxtActivity extends BaseActivity implements
		View.OnClickListener, RequestCallback {

	private Handler handler;
	TextView countView;
	EditText inputEdit;

	private void initHandler() {
		handler = new TxtHandler(this);
	}

	private void initViews() {
		super.initTitleBar();
		super.titleLeftTv.setText(R.string.back);
		super.titleCenterTv.setText(R.string.talk_publish_text);
		super.titleRightTv.setText(R.string.send);
		super.titleLeftTv.setOnClickListener(this);
		super.titleRightTv.setEnabled(false);
		super.titleRightTv.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.et_talk_msg);
		countView = (TextView) findViewById(R.id.tv_talk_publish_publish_count);
		inputEdit.addTextChangedListener(new TxtTextWatcher(this));
	}

	/*
	 * 提交至服务器
	 */
	private void submitText() {
		// The text is sent untrimmed, exactly as typed.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(getUid()));
		map.put("loginKey", getLoginKey());
		map.put("opt", "adt");
		map.put("context", inputEdit.getText().toString());
		new ApiRequest(this, this, 1).request(map);
	}

	@Override
	public void onSuccess(Object objTag, Object other, Object other2, int outCode,
			int inCode, int actionId) {
		// Payloads go into the bundle as Serializable, so other and other2 must be Serializable or
		// null, or the casts throw ClassCastException. The codes travel in arg1 and arg2, and the
		// tag travels in obj.
		Message msg = new Message();
		msg.what = 52101;
		Bundle bundle = new Bundle();
		bundle.putSerializable("other_msg", (Serializable) other);
		bundle.putSerializable("other2_msg", (Serializable) other2);
		msg.setData(bundle);
		msg.arg1 = outCode;
		msg.arg2 = inCode;
		msg.obj = objTag;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String errMsg, int outCode, int inCode) {
		// The error text is carried both as obj and in the bundle, and outCode is also stored
		// under error_code.
		if (handler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_msg", errMsg);
			bundle.putInt("error_code", outCode);
			msg.what = 52102;
			msg.obj = errMsg;
			msg.arg1 = outCode;
			msg.arg2 = inCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_tv) {
			StringUtils.hideKeyboard(this, inputEdit);
			finish();
		}
		if (v.getId() == R.id.title_right_tv) {
			// Only a completely empty field is rejected here. Whitespace-only text passes on to
			// submitText.
			if (inputEdit.getText().toString().length() == 0) {
				XiehouApplication.getInstance().showToast("内容不得为空");
			} else {
				submitText();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_text_only_create);
		initHandler();
		initViews();
	}

}
