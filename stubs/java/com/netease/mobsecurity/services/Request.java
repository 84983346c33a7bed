package com.netease.mobsecurity.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * Request: a command for a CommandHandler.
 */
public class Request {
	public String name;
	public int type;
	public int count;
	public Map<String, Object> params = new HashMap<String, Object>();
}
