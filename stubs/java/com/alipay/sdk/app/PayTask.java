package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (no Alipay app or service here). pay answers as the SDK does when the
 * user leaves the payment: "resultStatus={6001};memo={...};result={}", so the order stays unpaid. Only a test may
 * call setPaidForTest(true): then the answer is the paid one, resultStatus 9000.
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
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
