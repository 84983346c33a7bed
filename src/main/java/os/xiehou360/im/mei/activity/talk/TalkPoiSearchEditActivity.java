/*
 * Collects a POI search keyword and hands it back to the calling activity as the result.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public class TalkPoiSearchEditActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText searchEdit;
	TextView searchButton;
	ImageView deleteButton;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id. contacts_search) {
			// Blank or whitespace-only input returns RESULT_CANCELED with no data. Otherwise the
			// trimmed text goes back under keyword with RESULT_OK, and TalkPoiSelectActivity reads
			// that extra.
			if (searchEdit.getText().toString().trim().length() == 0) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("keyword", searchEdit.getText().toString().trim());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
		if (v.getId() == R.id. contacts_search_delete) {
			searchEdit.setText("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_edit);
		// The search content area and the delete button start hidden. The delete button only
		// clears the field.
		findViewById(R.id.search_fl_content).setVisibility(View.GONE);
		searchButton = (TextView) findViewById(R.id. contacts_search);
		searchButton.setOnClickListener(this);
		deleteButton = ((ImageView) findViewById(R.id. contacts_search_delete));
		deleteButton.setVisibility(View.GONE);
		deleteButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id. contacts_et_search);
		searchEdit.setHint(R.string. talk_poi_search_hint_edit);
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
	}

}
