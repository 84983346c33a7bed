/*
 * Stealth settings screen. The checkbox starts from the stored hide value. Each tap keeps the
 * wanted value in pendingHide and sends it with code 1302, along with the stored detection count
 * and distance type. Answers go to a Handler: 1302 stores pendingHide, and anything else puts the
 * checkbox back to the stored value and shows a toast. The distance and detection rows open their
 * own screens.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.cn.nortenex.andengine.entity.SettingRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

/**
 * 隐身设置（SettingActivity 打开）：隐身开关（"hide"，经 mobileUser.update 1302 保存）、隐身距离、隐身侦测名单。
 */
public class SettingStealthActivity extends BaseActivity implements HttpMsg {
	private CheckBox stealthCheck;
	private UserconfigShareprefence userconfig;
	private Handler mHandler;
	/**
	 * The value sent and waiting for an answer; it is written to storage only when a 1302 answer
	 * arrives.
	 */
	private int pendingHide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userconfig = new UserconfigShareprefence(getApplicationContext());
		setContentView(R.layout.activity_setting_stealth);
		findViewById(R.id.title_left_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		stealthCheck = (CheckBox) findViewById(R.id.stealth_cb);
		View distance = findViewById(R.id.stealth_distance_tv);
		View detection = findViewById(R.id.stealth_detection_tv);
		stealthCheck.setChecked(userconfig.getIntValue("hide", 0) != 0);
		stealthCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CheckBox has already toggled when onClick runs, so isChecked is the newly wanted
				// value.
				pendingHide = stealthCheck.isChecked() ? 1 : 0;
				UserconfigShareprefence prefs = new UserconfigShareprefence(getApplicationContext());
				new SettingRequest(getApplicationContext(), SettingStealthActivity.this, 1302).updateStealthSetting(
						getMyUid(), getLoginKey(), pendingHide, prefs.getInt("stealth_derection_count", 0),
						prefs.getInt("stealth_distance_type", 0), false);
			}
		});
		distance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingStealthActivity.this, SettingStealthDistanceActivity.class));
			}
		});
		detection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingStealthActivity.this, SettingStealthDectionListActivity.class));
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1302) {
					userconfig.setValue_int("hide", pendingHide);
				} else {
					// Undoes the tap's toggle, because the box flipped before the server answered.
					stealthCheck.setChecked(userconfig.getIntValue("hide", 0) != 0);
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
				}
			}
		};
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		// Only the request type is forwarded; the handler needs nothing else for 1302.
		mHandler.sendEmptyMessage(type);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		// Errors are posted as what 0 with the error text, which takes the reset-and-toast branch.
		mHandler.sendMessage(mHandler.obtainMessage(0, err));
	}
}
