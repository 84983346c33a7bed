/*
 * Lets the user review the chosen hobbies. They are held both as a semicolon-separated code string
 * such as 1001;1101 and as a parsed list of codes. Up to five of them appear in the top views,
 * where a tap removes that hobby, and the list below is served by HobbyListAdapter with its own
 * item listener. When a result 1302 arrives, the string and the list are rebuilt from its value.
 * Leaving by the title's back item or by the back key returns the string with result 1302 only
 * when it differs from the one passed in.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.HobbyTextView;
import os.xiehou360.im.mei.widget.MyListview;

public class SetHobbyActivity extends BaseActivity implements View.OnClickListener {

	private HobbyListAdapter adapter;
	/**
	 * The five top views in display order; refreshTopViews fills them by index from selectedCodes.
	 */
	private List<HobbyTextView> hobbyViews = new ArrayList<HobbyTextView>();
	private HobbyTextView hobbyTextView1, hobbyTextView2, hobbyTextView3,
			hobbyTextView4, hobbyTextView5;
	private MyListview hobbyList;
	/**
	 * Parsed form of selectedHobbies; every add or remove has to keep the two in step.
	 */
	List<Integer> selectedCodes = new ArrayList<Integer>();
	String selectedHobbies;// 已选语句。1001;1101
	/**
	 * Value received in the launching intent, compared on exit to decide whether to report a
	 * change.
	 */
	private String initialHobby;
	private Resources resources;
	String[] hobbyTypes;

	int[] hobbyIcons = { R.drawable.ic_hobby_type1_big,
			R.drawable.ic_hobby_type2_big, R.drawable.ic_hobby_type3_big,
			R.drawable.ic_hobby_type4_big, R.drawable.ic_hobby_type5_big,
			R.drawable.ic_hobby_type6_big, R.drawable.ic_hobby_type7_big,
			R.drawable.ic_hobby_type8_big, R.drawable.ic_hobby_type9_big,
			R.drawable.ic_hobby_type10_big, R.drawable.ic_hobby_type11_big };

	/**
	 * Removes the first matching code from the list, then strips the code from the string, first
	 * with its trailing semicolon and then bare. Example: removing 1101 from 1001;1101 leaves
	 * 1001; while removing 1001 leaves 1101. The top views are redrawn even when the code is not
	 * found.
	 */
	private void removeHobby(int obj) {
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

	private void initViews() {
		hobbyTextView1 = (HobbyTextView) findViewById(R.id.hobby_textview1);
		hobbyTextView2 = (HobbyTextView) findViewById(R.id.hobby_textview2);
		hobbyTextView3 = (HobbyTextView) findViewById(R.id.hobby_textview3);
		hobbyTextView4 = (HobbyTextView) findViewById(R.id.hobby_textview4);
		hobbyTextView5 = (HobbyTextView) findViewById(R.id.hobby_textview5);
		hobbyViews.add(hobbyTextView1);
		hobbyViews.add(hobbyTextView2);
		hobbyViews.add(hobbyTextView3);
		hobbyViews.add(hobbyTextView4);
		hobbyViews.add(hobbyTextView5);

		hobbyList = (MyListview) findViewById(R.id.listview);
		titleLeft.setText(R.string.back);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText(R.string.save);
		titleText.setText(R.string.hobby);
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		// The save item was made visible above and is hidden again here, so it ends up gone.
		titleRight.setVisibility(View.GONE);
		adapter = new HobbyListAdapter(this);
		hobbyList.setAdapter(adapter);
		hobbyList.setOnItemClickListener(new HobbyItemClickListener(this));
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
	 * A null or unchanged selection finishes without setting a result, so the caller gets no 1302
	 * data; otherwise type 9 is sent along with the key and value.
	 */
	private void saveAndExit() {
		if (selectedHobbies != null
				&& !selectedHobbies.equals(initialHobby)) {
			Intent intent = new Intent();
			intent.putExtra("key", "hobby");
			intent.putExtra("value", selectedHobbies);
			intent.putExtra("type", 9);
			setResult(1302, intent);
		}
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			saveAndExit();
			// super is not called for a back key down, so the default back handling never runs;
			// saveAndExit finishes the activity instead.
			ret = false;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1302 is handled, and data is read without a null check.
		if (resultCode == 1302) {
			selectedHobbies = data.getStringExtra("value");
			// 换算
			selectedCodes = new ArrayList<Integer>();
			if (StringUtils.isNotEmpty(selectedHobbies)) {
				// split drops trailing empty strings, so 1001; parses to just 1001; each piece
				// must be numeric or Integer.valueOf throws.
				String[] split = selectedHobbies.split(";");
				for (int i = 0; i < split.length; i++) {
					selectedCodes.add(Integer.valueOf(split[i]));
				}
			}

			refreshTopViews();
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setinterest);
		selectedHobbies = getIntent().getStringExtra("hobby");
		initialHobby = selectedHobbies;
		resources = getResources();

		hobbyTypes = resources.getStringArray(R.array.hobby_type);
		// initTitle must run before initViews, which uses the title views.
		initTitle();
		initViews();
		// A missing or empty hobby string leaves the top views as laid out, since refreshTopViews
		// is not called.
		if (StringUtils.isNotEmpty(selectedHobbies)) {
			String[] split = selectedHobbies.split(";");
			for (int i = 0; i < split.length; i++) {
				selectedCodes.add(Integer.valueOf(split[i]));
			}
			refreshTopViews();
		}
	}

	private void refreshTopViews() {
		hobbyTextView1.setVisibility(View.GONE);
		hobbyTextView2.setVisibility(View.GONE);
		hobbyTextView3.setVisibility(View.GONE);
		hobbyTextView4.setVisibility(View.GONE);
		hobbyTextView5.setVisibility(View.GONE);

		int amount = selectedCodes.size();
		// At most five codes are shown; e.g. with seven selected codes only the first five appear,
		// and the rest stay in the list and the string.
		if (amount > 5) {
			amount = 5;
		}

		for (int i = 0; i < amount; i++) {
			hobbyViews.get(i).setHobby(selectedCodes.get(i), false, true);
		}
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
