/*
 * Static helper that shows a one-button alert dialog.
 */
package os.android.alipay;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 支付宝支付的辅助：提示框
 */
public class BaseHelper {

	/** 显示一个只有"确定"按钮的提示框 */
	public static void showDialog(Context context, String title, String message, int icon) {
		// Any exception while building or showing the dialog is printed and dropped, so the caller
		// carries on.
		try {
			new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
					.setPositiveButton("确定", null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
