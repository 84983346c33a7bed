/*
 * Adds descriptive entry points over RechargeOperation, each forwarding its arguments unchanged to
 * one superclass method. The constructor passes context, callback and request code straight
 * through, so callback routing is whatever RechargeOperation does for that code.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;

/**
 * 充值活动（1914列表、1915领奖）与联通话费支付（1906价格列表、1907下单）的请求，即 RechargeOperation 的同名请求。
 */
public class RechargeRequest extends RechargeOperation {

	public RechargeRequest(Context context, HttpMsg httpMsg, int type) {
		super(context, httpMsg, type);
	}

	/** 充值活动的列表或领奖 */
	public void requestRechargeData(String uid, String loginKey, int type) {
		// The type given here is this call's own argument, separate from the code given to the
		// constructor.
		RechargeEventOperation(uid, loginKey, type);
	}

	/** 支付方式的价格列表 */
	public void requestPayList(String uid, int code) {
		getPayList(uid, code);
	}

	/** 联通话费支付下单 */
	public void submitUnicomOrder(String uid, int rmb, int code, String loginKey, String channel, String macaddress,
			String ipaddress, String imei, String appversion, String channelid) {
		getPayUnicomOrder(uid, rmb, code, loginKey, channel, macaddress, ipaddress, imei, appversion, channelid);
	}
}
