/*
 * Lets the user edit a FilterCriteria passed in the "info" extra and, when the right title button
 * is tapped, sends it back in a "com.xiehou.near.filter" broadcast under the same key. initData
 * must run before initView, because initView replays the stored values through selectGender,
 * selectLastLogin, selectRegister and applyFilter, which read and write filter. Each select and
 * set method both stores its value in filter and updates the matching views, so the saved criteria
 * and the screen stay in step. Age, job and purpose are chosen in separate activities and come
 * back through onActivityResult, and authentication is chosen from a list dialog; these detail
 * rows open only when the filter level is above zero.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.SetAgeActivity;
import os.xiehou360.im.mei.activity.userinfo.SetHopeActivity;
import os.xiehou360.im.mei.activity.userinfo.SetJobActivity;
import os.xiehou360.im.mei.model.FilterCriteria;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;

public class DiscoveryFilterActivity extends AlinBaseActivity {

	/**
	 * Highlighted for gender 0, the unrestricted choice.
	 */
	private TextView userAllTv;

	/**
	 * Last-login options: the first three map to values 1 to 3, and the fourth maps to value 0.
	 */
	private TextView lastLoginTime1Tv;
	private TextView lastLoginTime2Tv;
	private TextView lastLoginTime3Tv;
	private TextView lastLoginTime4Tv;

	/**
	 * Register-time options, mapped like the last-login ones: the fourth is value 0.
	 */
	private TextView registerTime1Tv;

	private TextView registerTime2Tv;

	private TextView registerTime3Tv;

	private TextView registerTime4Tv;

	private TextView ageDetailTv;

	private TextView jobDetailTv;

	private TextView purposeDetailTv;

	private TextView authDetailTv;

	/**
	 * Rows that open the detail editors; clicks on them are routed through onFilterRowClick only
	 * when the level check passes.
	 */
	private RelativeLayout ageLayout;
	private RelativeLayout jobLayout;
	private RelativeLayout purposeLayout;
	private RelativeLayout authLayout;

	private LinearLayout manLayout;

	private LinearLayout femaleLayout;

	@Override
	protected void initLayout() {
		setContentView(R.layout.include_discovery_fitter);
	}

	/**
	 * Shown in place of a detail editor when the filter level is zero or less.
	 */
	CommDialog confirmDialog;

	/**
	 * The criteria being edited; initData guarantees it is non-null before any view code runs.
	 */
	private FilterCriteria filter;

	@Override
	protected void initData() {
		confirmDialog = new CommDialog(this);
		// Any extra that is missing or is not a FilterCriteria is ignored, and a default
		// FilterCriteria is used instead.
		Serializable info = getIntent().getSerializableExtra("info");
		if (info != null && info instanceof FilterCriteria) {
			filter = (FilterCriteria) info;
		}
		if (filter == null) {
			filter = new FilterCriteria();
		}

	}

	@Override
	protected void initView() {
		titleLeftTv.setText(R.string.cancel);
		titleLeftTv.setCompoundDrawables(null, null, null, null);
		titleRightTv.setText(R.string.sure);
		titleRightTv.setOnClickListener(this);
		titleTv.setText("筛选");
		userAllTv = (TextView) findViewById(R.id.fiter_user_all_tv);
		lastLoginTime1Tv = (TextView) findViewById(R.id.fiter_last_logintime1_tv);
		lastLoginTime2Tv = (TextView) findViewById(R.id.fiter_last_logintime2_tv);
		lastLoginTime3Tv = (TextView) findViewById(R.id.fiter_last_logintime3_tv);
		lastLoginTime4Tv = (TextView) findViewById(R.id.fiter_last_logintime4_tv);
		registerTime1Tv = (TextView) findViewById(R.id.fiter_register1_tv);
		registerTime2Tv = (TextView) findViewById(R.id.fiter_register2_tv);
		registerTime3Tv = (TextView) findViewById(R.id.fiter_register3_tv);
		registerTime4Tv = (TextView) findViewById(R.id.fiter_register4_tv);
		ageDetailTv = (TextView) findViewById(R.id.filter_tv_age_detail);

		jobDetailTv = (TextView) findViewById(R.id.filter_tv_job_detail);

		purposeDetailTv = (TextView) findViewById(R.id.filter_tv_purpose_detail);

		authDetailTv = (TextView) findViewById(R.id.filter_tv_auth_detail);

		ageLayout = (RelativeLayout) findViewById(R.id.filter_rl_age);
		jobLayout = (RelativeLayout) findViewById(R.id.filter_rl_job);
		purposeLayout = (RelativeLayout) findViewById(R.id.filter_rl_purpose);
		authLayout = (RelativeLayout) findViewById(R.id.filter_rl_auth);

		manLayout = (LinearLayout) findViewById(R.id.fiter_user_man_ll);
		femaleLayout = (LinearLayout) findViewById(R.id.fiter_user_female_ll);
		userAllTv.setOnClickListener(this);
		lastLoginTime1Tv.setOnClickListener(this);
		lastLoginTime2Tv.setOnClickListener(this);
		lastLoginTime3Tv.setOnClickListener(this);
		lastLoginTime4Tv.setOnClickListener(this);
		registerTime1Tv.setOnClickListener(this);
		registerTime2Tv.setOnClickListener(this);
		registerTime3Tv.setOnClickListener(this);
		registerTime4Tv.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		jobLayout.setOnClickListener(this);
		purposeLayout.setOnClickListener(this);
		authLayout.setOnClickListener(this);
		manLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		// Replays the stored values so the initial highlights match filter; a value outside a
		// method's cases is still stored but leaves every option in that group unselected.
		selectGender(filter.getGender());
		selectLastLogin(filter.getLastLogin());
		selectRegister(filter.getRegister());
		applyFilter(filter);
	}

	/**
	 * 显示详细条件
	 */
	private void applyFilter(FilterCriteria filter2) {
		setAge(filter2.getAge());
		setJob(filter2.getJob());
		setPurpose(filter2.getPurpose());
		setAuth(filter2.getAuth());

	}

	/**
	 * 0 highlights the all option, 1 the man layout and 2 the female layout; any other value is
	 * stored without touching the views.
	 */
	private void selectGender(int gender) {
		filter.setGender(gender);
		switch (gender) {
		case 0:
			userAllTv.setSelected(true);
			manLayout.setSelected(false);
			femaleLayout.setSelected(false);
			break;
		case 1:
			userAllTv.setSelected(false);
			manLayout.setSelected(true);
			femaleLayout.setSelected(false);
			break;
		case 2:
			userAllTv.setSelected(false);
			manLayout.setSelected(false);
			femaleLayout.setSelected(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Value 0 highlights the fourth view. For example, tapping fiter_register4_tv calls
	 * selectRegister(0), which stores 0 and selects registerTime4Tv only.
	 */
	private void selectRegister(int register) {
		filter.setRegister(register);
		switch (register) {
		case 0:
			registerTime1Tv.setSelected(false);
			registerTime2Tv.setSelected(false);
			registerTime3Tv.setSelected(false);
			registerTime4Tv.setSelected(true);
			break;
		case 1:
			registerTime1Tv.setSelected(true);
			registerTime2Tv.setSelected(false);
			registerTime3Tv.setSelected(false);
			registerTime4Tv.setSelected(false);
			break;
		case 2:
			registerTime1Tv.setSelected(false);
			registerTime2Tv.setSelected(true);
			registerTime3Tv.setSelected(false);
			registerTime4Tv.setSelected(false);
			break;
		case 3:
			registerTime1Tv.setSelected(false);
			registerTime2Tv.setSelected(false);
			registerTime3Tv.setSelected(true);
			registerTime4Tv.setSelected(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the first showAuthDialog call and reused afterwards.
	 */
	private CommListviewDialog optionDialog;
	/**
	 * Receives item picks from optionDialog; it is attached once, when that dialog is first built.
	 */
	private AdapterView.OnItemClickListener optionClickListener = new FilterItemClickListener(
			this);

	private void selectLastLogin(int lastlogin) {
		filter.setLastLogin(lastlogin);
		switch (lastlogin) {
		case 0:
			lastLoginTime1Tv.setSelected(false);
			lastLoginTime2Tv.setSelected(false);
			lastLoginTime3Tv.setSelected(false);
			lastLoginTime4Tv.setSelected(true);
			break;
		case 1:
			lastLoginTime1Tv.setSelected(true);
			lastLoginTime2Tv.setSelected(false);
			lastLoginTime3Tv.setSelected(false);
			lastLoginTime4Tv.setSelected(false);
			break;
		case 2:
			lastLoginTime1Tv.setSelected(false);
			lastLoginTime2Tv.setSelected(true);
			lastLoginTime3Tv.setSelected(false);
			lastLoginTime4Tv.setSelected(false);
			break;
		case 3:
			lastLoginTime1Tv.setSelected(false);
			lastLoginTime2Tv.setSelected(false);
			lastLoginTime3Tv.setSelected(true);
			lastLoginTime4Tv.setSelected(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Entries of the authentication list dialog, shown under the R.string.authen title.
	 */
	private String[] authOptions = new String[] { "真实认证", "不限" };

	/**
	 * Builds the dialog and attaches optionClickListener only on the first call; later calls reuse
	 * the same dialog, so the listener is never attached twice.
	 */
	private void showAuthDialog() {
		if (optionDialog != null) {
			optionDialog.showList(authOptions, R.string.authen);
		} else {
			optionDialog = new CommListviewDialog(this);
			optionDialog.setOnItemClickListener(optionClickListener);
			optionDialog.showList(authOptions, R.string.authen);
		}
	}

	@Override
	protected void onViewClick(View view) {
		// showSub stays true only for the four detail rows, and row records which of them was
		// tapped (1 age, 2 job, 3 purpose, 4 auth).
		boolean showSub = true;
		int row = 0;
		switch (view.getId()) {
		case R.id.title_right_tv:
			// Sends the whole edited filter under "info", the key initData reads, and then closes
			// the screen.
			Intent i = new Intent("com.xiehou.near.filter");
			i.putExtra("info", filter);
			sendBroadcast(i);
			finish();
			showSub = false;
			break;
		case R.id.fiter_user_all_tv:
			showSub = false;
			selectGender(0);
			break;
		case R.id.fiter_user_man_ll:
			showSub = false;
			selectGender(1);
			break;
		case R.id.fiter_user_female_ll:
			showSub = false;
			selectGender(2);
			break;
		case R.id.fiter_last_logintime1_tv:
			showSub = false;
			selectLastLogin(1);
			break;
		case R.id.fiter_last_logintime2_tv:
			showSub = false;
			selectLastLogin(2);
			break;
		case R.id.fiter_last_logintime3_tv:
			showSub = false;
			selectLastLogin(3);
			break;
		case R.id.fiter_last_logintime4_tv:
			showSub = false;
			selectLastLogin(0);
			break;
		case R.id.fiter_register1_tv:
			showSub = false;
			selectRegister(1);
			break;
		case R.id.fiter_register2_tv:
			showSub = false;
			selectRegister(2);
			break;
		case R.id.fiter_register3_tv:
			showSub = false;
			selectRegister(3);
			break;
		case R.id.fiter_register4_tv:
			showSub = false;
			selectRegister(0);
			break;
		case R.id.filter_rl_age:
			row = 1;
			break;
		case R.id.filter_rl_job:
			row = 2;
			break;
		case R.id.filter_rl_purpose:
			row = 3;
			break;
		case R.id.filter_rl_auth:
			row = 4;
			break;
		default:
			showSub = false;
			break;
		}
		if (showSub) {
			// A level of zero or less blocks every detail row and shows confirmDialog with
			// clickListener instead.
			if (filter.getLevel() > 0) {
				onFilterRowClick(row);
			} else {
				confirmDialog.showDialog(clickListener, 6, null, null);
			}
		}
	}

	/**
	 * Handles the buttons of confirmDialog.
	 */
	View.OnClickListener clickListener = new FilterButtonClickListener(this);

	/**
	 * Does nothing if the dialog was never created or is not showing.
	 */
	final void dismissAuthDialog() {
		if (optionDialog != null && optionDialog.isShowing()) {
			optionDialog.dismiss();
		}

	}

	/**
	 * Each editor gets the current value, and its request code tells onActivityResult which field
	 * the result belongs to: 1105 age, 1103 job, 1104 purpose. Row 4 opens the list dialog
	 * instead, and any other row does nothing.
	 */
	private void onFilterRowClick(int row) {
		Intent i = null;
		switch (row) {
		case 1:
			// 年龄
			i = new Intent(this, SetAgeActivity.class);
			i.putExtra("age", filter.getAge());
			startActivityForResult(i, 1105);
			break;
		case 2:
			// 职业
			i = new Intent(this, SetJobActivity.class);
			i.putExtra("job", filter.getJob());
			startActivityForResult(i, 1103);
			break;
		case 3:
			// 心仪
			i = new Intent(this, SetHopeActivity.class);
			i.putExtra("hope", filter.getPurpose());
			startActivityForResult(i, 1104);
			break;
		case 4:
			showAuthDialog();
			break;
		}
	}

	/**
	 * 0 means no limit and is shown in the search_text colour; any other value is turned into text
	 * by StringUtils.getAgeText and shown in main_text_color. setJob and setPurpose follow the
	 * same pattern.
	 */
	public void setAge(int age) {
		filter.setAge(age);
		if (age == 0) {
			ageDetailTv.setText("不限");
			ageDetailTv
					.setTextColor(getResources().getColor(R.color.search_text));
		} else {
			ageDetailTv.setText(StringUtils.getAgeText(age));
			ageDetailTv.setTextColor(getResources().getColor(
					R.color.main_text_color));
		}

	}

	public void setJob(int job) {
		filter.setJob(job);
		if (job == 0) {
			jobDetailTv.setText("不限");
			jobDetailTv.setTextColor(getResources().getColor(
					R.color.search_text));
		} else {
			jobDetailTv.setText(StringUtils.getJobText(job));
			jobDetailTv.setTextColor(getResources().getColor(
					R.color.main_text_color));
		}

	}

	public void setPurpose(int purpose) {
		filter.setPurpose(purpose);
		if (purpose == 0) {
			purposeDetailTv.setText("不限");
			purposeDetailTv.setTextColor(getResources().getColor(
					R.color.search_text));
		} else {
			purposeDetailTv.setText(StringUtils.getHopeText(purpose));
			purposeDetailTv.setTextColor(getResources().getColor(
					R.color.main_text_color));
		}

	}

	/**
	 * The mapping is the reverse of the other setters: 1 is the unrestricted value, and every
	 * other value, 0 included, shows the verified label.
	 */
	public void setAuth(int auth) {
		filter.setAuth(auth);
		if (auth == 1) {
			authDetailTv.setText("不限");
			authDetailTv.setTextColor(getResources().getColor(
					R.color.search_text));
		} else {
			authDetailTv.setText("真实认证");
			authDetailTv.setTextColor(getResources().getColor(
					R.color.main_text_color));
		}

	}

	/**
	 * No messages are handled here.
	 */
	@Override
	protected void handleMessage(Message msg) {

	}

	/**
	 * 返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is applied only when its code is 1302 and it carries a "value" extra; unknown
		// request codes are ignored. For example, a 1302 result for request 1103 with value 5
		// calls setJob(5), which stores 5 and shows StringUtils.getJobText(5).
		if (resultCode == 1302
				&& data.getExtras().get("value") != null) {
			int value = data.getExtras().getInt("value");
			switch (requestCode) {
			case 1105:
				setAge(value);
				break;
			case 1103:
				setJob(value);
				break;
			case 1104:
				setPurpose(value);
				break;

			default:
				break;
			}
		}

	}

}
