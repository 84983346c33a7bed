/*
 * Lets the user edit a topic's introduction text. initData reads the current text and the topic id
 * from the launching intent, and initView puts the text into a field capped at 100 characters. A
 * click sends the trimmed text with InviteRequest.updateIntroduce. When handleMessage gets code
 * 52101, it broadcasts the new text under the action "com.xiehou.edit_topic_introduce" and closes
 * the screen.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.util.StringUtils;
import com.cn.nortenex.andengine.entity.InviteRequest;

public class TopicEditIntroduceActivity extends AlinBaseActivity{
	private TextView saveButton;
	private EditText introduceEdit;
	private String introduce,topicId;
	
	/**
	 * Nothing is sent while loading is set. Input is trimmed first, so text made only of spaces
	 * counts as empty and is rejected with a toast.
	 */
	private void submitIntroduce() {
		if (loading) {
			showToast(1);
		} else {
			introduce = introduceEdit.getText().toString().trim();
			if (introduce == null || introduce.equals("")) {
				showToast("话题介绍不能为空");
			} else {
				new InviteRequest(TopicEditIntroduceActivity.this, this, 2)
						.updateIntroduce(topicId, userId, type, introduce);
				showLoading();
			}
		}
	}
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_topic_edit_introduce);
	}
	
	@Override
	protected void handleMessage(Message msg) {
		hideLoading();
		switch (msg.what) {
		case 52101:
			showToast((String) msg.obj);
			// The broadcast carries the trimmed text that submitIntroduce stored in introduce,
			// under the extra "info", so a screen listening for this action can update its own
			// copy.
			Intent intent=new Intent("com.xiehou.edit_topic_introduce");
			intent.putExtra("info", introduce);
			sendBroadcast(intent);
			finish();
			break;
		case 52102:
			showToast((String) msg.obj);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void handleClick(View v) {
		submitIntroduce();
	}
	
	@Override
	protected void initData() {
		introduce = getIntent().getStringExtra("info");
		if (introduce==null) {
			introduce = "";
		}
		topicId=getIntent().getStringExtra("id");
		// A missing or empty topic id sets finishRequested, since updateIntroduce needs that id.
		if (!StringUtils.isNotEmpty(topicId)) {
			finishRequested = true;
		}
	}
	
	@Override
	protected void initView() {
		leftText.setText(R.string.back);
		titleText.setText(R.string.topic_edit);
		rightText.setVisibility(View.GONE);

		saveButton = (TextView) findViewById(R.id.topic_tv_save);
		saveButton.setOnClickListener(this);

		introduceEdit = (EditText) findViewById(R.id.topic_et_introduce);
		introduceEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		introduceEdit.setText(introduce);
	}
}
