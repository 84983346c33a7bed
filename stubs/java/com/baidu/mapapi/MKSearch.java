package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Stand-in for the old Baidu map SDK's MKSearch (no Baidu service here). reverseGeocode answers
 * on the main thread with error 0 and an address: the system property baidu.location.addr when
 * the point is the one set in baidu.location (see com.baidu.location.LocationClient), else the
 * point's coordinates as text "latitude,longitude".
 */
public class MKSearch {

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		final MKSearchListener l = listener;
		if (l == null) {
			return -1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = new MKAddrInfo();
				info.geoPt = point;
				info.strAddr = addressOf(point);
				l.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	private static String addressOf(GeoPoint point) {
		String text = String.format(Locale.US, "%.6f,%.6f", point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
		String set = System.getProperty("baidu.location");
		String addr = System.getProperty("baidu.location.addr");
		if (set != null && addr != null) {
			String[] parts = set.split(",");
			try {
				if (parts.length == 2
						&& (int) (Double.parseDouble(parts[0].trim()) * 1e6) == point.getLatitudeE6()
						&& (int) (Double.parseDouble(parts[1].trim()) * 1e6) == point.getLongitudeE6()) {
					return addr;
				}
			} catch (NumberFormatException e) {
				return text;
			}
		}
		return text;
	}
}
