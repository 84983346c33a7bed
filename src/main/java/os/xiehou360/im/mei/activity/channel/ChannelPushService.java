/*
 * A Service that runs one LianLianLiveSDK instance: onCreate prepares it and registers the service
 * as its state listener, and each start command begins pushing to the "pushUrl" extra when one is
 * given. Clients bind to get the service through LocalBinder, then registerCallback to receive the
 * SDK events that the listener methods forward. onDestroy clears the callback, then stops and
 * releases the SDK.
 */
package os.xiehou360.im.mei.activity.channel;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import moqi.lianlian.live.LianLianLiveSDK;
import moqi.lianlian.live.LianLianLiveStateListener;

public class ChannelPushService extends Service implements LianLianLiveStateListener{
	
	private LocalBinder mBinder = new LocalBinder();
	private LianLianLiveSDK mliveStream;
	private LiveStateCallback mCallback;
	
	public class LocalBinder extends Binder{
		public ChannelPushService getService(){
			return ChannelPushService.this;
		}
	}
	
	public interface LiveStateCallback{
		void onErrorPusher(int error);
		void onStartPusher();
		void onStopPusher();
		void onRealtimeBitrate(int bitrate);
		void onRealtimeSpeed(int speed);
	}
	
	@Override
	public void onCreate() {
		// Only the first creation builds and prepares the SDK; the listener is set so the SDK's
		// events reach the forwarding methods below.
		if (mliveStream == null) {
			mliveStream = new LianLianLiveSDK();
			mliveStream.prepare();
			mliveStream.setLiveStateChangeListener(this);
		}
	}
	
	public void registerCallback (LiveStateCallback callback) {
		this.mCallback = callback;
	}

	@Override
	public void onDestroy() {
		this.mCallback = null;
		// The SDK is stopped before it is released.
		mliveStream.stopPusher();
		mliveStream.relase();
	}
	
	public void unregisterCallback () {
		this.mCallback = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String pushUrl = "";
		// A START_STICKY restart can deliver a null intent, so a null intent or a missing or empty
		// url starts nothing.
		if (intent == null)
			pushUrl = "";
		else 
			pushUrl = intent.getStringExtra("pushUrl");
		if (!TextUtils.isEmpty(pushUrl))
			mliveStream.startPusher(pushUrl);
		// Asks the system to recreate the service after it is killed, which leads to the
		// null-intent case above.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onErrorPusher(int error) {
		// Events that arrive while no client is registered are dropped.
		if (this.mCallback != null)
			this.mCallback.onErrorPusher(error);
	}

	@Override
	public void onStartPusher() {
		if (this.mCallback != null)
			this.mCallback.onStartPusher();
	}

	@Override
	public void onStopPusher() {
		if (this.mCallback != null)
			this.mCallback.onStopPusher();
	}

	@Override
	public void onRealtimeBitrate(int bitrate) {
		if (this.mCallback != null)
			this.mCallback.onRealtimeBitrate(bitrate);
	}

	@Override
	public void onRealtimeSpeed(int speed) {
		if (this.mCallback != null)
			this.mCallback.onRealtimeSpeed(speed);
	}
}
