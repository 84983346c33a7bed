package com.netease.mobsecurity.sync;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * AbstractNetClient: a network client an app may hand to SyncClient.
 */
public abstract class AbstractNetClient {
}
