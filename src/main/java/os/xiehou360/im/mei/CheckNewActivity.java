/*
 * Routes a caller to login. With a stored login code it opens AuthActivity; otherwise it saves
 * device and app details and opens LoginGuideActivity. Either way it passes packageName and gameId
 * on. It stays open underneath, listening for two broadcasts through a BaseReceiver that onCreate
 * registers and onDestroy unregisters: the auth broadcast ends it with a result, and the exit
 * broadcast just ends it.
 */
package os.xiehou360.im.mei;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import os.xiehou360.im.mei.activity.AuthActivity;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.unlogin.LoginGuideActivity;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;

public class CheckNewActivity extends BaseActivity implements
		IBroadcastReceiveListener {
	BaseReceiver baseReceiver;

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (baseReceiver != null)
			unregisterReceiver(baseReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or zero Orientation extra gives portrait; any other value, such as 1, gives
		// landscape.
		if (getIntent().getIntExtra("Orientation", 0) == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		baseReceiver = new BaseReceiver(this, this);
		String[] fiter = new String[] { "com.xiehou.login_auth",
				"com.xiehou.login_auth_exit" };
		// Registration comes before startActivity, so broadcasts sent by the screens started below
		// reach this activity.
		baseReceiver.register(fiter);
		// A valid stored loginCode skips the device-info writes and the guide, and goes straight
		// to AuthActivity.
		if (Commtool.stringValid(SharedPreEditor.getUserInfo(this, "loginCode"))) {
			Intent it = new Intent(this, AuthActivity.class);
			it.putExtra("packageName",
					getIntent().getStringExtra("packageName"));
			it.putExtra("gameId", getIntent().getIntExtra("gameId", 0));
			startActivity(it);
		} else {
			UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(
					CheckNewActivity.this);

			// These values are written to the app config store before the guide is started.
			userconfigShareprefence.setAppInfo_String("versionCode",
					Commtool.getVersionCode(this));
			userconfigShareprefence.setAppInfo_String("imei",
					Commtool.getImei(this));
			userconfigShareprefence.setAppInfo_String("mobileVersion",
					Commtool.getMobileVersion());
			userconfigShareprefence.setAppInfo_Int("network",
					Commtool.getNetWork(this));
			userconfigShareprefence.setAppInfo_String("wlan_mac",
					Commtool.tryGetMAC(this));
			userconfigShareprefence.setAppInfo_String("android_id",
					Commtool.getAndroidId(this));

			// 获取应用市场值并将其存入sharedpreference中
			String channel = Commtool.getChannel(this);
			// When no channel is found, no channel key is written.
			if (channel != null) {
				userconfigShareprefence.setAppInfo_String("channel", channel);
			}

			Intent it = new Intent(this, LoginGuideActivity.class);
			it.putExtra("packageName",
					getIntent().getStringExtra("packageName"));
			// Only this branch adds fromCheck = true; the AuthActivity intent carries no such
			// extra.
			it.putExtra("fromCheck", true);
			it.putExtra("gameId", getIntent().getIntExtra("gameId", 0));
			startActivity(it);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onReceive(Intent intent) {
		// The auth broadcast returns its info string to the starting activity under result code
		// 300001, then closes this one.
		if (intent.getAction().equals("com.xiehou.login_auth")) {
			Intent itIntent = new Intent();
			itIntent.putExtra("info", intent.getStringExtra("info"));
			setResult(300001, itIntent);
			finish();
		} else if (intent.getAction().equals("com.xiehou.login_auth_exit")) {
			finish();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			// 检测屏幕的方向：纵向或横向
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 当前为横屏， 在此处添加额外的处理代码

			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 当前为竖屏， 在此处添加额外的处理代码

			}
		} catch (Exception ex) {
		}

	}
}
