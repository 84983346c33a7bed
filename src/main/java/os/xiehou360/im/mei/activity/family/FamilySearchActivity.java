/*
 * Lets the user type a numeric family code and look it up on the server. The text watcher keeps
 * keyword in step with the field and shows the delete button only while there is text. The search
 * button sends keyword through searchFamily, and the ApiRequest reply arrives in onSuccess or
 * onFailure, which post it to the handler. On a 4001 reply the handler opens FamilyInfoActivity
 * with the found FamilyInfo and finishes this screen; a failure shows the server's hint as a
 * toast.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.FamilyInfo;
import com.cn.nortenex.andengine.entity.ApiRequest;

import java.util.HashMap;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public class FamilySearchActivity extends BaseActivity implements RequestCallback {

	EditText searchEdit;
	ImageView deleteButton;
	TextView searchButton;
	/**
	 * Mirrors the field's text through afterTextChanged; it is null until the first edit.
	 */
	String keyword;
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100000:
				// Failure hints come from onFailure as strings.
				String error = (String) msg.obj;
				Toast.makeText(FamilySearchActivity.this, error,
						Toast.LENGTH_SHORT).show();
				break;
			case 4001:
				// Opens the family's info screen and closes this one, so going back skips the
				// search.
				FamilyInfo familyInfo = (FamilyInfo) msg.obj;
				Intent resultIntent = new Intent(FamilySearchActivity.this,
						FamilyInfoActivity.class);
				resultIntent.putExtra("familyInfo", familyInfo);
				FamilySearchActivity.this
						.startActivity(resultIntent);
				// 结束当前的这个activity
				FamilySearchActivity.this.finish();
				break;
			}
		}
	};

	private void initView() {
		searchButton = (TextView) findViewById(R.id.contacts_search);
		searchEdit = (EditText) findViewById(R.id.contacts_et_search);
		// 设置editText只输入数字
		searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty treats the still-null keyword like an empty one.
				if (TextUtils.isEmpty(keyword)) {
					Toast.makeText(FamilySearchActivity.this, "请输入家族编号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				//服务器请求关键词搜索
				searchFamily(keyword);
			}
		});
		deleteButton = (ImageView) findViewById(R.id.contacts_search_delete);
		deleteButton.setVisibility(View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText("") also runs afterTextChanged, which hides this button again.
				searchEdit.setText("");
				keyword = "";
			}
		});
		// 监听输入框的动作，编辑
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				keyword = s.toString();
				if (TextUtils.isEmpty(keyword)) {
					deleteButton.setVisibility(View.GONE);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
				}

			}
		};
		searchEdit.addTextChangedListener(watcher);
	}
	/**
	 * Sends the family code as an int. A value beyond int range shows a prompt instead of a request,
	 * because the input is restricted to digits but not to a length.
	 */
	final void searchFamily(String familyCode){
		int code;
		try {
			code=Integer.parseInt(familyCode);
		} catch (NumberFormatException e) {
			Toast.makeText(FamilySearchActivity.this, "请输入家族编号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap map=new HashMap();
		map.put("uid", getUid());
		// The code is sent as an int, so leading zeros are dropped, e.g. typing 0123 sends 123.
		map.put("familyCode", code);
		ApiRequest transaction = new ApiRequest(
				FamilySearchActivity.this,
				FamilySearchActivity.this,
				4001, "http://mob.appserver.example/call.do?cmd=family.searchFamily");
		transaction.post(map, code,0);
	}

	@Override
	public void onSuccess(Object data, Object bundle, Object hint, int methodId,
			int code, int pageIndex) {
		// The reply's methodId (the request code) becomes the message type; 4001 starts the result
		// screen.
		if (handler != null) {
			Message message = new Message();
			message.what = methodId;
			message.obj = data;
			handler.sendMessage(message);
		}
	}
	@Override
	public void onFailure(String hint, int methodId, int code) {
		if (handler != null) {
			Message message = new Message();
			message.what = 100000;
			message.obj = hint;
			handler.sendMessage(message);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_search_edit);
		initView();
	}

}
