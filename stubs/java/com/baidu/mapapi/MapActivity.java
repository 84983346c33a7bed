package com.baidu.mapapi;

import android.app.Activity;

/**
 * Stand-in for the old Baidu map SDK's MapActivity: an Activity that hosts a MapView once
 * initMapActivity has been given a started BMapManager.
 */
public abstract class MapActivity extends Activity {

	private BMapManager manager;

	public boolean initMapActivity(BMapManager manager) {
		this.manager = manager;
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
