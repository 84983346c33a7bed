package com.netease.mobsecurity.services;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * Module: a part that ModuleRegistry holds.
 */
public interface Module {
}
