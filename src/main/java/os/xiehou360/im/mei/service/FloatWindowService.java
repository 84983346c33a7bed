package os.xiehou360.im.mei.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.cn.nortenex.andengine.model.ChannelInfo;

import os.xiehou360.im.mei.activity.channel.ChannelActivity;
import os.xiehou360.im.mei.broadcast.BroadcastActionConfig;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.FloatWindow;

/**
 * 频道小窗：把 FloatWindow 浮在其他界面上（extra "info" 为 ChannelInfo），点图回到频道，
 * 点停止或收到 com.xiehou.channel.close.float 时关闭；运行时 FLOAT_SERVICE_RUNNING 为 true
 */
public class FloatWindowService extends Service {
	private WindowManager windowManager;
	private FloatWindow floatWindow;
	private ChannelInfo channelInfo;

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		registerReceiver(closeReceiver, new IntentFilter(BroadcastActionConfig.ACTION_CHANNEL_CLOSE_FLOAT));
		new UserconfigShareprefence(this).setBooleanConfig("FLOAT_SERVICE_RUNNING", true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getSerializableExtra("info") != null) {
			channelInfo = (ChannelInfo) intent.getSerializableExtra("info");
			showWindow();
		}
		return START_NOT_STICKY;
	}

	private void showWindow() {
		if (floatWindow == null) {
			floatWindow = new FloatWindow(this);
			floatWindow.setOnImageClickListener(null);
			floatWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(FloatWindowService.this, ChannelActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("info", channelInfo);
					startActivity(it);
					stopSelf();
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			try {
				windowManager.addView(floatWindow, params);
			} catch (Exception e) {
				// 没有悬浮窗权限时不显示
				floatWindow = null;
				stopSelf();
				return;
			}
		}
		floatWindow.setChannelInfo(channelInfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		new UserconfigShareprefence(this).setBooleanConfig("FLOAT_SERVICE_RUNNING", false);
		if (floatWindow != null) {
			try {
				windowManager.removeView(floatWindow);
			} catch (Exception e) {
			}
			floatWindow = null;
		}
	}
}
