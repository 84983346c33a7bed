package com.baidu.mapapi;

/**
 * Stand-in for the old Baidu map SDK's MKSearchListener: the results of an MKSearch.
 */
public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo res, int error);

	void onGetBusDetailResult(MKBusLineResult result, int iError);
}
