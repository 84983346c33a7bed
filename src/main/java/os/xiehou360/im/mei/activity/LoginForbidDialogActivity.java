/*
 * Forces a logout and returns to the login guide. It cancels notifications, logs out the app,
 * clears NoteInfo, stops ChannelPlayService if running and clears open activities. It then stores
 * the current date as "stay_time" and broadcasts a finish action. Finally it opens
 * LoginGuideActivity with "dialog" set and the incoming "type" forwarded, and closes itself.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import os.xiehou360.im.mei.activity.unlogin.LoginGuideActivity;
import os.xiehou360.im.mei.app.NoteInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;

public class LoginForbidDialogActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure cancelling notifications is swallowed, so the logout steps below still run.
		try {// 清除所有通知
			NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
			notificationManager.cancelAll();
		} catch (Exception e) {
		}
		XiehouApplication.getInstance().logout();
		NoteInfo.getNoteInfo().clearMap();
		System.gc();
		
		boolean isServiceWork=Commtool.isServiceWork(this, "os.xiehou360.im.mei.activity.channel.ChannelPlayService");
		if(isServiceWork){
			Intent intent=new Intent("os.xiehou360.im.mei.activity.channel.ChannelPlayService");
			// Pinning the action to this package makes the intent explicit, which stopService
			// requires on newer Android versions.
			intent.setPackage(getPackageName());
			stopService(intent);
		}
		
		Commtool.clearActivity();
		UserconfigShareprefence userconfigShareprefence=new UserconfigShareprefence(getApplicationContext());
		userconfigShareprefence.setAppInfo_String("stay_time", Commtool.getCurrentdate());
		Intent itIntent=new Intent("com.xiehou.action.finish");
		sendBroadcast(itIntent);
		
		Intent it = new Intent(this, LoginGuideActivity.class);
		it.putExtra("dialog", true);
		it.putExtra("type", getIntent().getStringExtra
				("type"));
		startActivity(it);
		finish();
	}
}
