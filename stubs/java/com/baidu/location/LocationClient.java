package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (a device: no Baidu service here). The
 * position comes from system properties, which a run or a test sets:
 * baidu.location = "latitude,longitude" (e.g. "23.127,113.38"), and optionally
 * baidu.location.province, baidu.location.city, baidu.location.cityCode, baidu.location.addr.
 * start() hands one fix to every registered listener on the main thread; without
 * baidu.location the fix is a failed one (Double.MIN_VALUE coordinates), as the SDK gives it.
 */
public class LocationClient {

	public static final String PROPERTY = "baidu.location";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void start() {
		started = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = currentLocation();
				List<BDLocationListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener l : copy) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	/** The position set in the system properties, or a failed fix. */
	static BDLocation currentLocation() {
		String value = System.getProperty(PROPERTY);
		double lat = Double.MIN_VALUE;
		double lng = Double.MIN_VALUE;
		if (value != null) {
			String[] parts = value.split(",");
			if (parts.length == 2) {
				try {
					lat = Double.parseDouble(parts[0].trim());
					lng = Double.parseDouble(parts[1].trim());
				} catch (NumberFormatException e) {
					lat = Double.MIN_VALUE;
					lng = Double.MIN_VALUE;
				}
			}
		}
		if (lat == Double.MIN_VALUE) {
			return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, null, null, null);
		}
		return new BDLocation(lat, lng, System.getProperty(PROPERTY + ".province"),
				System.getProperty(PROPERTY + ".city"), System.getProperty(PROPERTY + ".cityCode"),
				System.getProperty(PROPERTY + ".addr"));
	}
}
