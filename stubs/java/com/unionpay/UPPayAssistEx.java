package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Stand-in for the UnionPay payment plugin's UPPayAssistEx (no UnionPay service here). startPay
 * answers as the plugin does when the user leaves it: the calling Activity's onActivityResult gets
 * (request 10, RESULT_OK, an Intent with "pay_result" = "cancel") on the main thread, so the order
 * stays unpaid. Only a test may call setPaidForTest(true): then the plugin pays the tn at UnionPay's server
 * (GATEWAY, which tells the seller, as UnionPay's notice to its backUrl does) and the answer is "success".
 */
public final class UPPayAssistEx {

	public static final int PLUGIN_VALID = 0;
	static final int REQUEST_CODE = 10;

	/** UnionPay's server (answered by the backend stand-in, as every host is), where a tn is paid. */
	static final String GATEWAY = "http://gateway.unionpay.example/call.do?cmd=unionpay.pay&tn=";

	private static volatile boolean paidForTest;

	private UPPayAssistEx() {
	}

	/** For tests only: makes UnionPay orders come back paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static int startPay(final Activity activity, String spId, String sysProvider, final String orderInfo, String mode) {
		final Intent data = new Intent();
		data.putExtra("pay_result", paidForTest ? "success" : "cancel");
		final Runnable answer = new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new IllegalStateException("cannot answer the UnionPay order", e);
				}
			}
		};
		if (!paidForTest) {
			new Handler(Looper.getMainLooper()).post(answer);
			return PLUGIN_VALID;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(GATEWAY
							+ java.net.URLEncoder.encode(String.valueOf(orderInfo), "UTF-8")).openConnection();
					c.setRequestMethod("POST");
					c.getResponseCode();
					c.disconnect();
				} catch (java.io.IOException e) {
					System.err.println("UPPayAssistEx stand-in: tn " + orderInfo + " not paid: " + e);
				}
				new Handler(Looper.getMainLooper()).post(answer);
			}
		}).start();
		return PLUGIN_VALID;
	}
}
