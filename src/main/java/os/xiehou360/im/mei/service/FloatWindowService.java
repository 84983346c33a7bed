/*
 * Adds a FloatWindow as a system overlay the first time the service starts and keeps it until the
 * service is destroyed. Later starts only pass the channel info from the intent to the existing
 * window. If the overlay cannot be added, the service stops itself. The service is start-only,
 * since onBind returns null.
 */
package os.xiehou360.im.mei.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.cn.nortenex.andengine.model.ChannelInfo;

import os.xiehou360.im.mei.widget.FloatWindow;

/**
 * 频道最小化后的悬浮窗：启动时带 "channelInfo"（ChannelInfo）显示频道名和头像，按停止键或停止服务时移除
 */
public class FloatWindowService extends Service {

	private WindowManager windowManager;
	private FloatWindow floatWindow;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra leaves the window's current channel info as it is.
		ChannelInfo channelInfo = intent == null ? null : (ChannelInfo) intent.getSerializableExtra("channelInfo");
		if (floatWindow == null) {
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			floatWindow = new FloatWindow(this);
			floatWindow.setOnImageClickListener(null);
			// Uses the overlay window type from API 26 and TYPE_PHONE before that. The window is
			// not focusable, so key input stays with the app behind it.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
			try {
				windowManager.addView(floatWindow, params);
			} catch (Exception e) {
				// 没有悬浮窗权限
				floatWindow = null;
				stopSelf();
				return START_NOT_STICKY;
			}
		}
		if (channelInfo != null) {
			floatWindow.setChannelInfo(channelInfo);
		}
		// Not sticky, so the system does not recreate the service with a null intent after killing
		// it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (floatWindow != null && windowManager != null) {
			try {
				// Errors from removal are ignored, and the field is cleared either way.
				windowManager.removeView(floatWindow);
			} catch (Exception e) {
			}
		}
		floatWindow = null;
		super.onDestroy();
	}
}
