/*
 * Reacts to a broadcast by checking stored login data. If a saved OpenId, or both a saved account
 * and a saved password, are non-empty, it asks the application's service manager to start its
 * service; otherwise it creates a NativeNotification with the receiving context.
 */
package os.xiehou360.im.mei.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.elderen.client.NativeNotification;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import os.xiehou360.im.mei.app.XiehouApplication;

public class StartupReceiver extends BroadcastReceiver
{

	NativeNotification nativeNotification;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		String openId = SharedPreEditor.getUserInfo(context, "OpenId");

		// Null and empty strings both count as absent; the account and password are read only when
		// no OpenId is stored.
		if (openId != null && !openId.equals(""))
		{
			XiehouApplication.serviceManager.startService();
		}
		else
		// 没有登录过
		{
			// The null checks come before equals, so a missing entry does not throw.
			if (SharedPreEditor.getUserInfo(context, "Account") != null
					&& SharedPreEditor.getUserInfo(context, "PassWord") != null && !SharedPreEditor.getUserInfo(context, "Account").equals("") &&!SharedPreEditor.getUserInfo(context, "PassWord").equals(""))
			{
				XiehouApplication.serviceManager.startService();
			}
			else
			{
				nativeNotification = new NativeNotification(context);
			}
		}
	}
}
