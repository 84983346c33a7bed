/*
 * Takes a search keyword from one of two length-limited fields and sends the first-page search.
 * When the reply is a list, it opens the results screen with the list, the keyword and the search
 * type. Each button starts disabled, and a text watcher ties it to its field.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import com.cn.nortenex.andengine.entity.InviteRequest;

public class TopicSearchActivity extends AlinBaseActivity {

	private TextView numButton;
	private TextView contentButton;
	private EditText numEdit;
	private EditText contentEdit;
	private String keyword;
	private int searchType;

	/**
	 * type is 1 for the number field and 2 for the content field. It is sent as type - 1, so 0 or
	 * 1, and the keyword fills both query parameters. A search started while loading only shows
	 * the busy notice.
	 */
	private void search(int type, final String keyword) {
		if (loading) {
			showBusy(1);
		} else {
			this.showProgress(0, "正在搜索...");
			searchType = type - 1;
			new InviteRequest(this, this, 2).searchTopics(
					(type - 1) + "", keyword, keyword, 1);
		}
	}

	@Override
	protected void getLayoutId() {
		setContentView(R.layout.activity_topic_search);
	}

	@Override
	protected void handleMessage(Message msg) {
		this.hideProgress();
		switch (msg.what) {
		case 52101:
			Object obj = msg.obj;
			// Only a List result opens the results screen; anything else shows the empty state.
			if (obj != null && obj instanceof List) {
				Intent it = new Intent(this, TopicSearchResultActivity.class);
				it.putExtra("info", (Serializable) obj);
				// searchType holds the 0 or 1 sent with the first page, so the results screen
				// pages with the same type.
				it.putExtra("other_msg", keyword);
				it.putExtra("id", searchType);
				startActivity(it);
			} else {
				this.showEmptyState();
			}
			break;
		case 52102:
			this.showError((String) msg.obj);
			break;
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.topic_tv_search_num:
			keyword = numEdit.getText().toString().trim();
			search(1, keyword);
			break;
		case R.id.topic_tv_search_content:
			keyword = contentEdit.getText().toString().trim();
			search(2, keyword);
			break;
		}
	}

	@Override
	protected void initData() {
		keyword = "";
		// searchType starts at 2 until a search overwrites it with 0 or 1.
		searchType = 2;
	}

	@Override
	protected void initViews() {
		leftButton.setText(R.string.cancel);
		leftButton.setCompoundDrawables(null, null, null, null);
		titleText.setText(R.string.search_topic);
		rightButton.setVisibility(View.GONE);
		numEdit = (EditText) findViewById(R.id.topic_et_search_num);
		contentEdit = (EditText) findViewById(R.id.topic_et_search_content);
		numButton = (TextView) findViewById(R.id.topic_tv_search_num);
		contentButton = (TextView) findViewById(R.id.topic_tv_search_content);
		numButton.setOnClickListener(this);
		contentButton.setOnClickListener(this);
		numButton.setEnabled(false);
		contentButton.setEnabled(false);
		SearchTextWatcher numWatcher = new SearchTextWatcher(this, numButton,
				numEdit);
		SearchTextWatcher contentWatcher = new SearchTextWatcher(this,
				contentButton, contentEdit);
		numEdit.addTextChangedListener(numWatcher);
		contentEdit.addTextChangedListener(contentWatcher);
		// Both fields accept at most 16 characters.
		numEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		contentEdit
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
	}
}
