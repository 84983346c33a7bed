/*
 * Lets the user pick a personal label from a grid of nine icons chosen by gender. onCreate reads
 * gender (default 1), the current label from the "lable" extra (default 0) and the from_xiehou
 * flag, then builds the views and the handler. The right title button saves. With no change it
 * only closes. In from_xiehou mode it sends the label to the server through UserInfoRequest, with
 * this activity as the callback. Otherwise it hands the label back to the caller as a result.
 * Network callbacks become Messages posted to LabelHandler.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cn.nortenex.andengine.entity.RequestCallback;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.client.net.core.request.UserInfoRequest;

import java.util.HashMap;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.widget.MyGridView;

public class SetLableActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

	private Handler handler;
	private MyGridView gridView;
	int gender;
	int selectedLabel;
	LabelAdapter adapter;
	UserconfigShareprefence sender;
	private int originalLabel;
	private boolean fromXiehou;

	private void initViews() {
		initData();
		gridView = (MyGridView) findViewById(R.id.my_gridview);
		// The left button reads "close" in from_xiehou mode and "back" otherwise, and in both
		// cases it finishes without saving.
		titleLeftView.setText(fromXiehou ? R.string.close : R.string.back);
		titleRightView.setVisibility(View.VISIBLE);
		titleRightView.setOnClickListener(this);
		titleRightView.setText(R.string.sure);
		titleView.setText("个性标签");
		titleLeftView.setOnClickListener(this);
		adapter = new LabelAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new LabelItemClickListener(this));
	}

	private void initHandler() {
		handler = new LabelHandler(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			saveLabel();
			break;
		}
	}

	private void saveLabel() {
		// An unchanged label closes the screen with no request and no result.
		if (selectedLabel == originalLabel)
			finish();
		else if (fromXiehou) {
			// In from_xiehou mode the change is stored remotely. The request mark 1302 comes back
			// as msg.what through onSuccess, so the handler can tell which request finished.
			showProgress(R.string.operation_ing, "正在操作,请稍后...");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("label", selectedLabel);
			new UserInfoRequest(getApplicationContext(), this, 1302).updateInfo(UserconfigShareprefence.getString(getApplicationContext(), "Uid"), UserconfigShareprefence.getString(getApplicationContext(), "loginCode"), map);
		} else {
			// Otherwise the caller does the saving: result code 1302 carries key "label", the
			// chosen value and type 11.
			Intent intent = new Intent();
			intent.putExtra("key", "label");
			intent.putExtra("value", selectedLabel);
			intent.putExtra("type", 11);
			setResult(1302, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_lable);
		gender = getIntent().getIntExtra("gender", 1);
		originalLabel = getIntent().getIntExtra("lable", 0);
		sender = new UserconfigShareprefence(getApplicationContext());
		selectedLabel = originalLabel;
		fromXiehou = getIntent().getBooleanExtra("from_xiehou", false);
		// initViews calls initData first, so icons is chosen before the adapter exists. The
		// handler is only assigned afterwards, by initHandler.
		initViews();
		initHandler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * There are nine icons per gender, and initData copies one of the two arrays into icons.
	 */
	int[] boyIcons = { R.drawable.img_tag_boy1, R.drawable.img_tag_boy2, R.drawable.img_tag_boy3, R.drawable.img_tag_boy4, R.drawable.img_tag_boy5, R.drawable.img_tag_boy6,
			R.drawable.img_tag_boy7, R.drawable.img_tag_boy8, R.drawable.img_tag_boy9 };

	int[] girlIcons = { R.drawable.img_tag_girl1, R.drawable.img_tag_girl2, R.drawable.img_tag_girl3, R.drawable.img_tag_girl4, R.drawable.img_tag_girl5, R.drawable.img_tag_girl6,
			R.drawable.img_tag_girl7, R.drawable.img_tag_girl8, R.drawable.img_tag_girl9 };

	@Override
	public void onSuccess(Object result, Object object, Object t, int mark, int msgId, int what) {
		// The request mark becomes what, so a label update arrives as 1302 with the server result
		// as obj.
		Message msg = new Message();
		msg.obj = result;
		msg.what = mark;
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure(String error, int msgId, int what) {
		Message msg = new Message();
		msg.obj = error;
		// Failures use what 100000 with the error string as obj, which keeps them apart from
		// request marks such as 1302.
		msg.what = 100000;
		handler.sendMessage(msg);

	}

	/**
	 * This stays null until initData runs from initViews.
	 */
	int[] icons;

	/** The icons of the user's gender (2 girl, else boy). */
	private void initData() {
		icons = gender == 2 ? girlIcons : boyIcons;
	}
}
