/*
 * Stores and reads values in one private SharedPreferences file named "user", through static
 * helpers that each open the file, apply a single edit and commit it. Saved account data,
 * arbitrary string keys and int keys all share that one file. So getUserInfo can read anything the
 * string savers wrote, and clearUserInfo wipes every entry, whichever method wrote it.
 */
package com.cn.nortenex.andengine.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.cn.nortenex.andengine.http.AppConfig;

public class SharedPreEditor implements AppConfig {

	/**
	 * Every method opens this same file, so keys written by the different save methods can
	 * overwrite one another.
	 */
	private static final String SHARED_PREFERENCE_NAME = "user";

	/**
	 * 保存用户的账号和密码
	 */
	public static void saveChangeUserInfo(Context context, String uid,
			String password) {
		SharedPreferences shared_logon_user_set = context
				.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared_logon_user_set.edit();
		// The fixed keys "Uid" and "PassWord" are the names callers must pass to getUserInfo to
		// read these two values back.
		editor.putString("Uid", uid);
		editor.putString("PassWord", password);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	public static void saveChangeUserInfo_comm(Context context, String key,
			String value) {
		SharedPreferences shared_logon_user_set = context
				.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared_logon_user_set.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void saveChangeUserInfo_int(Context context, String key,
			int value) {
		SharedPreferences shared_logon_user_set = context
				.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared_logon_user_set.edit();
		// A value stored here as an int cannot be read back through getUserInfo, because
		// SharedPreferences.getString throws ClassCastException for a non-string entry.
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 清除所存储的内容
	 */
	public static void delete(Context context, String key) {
		SharedPreferences shared_logon_user_set = context
				.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared_logon_user_set.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 取所存储的用户信息
	 */
	public static String getUserInfo(Context context, String key) {
		String userInfo = null;
		// Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same file as the writers.
		SharedPreferences shared_logon_set = context.getSharedPreferences(
				SHARED_PREFERENCE_NAME, 0);
		// Yields null when the key was never saved or has been removed.
		userInfo = shared_logon_set.getString(key, null);
		return userInfo;
	}

	/**
	 * 清空所保存的用户信息
	 */
	public static void clearUserInfo(Context context) {
		SharedPreferences shared_logon_user_set = context
				.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared_logon_user_set.edit();
		// Removes every key in the file, including the account fields and any int values.
		editor.clear();
		editor.commit();
	}

}
