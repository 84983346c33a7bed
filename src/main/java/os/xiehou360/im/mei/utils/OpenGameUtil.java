/*
 * Launches an installed app by package name, or opens the in-app game info page when it can't.
 * openGame looks the package up, resolves its MAIN activities and starts the first one with a
 * "uid" extra. Any exception on that path, such as the package not being installed, instead opens
 * GameInfoActivity with the game code as a string "id". Both HttpMsg callbacks are empty.
 */
package os.xiehou360.im.mei.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.List;

import os.xiehou360.im.mei.activity.game.GameInfoActivity;

public class OpenGameUtil implements HttpMsg{
	Context context;
	String packageName;
	int gameCode;
	String uid;
	
	public OpenGameUtil(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}
	
	/**
	 * Only this constructor sets gameCode; with the two-argument constructor it stays 0, so the
	 * fallback page receives "0".
	 */
	public OpenGameUtil(Context context, String packageName, int gameCode) {
		this.context = context;
		this.packageName = packageName;
		this.gameCode = gameCode;;
	}
	
	public void openGame(){
		try {
            // getPackageInfo throws when the package is not installed, which sends control
            // straight to the catch block.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            // An ACTION_MAIN intent limited to one package matches every activity in it that
            // declares MAIN, not only launcher entries, and the first match is the one started.
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
            // an empty list throws here and falls back to the game info page
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                // Because the query was limited to one package, this resolves to the same package
                // name as before.
                packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.putExtra("uid", uid);
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        } catch (Exception e) {
			Intent intent = new Intent(context, GameInfoActivity.class);
	        // The code is sent as a String extra, so a gameCode of 1203 becomes "1203".
	        intent.putExtra("id", gameCode + "");
	        context.startActivity(intent);
        }
	}

	@Override
	public void despatch(Object obj, Object tmpName, Object codeError,
			int jsonid, int msgid, int id) {
	}

	@Override
	public void handleErrorInfo(String error, int errorID, int requestId) {
	}

}
