/*
 * Keeps a static reference to the running service and reads the logged-in user's stored data
 * through static helpers. UserSession reads Uid and Head through UserconfigShareprefence and the
 * other values from the private "user" preferences, each defaulting to 0.
 */
package os.xiehou360.im.mei.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

/**
 * 后台常驻服务：运行时 instance 指向自己；UserSession 读当前登录用户保存的信息。
 */
public class CoreService extends Service {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
	 */
	public static CoreService instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 邀请码：当前用户的恋恋号 */
	public long getInviteCode() {
		try {
			// A missing or non-numeric user id makes parseLong throw, and 0 is returned.
			return Long.parseLong(UserSession.getUserId());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 当前登录用户（保存在 "user" 偏好里的信息） */
	public static class UserSession {

		private static Context context() {
			// Uses the application context, so the helpers work even when no service instance
			// exists.
			return XiehouApplication.getInstance();
		}

		private static SharedPreferences user() {
			return context().getSharedPreferences("user", Context.MODE_PRIVATE);
		}

		public static String getUserId() {
			return UserconfigShareprefence.getString(context(), "Uid");
		}

		public static String getAvatar() {
			return UserconfigShareprefence.getString(context(), "Head");
		}

		public static int getGender() {
			return user().getInt("sex", 0);
		}

		/** 已邀请的人数 */
		public static int getCount() {
			return user().getInt("inviteCount", 0);
		}

		/** 邀请得到的钻石奖励 */
		public static int getReward() {
			return user().getInt("inviteReward", 0);
		}
	}
}
