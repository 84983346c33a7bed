package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the old Baidu map SDK's BMapManager (no Baidu service here): init keeps the key and
 * listener; start and stop only mark the state.
 */
public class BMapManager {

	private final Context context;
	private String key;
	private MKGeneralListener listener;
	private boolean started;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}
}
