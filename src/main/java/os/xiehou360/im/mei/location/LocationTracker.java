/*
 * Keeps Baidu's LocationClient running in high-accuracy mode with bd09ll coordinates, and forwards
 * each fix with the stored request code until stop. Unlike LocationHelper, it drops null fixes.
 * start and stop register and unregister this object, so they should come in pairs.
 */
package os.xiehou360.im.mei.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 持续定位（百度定位，bd09ll 坐标）：start() 后每次定位都交给 LocationListener，stop() 停止。
 */
public class LocationTracker implements BDLocationListener {
	private LocationClient client;
	private LocationListener listener;
	private int requestCode;

	public LocationTracker(Context context, LocationListener listener, int requestCode) {
		this.listener = listener;
		this.requestCode = requestCode;
		client = new LocationClient(context);
	}

	public void start() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// High-accuracy mode lets the client combine GPS and network positioning.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		client.setLocOption(option);
		client.registerLocationListener(this);
		client.start();
	}

	public void stop() {
		client.unRegisterLocationListener(this);
		client.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Null fixes are dropped, so the listener only gets actual locations.
		if (location != null) {
			listener.onLocationResult(location, requestCode);
		}
	}
}
