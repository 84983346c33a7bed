/*
 * Hosts the topic home screen: three fragments (mine, hot, messages) are bound to a radio-group
 * tab bar through TabPagerBinder. It also registers a receiver for the topic-data-changed action
 * and redraws the unread badge from a stored count. The title buttons open topic creation and
 * search. initData must run before initViews, because the tab binder and the delayed message use
 * the fragment list and handler it creates, and the receiver registered there is unregistered in
 * onDestroy.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseFragmentActivity;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;

public class TopicMainActivity extends BaseFragmentActivity implements View.OnClickListener, BroadcastListener {
	// UI
	private TextView leftTitleText;
	TextView titleText;
	TextView rightTitleText;
	ImageButton rightTitleButton;
	TextView unreadText;
	private UniqueRadioGroup tabGroup;

	public List fragments;
	private BaseReceiver broadcastReceiver;
	/**
	 * Read from the boolean "info" extra; when true the screen opens on the comment tab.
	 */
	private boolean openedFromComment;

	boolean isCommentTab;
	UserconfigShareprefence preferences;
	int pageIndex;
	private Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_main);

		initData();
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	private void initData() {
		broadcastReceiver = new BaseReceiver(this, this);
		// Registered before the views exist, so onBroadcastReceived depends on unreadText having
		// been found by initViews before any broadcast arrives.
		broadcastReceiver.registerActions(new String[] { "com.xiehou.action.me.change_data.topic_diamic" });
		openedFromComment = getIntent().getBooleanExtra("info", false);
		// The list order is the order handed to TabPagerBinder, with TopicMessageFragment third.
		fragments = new ArrayList();
		fragments.add(new TopicMyFragment());
		fragments.add(new TopicHotFragment());
		fragments.add(new TopicMessageFragment());

		isCommentTab = false;
		uiHandler = new MainHandler(this);

		preferences = new UserconfigShareprefence(this);
	}

	private void initViews() {
		findTitleViews();
		unreadText = (TextView) findViewById(R.id.topic_message_unread_tv);
		titleText.setText(R.string.myjoin);
		rightTitleText.setText(R.string.create_topic);
		rightTitleButton.setImageResource(R.drawable.btn_search);
		leftTitleText.setText(R.string.back);
		leftTitleText.setOnClickListener(this);
		rightTitleText.setOnClickListener(this);
		rightTitleButton.setOnClickListener(this);
		rightTitleText.setTextColor(getResources().getColorStateList(R.color.title_text_color));

		tabGroup = (UniqueRadioGroup) findViewById(R.id.talk_rg);
		// The binder is not kept in a field; it is given the fragments, the content container id
		// and the radio group.
		new TabPagerBinder(this, this, fragments, R.id.tab_content, tabGroup);

		// In comment mode the create and search controls are hidden, the third tab is selected,
		// and the title is changed. Message 1 is sent to the handler 500 ms later.
		if (openedFromComment) {
			rightTitleButton.setVisibility(View.GONE);
			rightTitleText.setVisibility(View.GONE);
			isCommentTab = true;
			tabGroup.setCheckedButton(R.id.talk_rb_3);
			uiHandler.sendEmptyMessageDelayed(1, 500L);
			titleText.setText(R.string.comment);
		}

	}

	private void closeActivity() {
		finish();
	}

	public void findTitleViews() {
		leftTitleText = (TextView) findViewById(R.id.title_left_tv);
		rightTitleText = (TextView) findViewById(R.id.title_right_tv);
		titleText = (TextView) findViewById(R.id.title_tv);

		rightTitleButton = (ImageButton) findViewById(R.id.title_right_imagebutton);
	}

	@Override
	public void onBroadcastReceived(Intent intent) {
		if (intent.getAction().equals("com.xiehou.action.me.change_data.topic_diamic")) {
			// The count is read from preferences, not from the intent. A value of 0 or less, or a
			// missing key, hides the badge; for example, 3 shows "3".
			int count = preferences.getInt("topic_message_unread_count", 0);
			if (count > 0) {
				unreadText.setVisibility(View.VISIBLE);
				unreadText.setText(count + "");
			} else {
				unreadText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			closeActivity();
			break;
		case R.id.title_right_tv:
			Intent intent = new Intent(this, TopicCreateActivity.class);
			startActivity(intent);
			break;
		case R.id.title_right_imagebutton:
			Intent search = new Intent(this, TopicSearchActivity.class);
			startActivity(search);
			break;
		}
	}

}
