/*
 * Gathers public static string keys, each holding its own field name as text, plus a clear method
 * that passes the given context to SPUtils.clear. The keys are not final, so any code can reassign
 * one and every later reader sees the new value.
 */
package os.xiehou360.im.mei.domain.live;

import android.content.Context;

import os.xiehou360.im.mei.utils.live.SPUtils;

public class SGUserInfo {
	public static String result = "result";
	public static String pwd = "pwd";
	public static String loginKey = "loginKey";
	public static String state = "state";
	public static String url = "url";
	public static String hasNew = "hasNew";
	public static String uid = "uid";
	public static String name = "name";
	public static String head = "head";
	public static String headHD = "headHD";
	public static String gender = "gender";
	public static String age = "age";
	public static String about = "about";
	public static String live = "live";
	public static String level = "level";
	public static String city = "city";
	public static String onlineTime = "onlineTime";
	public static String regTime = "regTime";
	public static String valid = "valid";
	public static String textConfig = "textConfig";

	public static void clear(Context mContext) {
		SPUtils.clear(mContext);
	}
}
