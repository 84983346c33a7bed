package os.android.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 支付宝支付界面：调用方传入服务器给出的订单信息("info")，购买道具时带 "buyProp"。
 * 本机没有支付宝客户端与其支付服务，订单交不出去：按支付宝的"用户中途取消"(6001)作答，订单仍未支付。
 * 结果码只在支付成功时为1325（调用方据此认定购买完成），这里不会给出。
 */
public class Alipay extends Activity {
	/** 支付宝的结果：用户中途取消 */
	public static final String RESULT_CANCEL = "6001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String info = getIntent().getStringExtra("info");
		if (info == null || info.length() == 0) {
			Toast.makeText(this, "订单信息错误，请重新获取", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
		}
		Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		data.putExtra("resultStatus", RESULT_CANCEL);
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
