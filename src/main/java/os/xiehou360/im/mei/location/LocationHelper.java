/*
 * Turns Baidu's continuous LocationClient into a one-shot lookup. start sets GPS on and the bd09ll
 * coordinate type, then registers this object. The first onReceiveLocation unregisters and stops
 * the client before handing the location, as received, to the callback with the stored request
 * code. start can be called again for another single fix.
 */
package os.xiehou360.im.mei.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位一次（百度定位，bd09ll 坐标）：start() 后把第一次定位交给 LocationCallback，随即停止。
 */
public class LocationHelper implements BDLocationListener {
	private LocationClient client;
	private LocationCallback callback;
	private int requestCode;

	public LocationHelper(Context context, LocationCallback callback, int requestCode) {
		this.callback = callback;
		this.requestCode = requestCode;
		client = new LocationClient(context);
	}

	public void start() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		client.setLocOption(option);
		client.registerLocationListener(this);
		client.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Unregisters and stops before calling back, so later fixes are not delivered, and the
		// callback may start a new lookup.
		client.unRegisterLocationListener(this);
		client.stop();
		callback.onLocationResult(location, requestCode);
	}
}
