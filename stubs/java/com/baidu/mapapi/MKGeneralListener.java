package com.baidu.mapapi;

/**
 * Stand-in for the old Baidu map SDK's MKGeneralListener (network and key-check events); the
 * stand-in BMapManager reports none.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
