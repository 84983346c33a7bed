/*
 * Edits eight notification switches stored in the settings SharedPreferences. onCreate reads each
 * key, defaulting to true, into a boolean field and sets the matching SlideSwitch; the switch
 * listeners only update those fields. Nothing is stored until backAction, which both the title
 * back button and the hardware back key call: it writes all eight values, commits and finishes.
 * Turning the main reminder off hides the sound and vibration panel but keeps their values.
 */
package os.xiehou360.im.mei.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.SettingShareprefence;
import os.xiehou360.im.mei.widget.SlideSwitch;

/**
 * 消息提示设置界面
 * 
 */
public class SettingMessageActivity extends BaseActivity implements
		View.OnClickListener {
	// 提示
	private boolean remind_open = true, sound_open, vibrate_open;
	/**
	 * Container of the sound and vibration switches, shown only while reminders are on.
	 */
	private LinearLayout setting_voice_shake_ll;
	/**
	 * slideSwitch1 is the master reminder, 2 sound, 3 vibration, and 4, 5, 8, 9 and 10 the
	 * per-type reminders; a status of 1 means on.
	 */
	private SlideSwitch slideSwitch1, slideSwitch2, slideSwitch3,
			slideSwitch4, slideSwitch5, slideSwitch8, slideSwitch9,
			slideSwitch10;
	private boolean greet_remind, talk_remind, master_remind, marry_remind,
			birthday_remind;
	private SharedPreferences settingPreferences;
	/**
	 * One editor kept for the screen's life and committed in backAction.
	 */
	private SharedPreferences.Editor editor;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_message);

		settingPreferences = SettingShareprefence
				.getSettingSharedpre(getApplicationContext());
		editor = settingPreferences.edit();

		// Every key defaults to true, so with nothing saved all reminders start on; the field
		// initialiser for remind_open is overwritten here.
		remind_open = settingPreferences.getBoolean("remind",
				true);
		sound_open = settingPreferences.getBoolean("voice",
				true);
		vibrate_open = settingPreferences.getBoolean("vibrate",
				true);

		greet_remind = settingPreferences.getBoolean(
				"greet_message_remind", true);
		talk_remind = settingPreferences.getBoolean("talk_message_remind",
				true);
		master_remind = settingPreferences.getBoolean(
				"master_message_remind", true);
		marry_remind = settingPreferences.getBoolean("marry_message_remind",
				true);
		birthday_remind = settingPreferences.getBoolean(
				"birthday_message_remind", true);
		// The views must be found before the setStatus calls that follow, and initWidget attaches
		// the listeners before the saved states are applied.
		findWidget();
		initWidget();
		sound_open();
		vibrate_open();
		setExtraOpen();
		setOpen();
	}

	// 声音
	private void sound_open() {
		slideSwitch2.setStatus(sound_open);
	}

	// 震动
	private void vibrate_open() {
		slideSwitch3.setStatus(vibrate_open);
	}

	private void setExtraOpen() {
		slideSwitch4.setStatus(greet_remind);
		slideSwitch5.setStatus(talk_remind);
		slideSwitch8.setStatus(master_remind);
		slideSwitch9.setStatus(marry_remind);
		slideSwitch10.setStatus(birthday_remind);
	}

	// 提示
	private void setOpen() {
		// Sets the master switch and the panel visibility from the same flag so they start in
		// step.
		if (remind_open) {
			slideSwitch1.setStatus(true);
			setting_voice_shake_ll.setVisibility(View.VISIBLE);
		} else {
			slideSwitch1.setStatus(false);
			setting_voice_shake_ll.setVisibility(View.GONE);
		}
	}

	private void findWidget() {
		findTitleView();
		setting_voice_shake_ll = (LinearLayout) findViewById(R.id.setting_voice_shake_ll);
		slideSwitch1 = (SlideSwitch) findViewById(R.id.slideSwitch1);
		slideSwitch2 = (SlideSwitch) findViewById(R.id.slideSwitch2);
		slideSwitch3 = (SlideSwitch) findViewById(R.id.slideSwitch3);

		slideSwitch4 = (SlideSwitch) findViewById(R.id.slideSwitch4);
		slideSwitch5 = (SlideSwitch) findViewById(R.id.slideSwitch5);
		slideSwitch8 = (SlideSwitch) findViewById(R.id.slideSwitch8);
		slideSwitch9 = (SlideSwitch) findViewById(R.id.slideSwitch9);
		slideSwitch10 = (SlideSwitch) findViewById(R.id.slideSwitch10);
	}

	/**
	 * Settings reach storage only here, all eight in one commit; leaving the screen another way
	 * keeps the previously stored values.
	 */
	private void backAction() {
		editor.putBoolean("remind", remind_open);
		editor.putBoolean("voice", sound_open);
		editor.putBoolean("vibrate", vibrate_open);
		editor.putBoolean("greet_message_remind", greet_remind);
		editor.putBoolean("talk_message_remind", talk_remind);
		editor.putBoolean("master_message_remind", master_remind);
		editor.putBoolean("marry_message_remind", marry_remind);
		editor.putBoolean("birthday_message_remind", birthday_remind);
		editor.commit();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// A repeat count of 0 limits the save to the first key-down of a press, and returning true
		// consumes the key so the default back handling does not also run.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			backAction();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;

	}

	private void initWidget() {
		title_left_tv.setOnClickListener(this);
		title_tv.setText(R.string.me_message_alert);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setText(R.string.back);
		// 接收提示
		slideSwitch1.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(SlideSwitch view, int status) {
				// The panel follows the master switch at once, while sound and vibration keep
				// their own flags.
				remind_open = status == 1;// 1—开
				if (remind_open) {
					setting_voice_shake_ll.setVisibility(View.VISIBLE);
				} else {
					setting_voice_shake_ll.setVisibility(View.GONE);
				}
			}
		});
		slideSwitch2.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(SlideSwitch view, int status) {
				sound_open = status == 1;
			}
		});
		slideSwitch3.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(SlideSwitch view, int status) {
				vibrate_open = status == 1;
			}
		});

		slideSwitch4.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(SlideSwitch view, int status) {
				greet_remind = status == 1;
			}
		});
		slideSwitch5.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(SlideSwitch view, int status) {
				talk_remind = status == 1;
			}
		});
		slideSwitch8.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(SlideSwitch view, int status) {
				master_remind = status == 1;
			}
		});
		slideSwitch9.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(SlideSwitch view, int status) {
				marry_remind = status == 1;
			}
		});
		slideSwitch10
				.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

					@Override
					public void onSwitchChanged(SlideSwitch view, int status) {
						birthday_remind = status == 1;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			// The title back button saves the same way as the back key.
			backAction();
			break;

		default:
			break;
		}
	}
}
