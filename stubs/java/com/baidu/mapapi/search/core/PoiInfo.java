package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's PoiInfo: one place of a POI search answer.
 */
public class PoiInfo {
	public String name;
	public String address;
	public LatLng location;
}
