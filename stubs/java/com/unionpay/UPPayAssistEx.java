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
 * stays unpaid. Only a test may call setPaidForTest(true): then the answer is "success".
 */
public final class UPPayAssistEx {

	public static final int PLUGIN_VALID = 0;
	static final int REQUEST_CODE = 10;

	private static volatile boolean paidForTest;

	private UPPayAssistEx() {
	}

	/** For tests only: makes UnionPay orders come back paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static int startPay(final Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		final Intent data = new Intent();
		data.putExtra("pay_result", paidForTest ? "success" : "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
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
		});
		return PLUGIN_VALID;
	}
}
