package com.baidu.mapapi;

/**
 * Stand-in for the old Baidu map SDK's MapController: keeps the centre and zoom level of its
 * MapView.
 */
public class MapController {

	GeoPoint center;
	int zoom;

	MapController() {
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int level) {
		zoom = level;
		return level;
	}
}
