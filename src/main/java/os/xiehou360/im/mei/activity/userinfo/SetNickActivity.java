/*
 * Lets the user edit their nickname: the current name arrives as the intent extra "name" and fills
 * the edit box. Leaving through the back key or the left title button runs backAction, which
 * closes without a result when the text is blank or unchanged. Otherwise it shows the validation
 * message and stays open, or broadcasts a change and returns the new name to the caller.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.MyTextWatcher;

//主页设置昵称Activity
public class SetNickActivity extends BaseActivity implements View.OnClickListener {

	private MyEditText name_et;
	private String name;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setnick);
		name = getIntent().getStringExtra("name");
		// Null becomes empty so setText and the unchanged-name comparison in backAction work.
		name = name == null ? "" : name;
		findTitleView();
		name_et = (MyEditText) findViewById(R.id.name_et);
		initWidget();
	}

	private void initWidget() {
		title_left_tv.setText(R.string.back);
		title_right_tv.setText(R.string.save);
		title_tv.setText(R.string.nickname);
		name_et.setText(name);
		title_left_tv.setOnClickListener(this);
		// Save is hidden, so an edit is committed only by leaving the screen.
		title_right_tv.setVisibility(View.GONE);
		Editable ea = name_et.getText();
		// Puts the cursor after the prefilled text.
		Selection.setSelection(ea, ea.length());
		MyTextWatcher myTextWatcher = new MyTextWatcher(name_et, null, null);
		name_et.setOnFocusChangeListener(myTextWatcher.focusChangeListener);
		name_et.addTextChangedListener(myTextWatcher.textWatcher);
		name_et.setEditTextDrawableGone();
	}

	/**
	 * [返回按钮的响应]
	 */
	private void backAction() {
		if (name_et.getText().toString().trim().equals("")
				|| name_et.getText().toString().equals(name)) {
			finish();
			return;
		}
		
		final String nameValid = Commtool.nameValid(name_et.getText()
				.toString());
		// An empty string from nameValid means the name passed; any other text is shown and the
		// screen stays open.
		if (!nameValid.equals("")) {
			XiehouApplication.getInstance().showToast(nameValid);
			return;
		}
		Intent itIntent = new Intent();
		itIntent.putExtra("key", "name");
		itIntent.putExtra("value", name_et.getText().toString());
		itIntent.putExtra("type", 1);
		
		Intent it = new Intent("com.xiehou.action.me.change_data");// 要发送的广播事件
		sendBroadcast(it);
		
		// The caller receives key "name", the new value and type 1 under result code 1302.
		setResult(1302, itIntent);
		finish();
	}

	/**
	 * 监听手机按键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				backAction();
				// Skipping super stops the default back handling, so an invalid name keeps the
				// screen open.
				return false;

			default:
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left_tv:
			backAction();
			break;

		default:
			break;
		}
	}
}
