/*
 * Lets the user switch silent mode on or off and pick a start hour and an end hour on two cyclic
 * wheels. The initial values come from intent extras. The wheel listeners keep the start and end
 * strings and their "H:00" labels in step with the wheels. Toggling the mode row only flips the
 * flag and shows or hides the time rows. Nothing is saved until backButtonAction runs, from the
 * title back button or the hardware back key. It then writes all three values to the settings
 * preferences and returns them to the caller.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.NumericWheelAdapter;
import os.xiehou360.im.mei.db.SettingShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.WheelView;

public class SilentSettingActivity extends Activity {
	private RelativeLayout silent_rl;
	/**
	 * Current silent-mode flag. It is changed only in memory until the screen is left.
	 */
	private boolean silent = false;
	private WheelView starttime_wv, overtime_wv;
	private TextView silent_tv;
	/**
	 * Hours as decimal strings such as "7", always within 0–23 once a wheel has moved.
	 */
	private String start, end;
	SharedPreferences settingPreferences;
	SharedPreferences.Editor editor;
	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private TextView title_text;
	ImageView silent_selector_ic;
	LinearLayout time_selected_ll, time_text_ll;
	TextView start_time, over_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.silent_setting);
		MobclickAgent.updateOnlineConfig(this);
		// 声明SharedPreferences
		settingPreferences = SettingShareprefence.getSettingSharedpre(this);
		// The editor is kept and used only in backButtonAction, which commits all values at once.
		editor = settingPreferences.edit();
		
		silent = getIntent().getBooleanExtra("silent", false);
		silent_selector_ic = (ImageView) this.findViewById(R.id.silent_selector_ic);
		// 设置开始消息提示时间
		time_selected_ll = (LinearLayout) this.findViewById(R.id.time_selected_ll);
		time_text_ll = (LinearLayout) this.findViewById(R.id.time_text_ll);
		start = getIntent().getStringExtra("start_time");
		end = getIntent().getStringExtra("end_time");
		// Without a stored hour the wheels' defaults, 23 and 6, are the hours shown and saved.
		start = start != null&&!start.equals("") ? start : "23";
		end = end != null&&!end.equals("") ? end : "6";
		start_time = (TextView) this.findViewById(R.id.start_time);
		// Hours are kept as bare numbers such as "23" and shown as "23:00".
		start_time.setText(start != null&&!start.equals("") ? start+":00" : "");
		over_time = (TextView) this.findViewById(R.id.over_time);
		over_time.setText(end != null&&!end.equals("") ? end+":00" : "");
		starttime_wv = (WheelView) findViewById(R.id.starttime_wv);
		// The range 0–23 makes each wheel index equal the hour it shows.
		starttime_wv.setAdapter(new NumericWheelAdapter(0, 23));
		starttime_wv.setCyclic(true);// 是否可循环滚动
		starttime_wv.setLabel("点");// 添加文字

		overtime_wv = (WheelView) findViewById(R.id.overtime_wv);
		overtime_wv.setAdapter(new NumericWheelAdapter(0, 23));
		overtime_wv.setCyclic(true);// 是否可循环滚动
		overtime_wv.setLabel("点");// 添加文字
		
		overtime_wv.TEXT_SIZE=Commtool.dip2px(this, 20);
		starttime_wv.TEXT_SIZE=Commtool.dip2px(this, 20);

		// Without a stored hour the wheels stand at the defaults 23 and 6 that start and end hold.
		starttime_wv.setCurrentItem(start != null&&!start.equals("") ? Integer.valueOf(start) : 23);
		overtime_wv.setCurrentItem(end != null&&!end.equals("") ? Integer.valueOf(end) : 6);

		WheelView.OnWheelChangedListener wheelListener_start = new WheelView.OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the wheel index, which is the hour. For example, scrolling to index
				// 7 sets start to "7" and the label to "7:00".
				start = String.valueOf(newValue);
				start_time.setText(newValue+":00");
			}
		};

		WheelView.OnWheelChangedListener wheelListener_over = new WheelView.OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				end = String.valueOf(newValue);
				over_time.setText(newValue+":00");
			}
		};

		silent_tv = (TextView) this.findViewById(R.id.silent_tv);
		// Must follow the silent_tv lookup, since setsilent writes to that view.
		setsilent();
		// Listeners are added only after the wheels are positioned, so the initial setCurrentItem
		// calls reach no listener.
		overtime_wv.addChangingListener(wheelListener_over);
		starttime_wv.addChangingListener(wheelListener_start);

		title_left_imgbtn = (ImageButton) this.findViewById(R.id.title_left_imgbtn);
		title_right_btn = (Button) this.findViewById(R.id.title_right_btn);
		title_text = (TextView) this.findViewById(R.id.title_text);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backButtonAction();// 按钮的返回事件
			}
		});
		title_right_btn.setVisibility(View.GONE);
		title_text.setText(R.string.silent_setting);

		silent_rl = (RelativeLayout) this.findViewById(R.id.silent_relativelayout);
		silent_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only flips the flag and the views. The value is persisted when the screen is
				// left.
				silent = silent == true ? false : true;
				setsilent();
			}
		});

	}

	public void backButtonAction() {
		// These keys match the extra names read in onCreate. The hours are saved even when silent
		// mode is off.
		editor.putBoolean("silent", silent);
		editor.putString("start_time",start);
		editor.putString("end_time",end);
		editor.commit();
		Intent it=new Intent();
		it.putExtra("silent", silent);
		it.putExtra("start_time",start);
		it.putExtra("end_time",end);
		// Result code 1, not RESULT_OK. The extras repeat the saved values so the caller needs no
		// preference read.
		setResult(1, it);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Shows or hides the time rows with silent mode; the wheels stay enabled either way, so the
	 * hours can be chosen while the rows are shown.
	 */
	public void setsilent() {
		if (silent) {
			silent_selector_ic.setVisibility(View.VISIBLE);
			silent_tv.setText("静音设置(开启)");
			starttime_wv.setEnabled(true);
			overtime_wv.setEnabled(true);
			time_text_ll.setVisibility(View.VISIBLE);
			time_selected_ll.setVisibility(View.VISIBLE);
		} else {
			silent_selector_ic.setVisibility(View.GONE);
			silent_tv.setText("静音设置(关闭)");
			starttime_wv.setEnabled(true);
			overtime_wv.setEnabled(true);
			time_text_ll.setVisibility(View.GONE);
			time_selected_ll.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled. Repeats from a held key fall through. Returning
		// true stops the default back handling, which would finish without saving.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			backButtonAction();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
