/*
 * Lets the user pick hobbies within one category, chosen by the position extra, using the same
 * semicolon-separated code string and parsed code list as the hobby overview screen. onCreate
 * fills candidateCodes with that category's code range and hobbyNames with its labels. It then
 * parses the incoming string, builds the views and shows up to five chosen codes on top. Tapping a
 * top view removes that code, and addHobby appends a code to the string. Leaving by back always
 * returns the current string with result 1302.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.HobbyTextView;
import os.xiehou360.im.mei.widget.MyListview;

public class SetHobbyDetailActivity extends BaseActivity implements
		View.OnClickListener {

	HobbyDetailAdapter adapter;
	private List<HobbyTextView> hobbyViews;
	private HobbyTextView hobbyTextView1, hobbyTextView2, hobbyTextView3,
			hobbyTextView4, hobbyTextView5;
	List<Integer> selectedCodes = new ArrayList<Integer>();
	/**
	 * Codes offered for the current category, filled in onCreate; empty when position is outside 0
	 * to 10.
	 */
	List<Integer> candidateCodes = new ArrayList<Integer>();

	String selectedHobbies;// 已选语句。1001;1101
	private MyListview hobbyList;
	private TextView tipView;

	Resources resources;
	/**
	 * Category index from the intent, default 0; it also indexes the hobby_type array for the tip
	 * text.
	 */
	private int position;
	CommDialog dialog;

	String[] hobbyNames;

	/**
	 * Hides all five top views, then shows the selected codes in order, up to five.
	 */
	final void refreshTopViews() {
		hobbyTextView1.setVisibility(View.GONE);
		hobbyTextView2.setVisibility(View.GONE);
		hobbyTextView3.setVisibility(View.GONE);
		hobbyTextView4.setVisibility(View.GONE);
		hobbyTextView5.setVisibility(View.GONE);

		int amount = selectedCodes.size();
		if (amount > 5) {
			amount = 5;
		}

		for (int i = 0; i < amount; i++) {
			hobbyViews.get(i).setHobby(selectedCodes.get(i), false, true);
		}
	}

	/**
	 * Appends a code to the string only, adding a semicolon separator unless the string already
	 * ends with one; selectedCodes and the top views are not touched here. Example: 1001; plus
	 * 1002 gives 1001;1002, and a null or empty string plus 1002 gives 1002.
	 */
	void addHobby(int obj) {
		if (StringUtils.isNotEmpty(selectedHobbies)) {
			if (selectedHobbies.endsWith(";")) {
				selectedHobbies = selectedHobbies + obj;
			} else {
				selectedHobbies = selectedHobbies + ";" + obj;
			}
		} else {
			selectedHobbies = obj + "";
		}
	}

	private void initViews() {
		hobbyTextView1 = (HobbyTextView) findViewById(R.id.hobby_textview1);
		hobbyTextView2 = (HobbyTextView) findViewById(R.id.hobby_textview2);
		hobbyTextView3 = (HobbyTextView) findViewById(R.id.hobby_textview3);
		hobbyTextView4 = (HobbyTextView) findViewById(R.id.hobby_textview4);
		hobbyTextView5 = (HobbyTextView) findViewById(R.id.hobby_textview5);
		tipView = (TextView) findViewById(R.id.hobby_tip_tv);
		hobbyViews.add(hobbyTextView1);
		hobbyViews.add(hobbyTextView2);
		hobbyViews.add(hobbyTextView3);
		hobbyViews.add(hobbyTextView4);
		hobbyViews.add(hobbyTextView5);
		// position must be within the hobby_type array or this lookup throws.
		tipView.setText(resources.getStringArray(R.array.hobby_type)[position]);

		hobbyList = (MyListview) findViewById(R.id.listview);
		titleLeft.setText(R.string.back);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText(R.string.save);
		titleText.setText(R.string.hobby);
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		titleRight.setVisibility(View.GONE);
		adapter = new HobbyDetailAdapter(this);
		hobbyList.setAdapter(adapter);
		hobbyList.setOnItemClickListener(new HobbyDetailItemClickListener(this));
		hobbyTextView1.setOnClickListener(this);
		hobbyTextView2.setOnClickListener(this);
		hobbyTextView3.setOnClickListener(this);
		hobbyTextView4.setOnClickListener(this);
		hobbyTextView5.setOnClickListener(this);
		// 让标题获取焦点
		titleText.setFocusable(true);
		titleText.setFocusableInTouchMode(true);
		titleText.requestFocus();
	}

	/**
	 * Drops the first matching code from the list, then strips the code followed by a semicolon
	 * and then the bare code from the string. Example: 1001;1101 minus 1101 gives 1001;, which
	 * addHobby later extends without a double separator.
	 */
	void removeHobby(int obj) {
		boolean found = false;
		int index = -1;
		for (int i = 0; i < selectedCodes.size(); i++) {
			int hobby = selectedCodes.get(i);
			if (obj == hobby) {
				found = true;
				index = i;
				break;
			}
		}

		if (found) {
			selectedCodes.remove(index);
			selectedHobbies = selectedHobbies.replace(obj + ";", "").replace(
					obj + "", "");
			adapter.notifyDataSetChanged();
		}

		refreshTopViews();
	}

	/**
	 * Unlike the overview screen, result 1302 is set every time, even when the string is unchanged
	 * or null; SetHobbyActivity rebuilds its selection from this value.
	 */
	private void saveAndExit() {
		Intent intent = new Intent();
		intent.putExtra("key", "hobby");
		intent.putExtra("value", selectedHobbies);
		setResult(1302, intent);
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			saveAndExit();
			ret = false;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setinterest);
		selectedHobbies = getIntent().getStringExtra("hobby");
		resources = getResources();
		position = getIntent().getIntExtra("position", 0);
		// Created before initViews, which adds the five top views to it.
		hobbyViews = new ArrayList<HobbyTextView>();
		initTitle();

		// Each category uses its own block of codes: position p from 0 to 10 starts at 1001 plus
		// 100 times p, e.g. position 3 gives 1301 to 1312 and position 10 gives 2001 to 2012.
		switch (position) {
		case 0:
			hobbyNames = resources.getStringArray(R.array.hobby_television);
			for (int i = 1001; i < 1013; i++) {
				candidateCodes.add(i);
			}
			break;

		case 1:
			hobbyNames = resources.getStringArray(R.array.hobby_music);
			for (int i = 1101; i < 1113; i++) {
				candidateCodes.add(i);
			}
			break;

		case 2:
			hobbyNames = resources.getStringArray(R.array.hobby_fashion);
			for (int i = 1201; i < 1213; i++) {
				candidateCodes.add(i);
			}
			break;

		case 3:
			hobbyNames = resources.getStringArray(R.array.hobby_sport);
			for (int i = 1301; i < 1313; i++) {
				candidateCodes.add(i);
			}
			break;

		case 4:
			hobbyNames = resources.getStringArray(R.array.hobby_travel);
			for (int i = 1401; i < 1413; i++) {
				candidateCodes.add(i);
			}
			break;

		case 5:
			hobbyNames = resources.getStringArray(R.array.hobby_game);
			// Thirteen codes here, 1501 to 1513, one more than the twelve most categories get.
			for (int i = 1501; i < 1514; i++) {
				candidateCodes.add(i);
			}
			break;

		case 6:
			hobbyNames = resources.getStringArray(R.array.hobby_reading);
			for (int i = 1601; i < 1613; i++) {
				candidateCodes.add(i);
			}
			break;

		case 7:
			hobbyNames = resources.getStringArray(R.array.hobby_food);
			for (int i = 1701; i < 1713; i++) {
				candidateCodes.add(i);
			}
			break;

		case 8:
			hobbyNames = resources.getStringArray(R.array.hobby_pet);
			// Fourteen codes here, 1801 to 1814.
			for (int i = 1801; i < 1815; i++) {
				candidateCodes.add(i);
			}
			break;

		case 9:
			hobbyNames = resources.getStringArray(R.array.hobby_amateur);
			for (int i = 1901; i < 1913; i++) {
				candidateCodes.add(i);
			}
			break;

		case 10:
			hobbyNames = resources.getStringArray(R.array.hobby_other);
			for (int i = 2001; i < 2013; i++) {
				candidateCodes.add(i);
			}
			break;

		// Any other position leaves candidateCodes empty and hobbyNames null.
		default:
			break;
		}

		// Parsing happens before initViews and refreshTopViews so the top views are filled at
		// once; a trailing semicolon yields no empty piece.
		if (StringUtils.isNotEmpty(selectedHobbies)) {
			String[] split = selectedHobbies.split(";");
			for (int i = 0; i < split.length; i++) {
				selectedCodes.add(Integer.valueOf(split[i]));
			}
		}

		initViews();
		refreshTopViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hobby_textview1:
			removeHobby(hobbyTextView1.getCode());
			break;

		case R.id.hobby_textview2:
			removeHobby(hobbyTextView2.getCode());
			break;

		case R.id.hobby_textview3:
			removeHobby(hobbyTextView3.getCode());
			break;

		case R.id.hobby_textview4:
			removeHobby(hobbyTextView4.getCode());
			break;

		case R.id.hobby_textview5:
			removeHobby(hobbyTextView5.getCode());
			break;
		case R.id.title_left_tv:
			saveAndExit();
			break;

		default:
			break;
		}
	}
}
