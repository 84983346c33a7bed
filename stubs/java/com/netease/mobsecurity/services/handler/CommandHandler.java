package com.netease.mobsecurity.services.handler;

import com.netease.mobsecurity.SecException;
import com.netease.mobsecurity.services.Module;
import com.netease.mobsecurity.services.Request;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * CommandHandler: a module that answers a Request.
 */
public interface CommandHandler extends Module {
	String execute(Request request) throws SecException;
}
