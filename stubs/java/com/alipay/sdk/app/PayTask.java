package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (no Alipay app or service here). pay answers as the SDK does when the
 * user leaves the payment: "resultStatus={6001};memo={...};result={}", so the order stays unpaid. Only a test may
 * call setPaidForTest(true): then the answer is the paid one, resultStatus 9000, and an order that names a notify_url
 * is reported paid to it.
 */
public class PayTask {

	private static volatile boolean paidForTest;

	public PayTask(Activity activity) {
	}

	/** For tests only: makes Alipay orders come back paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Pays the order; the SDK blocks until the user is done, so it is called off the main thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paidForTest) {
			notifySeller(orderInfo);
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}

	/**
	 * A paid order with a notify_url: Alipay tells the seller's server, as its asynchronous notice does, with
	 * out_trade_no and trade_status=TRADE_SUCCESS (here as query parameters of that URL).
	 */
	private static void notifySeller(String orderInfo) {
		String url = field(orderInfo, "notify_url");
		if (url == null) {
			return;
		}
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url + (url.contains("?") ? "&" : "?")
					+ "out_trade_no=" + java.net.URLEncoder.encode(String.valueOf(field(orderInfo, "out_trade_no")), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS").openConnection();
			c.setRequestMethod("POST");
			c.getResponseCode();
			c.disconnect();
		} catch (java.io.IOException e) {
			System.err.println("PayTask stand-in: no notice to " + url + ": " + e);
		}
	}

	/** The value of name="value" in the order string, or null. */
	private static String field(String orderInfo, String name) {
		int start = orderInfo == null ? -1 : orderInfo.indexOf(name + "=\"");
		if (start < 0) {
			return null;
		}
		start += name.length() + 2;
		int end = orderInfo.indexOf('"', start);
		return end < 0 ? null : orderInfo.substring(start, end);
	}
}
