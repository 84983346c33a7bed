package com.baidu.mapapi;

/**
 * Stand-in for the old Baidu map SDK's MKAddrInfo: the answer of a reverse geocoding.
 */
public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
}
