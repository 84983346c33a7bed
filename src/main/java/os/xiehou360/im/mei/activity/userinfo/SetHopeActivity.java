/*
 * Shows a list screen for choosing a "hope" value. onCreate reads the "hope" int extra (default 0)
 * and copies it into selectedHope. It then turns that value into a zero-based row in initData
 * before building the title bar and list in initViews. Row clicks go to HopeItemClickListener and
 * rows come from HopeAdapter, and both are given this activity. The only title action here is the
 * left button, which finishes the screen.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.os.Bundle;
import android.view.View;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.MyListview;

public class SetHopeActivity extends BaseActivity implements View.OnClickListener {

	private MyListview listView;
	/**
	 * The length of this array is the upper bound of the hope values that map to a row.
	 */
	String[] hopeOptions = StringUtils.HOPE_ITEMS;
	HopeAdapter adapter;
	private int hope;
	int defaultIndex = -1;
	int selectedHope;

	private void initViews() {
		listView = (MyListview) findViewById(R.id.my_listview);
		titleLeftView.setText(R.string.back);
		titleRightView.setVisibility(View.GONE);
		titleView.setText(R.string.hope);
		titleLeftView.setOnClickListener(this);
		adapter = new HopeAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new HopeItemClickListener(this));
		titleView.setFocusable(true);
		titleView.setFocusableInTouchMode(true);
		titleView.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sethope);
		hope = getIntent().getIntExtra("hope", 0);
		selectedHope = hope;
		// initData runs first so defaultIndex is already set when HopeAdapter is built with this
		// activity.
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** The row of the current "hope" (1-based), or -1 when it has none. */
	private void initData() {
		// For example, hope 3 with at least three options gives row 2. Hope 0, which is the
		// default for a missing extra, or any value above the option count gives -1.
		defaultIndex = hope >= 1 && hope <= hopeOptions.length ? hope - 1 : -1;
	}
}
