/*
 * Shows a grid of birthday entries read from a per-user local file and lets the user pick some
 * before moving on to send gifts. onCreate loads the entries first, then finds the widgets, then
 * hands the list to the ScrollGridview. Each grid tap comes back through itemClickListener, which
 * flips that entry's selected flag and recolours the send button. Tapping send gathers the
 * selected entries and their comma-joined uids and passes both to SendBirthdayGiftActivity.
 */
package os.xiehou360.im.mei.activity.birthday;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.BirthdayBlessInfo;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.widget.ScrollGridview;

/**
 * 生日祝福页面
 */
public class BirthdayMainActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout btn_send_birthday;
	/**
	 * Set by setButton to whether at least one entry is selected; onClick refuses to start the
	 * send page while it is false.
	 */
	boolean selected;
	private LinearLayout myPageControlView;
	private ScrollGridview scrollgridview;
	private TextView time_tv;
	private List<BirthdayBlessInfo> birthdayBlessInfos = new ArrayList<BirthdayBlessInfo>();
	/**
	 * Rebuilt from scratch by buidUids on every send tap, so it only holds the entries selected at
	 * that moment.
	 */
	private List<BirthdayBlessInfo> selected_bBirthdayBlessInfos;
	// 显示什么时间的生日数据
	private String time;
	/**
	 * The position is used as an index into birthdayBlessInfos, so grid order must match list
	 * order; an out-of-range position throws and is swallowed, leaving every flag and the button
	 * as they were.
	 */
	ItemClickListener itemClickListener = new ItemClickListener() {

		@Override
		public void click(boolean selecte, int position) {
			try {
				BirthdayBlessInfo birthdayBlessInfo = birthdayBlessInfos
						.get(position);
				birthdayBlessInfo.setSelected(selecte);
				setButton();
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthday_main);
		time = getIntent().getStringExtra("time");
		UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(
				this);
		userconfigShareprefence.addOneClick(
				ClickAnalysisConfigs.PAGE_MESSAGE_BIRTHDAY_MAIN, 0);
		// initData must run before initWidget, because setInfos and setButton there read
		// birthdayBlessInfos.
		initData();
		findWidget();
		initWidget();

	}

	private void findWidget() {
		findTitleView();
		time_tv = (TextView) findViewById(R.id.time_tv);
		scrollgridview = (ScrollGridview) findViewById(R.id.scrollgridview);
		myPageControlView = (LinearLayout) findViewById(R.id.myPageControlView);
		btn_send_birthday = (LinearLayout) findViewById(R.id.btn_send_birthday);
	}

	private void initWidget() {
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);

		title_tv.setText("生日祝福");

		title_right_tv.setText("我的生日");
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setOnClickListener(this);

		btn_send_birthday.setOnClickListener(this);
		time_tv.setText(Commtool.formatDateDiary(time));
		scrollgridview.setInfos(birthdayBlessInfos, screenWidth,
				myPageControlView, itemClickListener);
		setButton();
	}

	/**
	 * The file name is the fixed prefix plus the user's uid, so each account has its own cache. A
	 * missing or invalid file leaves the list empty; a JSON error partway through keeps the
	 * entries parsed before it.
	 */
	private void initData() {
		String data = FileUtil.readFileData("birthday_data"
				+ getMyUid(), this);
		try {
			if (Commtool.stringValid(data)) {
				JSONArray jsonArray = new JSONArray(data);
				int size = jsonArray.length();
				for (int j = 0; j < size; j++) {
					JSONObject jsonObject = jsonArray.getJSONObject(j);
					BirthdayBlessInfo birthdayBlessInfo = new BirthdayBlessInfo();
					birthdayBlessInfo.parsingInfo(jsonObject);
					birthdayBlessInfos.add(birthdayBlessInfo);
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Scans every entry, so one selected entry is enough to turn the button red.
	 */
	private void setButton() {
		boolean select = false;
		for (BirthdayBlessInfo birthdayBlessInfo : birthdayBlessInfos) {
			if (birthdayBlessInfo.isSelected()) {
				select = true;
			}
		}
		selected = select;
		btn_send_birthday.setBackgroundResource((selected ? R.drawable.btn_red
				: R.drawable.btn_unable));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_birthday:
			// 跳转发送生日礼物页面
			String uids = buidUids();
			// Both checks are needed: an empty uid string or a false flag means nothing is
			// selected, and the tap does nothing.
			if (Commtool.stringValid(uids) && selected) {
				Intent intent = new Intent(BirthdayMainActivity.this,
						SendBirthdayGiftActivity.class);
				intent.putExtra("uids", uids);
				intent.putExtra("birthdayBlessInfos",
						(Serializable) selected_bBirthdayBlessInfos);
				startActivity(intent);
			}
			break;
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:// 我的生日
			Intent it = new Intent(this, MyBirthdayActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * Selected uids 12 and 34 give "12,34,", and the trailing comma is then cut to "12,34". No
	 * selection gives an empty string.
	 */
	private String buidUids() {
		selected_bBirthdayBlessInfos = new ArrayList<BirthdayBlessInfo>();
		StringBuffer stringBuffer = new StringBuffer();
		for (BirthdayBlessInfo birthdayBlessInfo : birthdayBlessInfos) {
			if (birthdayBlessInfo.isSelected()) {
				stringBuffer.append(birthdayBlessInfo.getUid());
				stringBuffer.append(",");
				selected_bBirthdayBlessInfos.add(birthdayBlessInfo);
			}
		}
		String uids = stringBuffer.toString();
		if (uids.endsWith(",")) {
			uids = uids.substring(0, uids.length() - 1);
		}
		return uids;
	}

}
