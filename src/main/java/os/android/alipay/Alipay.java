/*
 * Checks the order string first, runs the blocking payment on a worker thread, then hands the
 * reply back to the UI thread, where it is parsed and turned into the activity result before the
 * screen closes.
 */
package os.android.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付界面：调用方传入服务器给出的订单信息("info")，购买道具时带 "buyProp"。
 * 订单交给支付宝 SDK 的 PayTask.pay（它等用户付完才回来，所以在后台线程），回答形如
 * "resultStatus={9000};memo={...};result={...}"：9000 支付成功，以结果码1325返回（调用方据此认定购买完成）；
 * 其余（如6001用户中途取消）带 "pay_result"(cancel/fail) 与 "resultStatus" 返回。
 */
public class Alipay extends Activity {
	/** 支付宝的结果：支付成功 */
	public static final String RESULT_SUCCESS = "9000";
	/** 支付宝的结果：用户中途取消 */
	public static final String RESULT_CANCEL = "6001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String info = getIntent().getStringExtra("info");
		if (info == null || info.length() == 0) {
			Toast.makeText(this, "订单信息错误，请重新获取", Toast.LENGTH_SHORT).show();
			// Finishing without setResult leaves the platform default, RESULT_CANCELED with no
			// data.
			finish();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final String result = new PayTask(Alipay.this).pay(info, true);
				// setResult, Toast and finish are UI calls, so the reply is posted back to the
				// main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPayResult(result);
					}
				});
			}
		}.start();
	}

	/** resultStatus 取自 "resultStatus={...}" */
	private void onPayResult(String result) {
		String status = "";
		int start = result.indexOf("resultStatus={");
		if (start >= 0) {
			// Skips past the 14-character marker; for "resultStatus={6001};memo={}" status becomes
			// "6001", and a reply without the marker leaves it empty, which counts as fail.
			start += "resultStatus={".length();
			status = result.substring(start, result.indexOf("}", start));
		}
		Intent data = new Intent();
		data.putExtra("resultStatus", status);
		if (RESULT_SUCCESS.equals(status)) {
			data.putExtra("pay_result", "success");
			setResult(1325, data);
		} else {
			data.putExtra("pay_result", RESULT_CANCEL.equals(status) ? "cancel" : "fail");
			setResult(RESULT_CANCELED, data);
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
