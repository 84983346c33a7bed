/*
 * Shows a fixed list of card-type names and returns the tapped row's index to the caller through
 * setResult.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.widget.MyListview;

/**
 * 选择充值卡类型：选中后以结果码1311送回 "index"（RechargeModeCardActivity 的卡类型序号）
 */
public class RechargeModeCardTypeActivity extends BaseActivity {
	/**
	 * Order matters: the index sent back points into this array, so inserting or reordering names
	 * changes what the caller reads.
	 */
	private String[] card_type_list = {"神州行充值卡", "联通充值卡", "电信充值卡", 
			"盛大一卡通", "完美一卡通", "搜狐一卡通","网易一卡通"};
	private MyListview my_listview;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sethope);
		findTitleView();
		my_listview = (MyListview) findViewById(R.id.my_listview);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText("选择充值卡类型");
		title_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// ArrayAdapter reports each row's id as its position, so the id read on a click equals the
		// array index.
		my_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, card_type_list));
		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row with a negative id is ignored, and the page stays open without setting a
				// result.
				if (id >= 0) {
					Intent it = new Intent();
					it.putExtra("index", (int) id);
					// The caller must check for result code 1311, not RESULT_OK.
					setResult(1311, it);
					finish();
				}
			}
		});
	}
}
