/*
 * Reads and writes token and openid strings in one private SharedPreferences file, with the key
 * prefix picked from the type code by getPrefix.
 */
package os.android.moauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存第三方授权的token和openid：type "7"为QQ(tencent_)，"11"为新浪微博(sina_)，"12"为人人(renren_)；
 * getUserInfo按键名(如"sina_token")读回。
 */
public class TposshareEditor {

	private static final String PREFS_NAME = "tposshare";

	public static void shareEditor(Activity activity, String token, String openid, String type) {
		String prefix = getPrefix(type);
		// An unknown type code writes nothing.
		if (prefix == null) {
			return;
		}
		SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// For type "11" the keys become "sina_token" and "sina_openid", the names getUserInfo
		// reads back.
		editor.putString(prefix + "token", token);
		editor.putString(prefix + "openid", openid);
		// commit writes to disk synchronously before returning.
		editor.commit();
	}

	public static String getUserInfo(Activity activity, String key) {
		return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	private static String getPrefix(String type) {
		if ("7".equals(type)) {
			return "tencent_";
		} else if ("11".equals(type)) {
			return "sina_";
		} else if ("12".equals(type)) {
			return "renren_";
		}
		return null;
	}
}
