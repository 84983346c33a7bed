/*
 * Gives access to settings kept in a separate preferences file per user, named
 * XiehouApplication.Setting followed by the stored Uid.
 */
package os.xiehou360.im.mei.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import os.xiehou360.im.mei.app.XiehouApplication;

public class SettingShareprefence {

	public static SharedPreferences getSettingSharedpre(Context context) {
		SharedPreferences setting_spf = context.getSharedPreferences(XiehouApplication.Setting
				+ SharedPreEditor.getUserInfo(context, "Uid"),
				Context.MODE_PRIVATE);
		return setting_spf;
	}
	
	/**
	 * Builds the same per-user file name as getSettingSharedpre, so the two must change together.
	 * commit writes synchronously, and its result is ignored.
	 */
	public static void setSettingBoolean(String key,boolean value,Context context){
		SharedPreferences userconfig = context.getSharedPreferences(XiehouApplication.Setting
				+ SharedPreEditor.getUserInfo(context, "Uid"),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userconfig.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

}
