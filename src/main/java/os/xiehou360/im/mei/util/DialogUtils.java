/*
 * Keeps at most one progress dialog, in a static field shared by all callers. Each show first
 * dismisses the previous dialog, and every dismiss-style alias, release included, ends in
 * dismissProgressDialog, which clears the field. The toast helpers beside it hold no state.
 */
package os.xiehou360.im.mei.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * 页面共用的一个“请稍候”进度框和提示
 */
public class DialogUtils {

	/**
	 * Because the field is static, it refers to the showing page's dialog until it is dismissed,
	 * so call release before that page goes away.
	 */
	private static ProgressDialog progressDialog;

	/** 显示进度框，cancelable 非 0 时可按返回键取消 */
	public static void showProgressDialog(Activity activity, String message, int cancelable) {
		// A null or finishing Activity returns early, so any dialog already showing stays up.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		dismissProgressDialog();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable != 0);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			// dismiss can throw if the owning window is already gone. The error is swallowed so
			// that the field is still cleared below.
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	public static void showProgress(Activity activity, String message, int cancelable) {
		showProgressDialog(activity, message, cancelable);
	}

	public static void dismissProgress() {
		dismissProgressDialog();
	}

	public static void dismissLoading() {
		dismissProgressDialog();
	}

	public static void dismissLoadingDialog() {
		dismissProgressDialog();
	}

	public static void dismiss() {
		dismissProgressDialog();
	}

	/** 页面销毁时放掉进度框 */
	public static void release() {
		dismissProgressDialog();
	}

	/** 提示，duration 是 Toast 的时长 */
	public static void showToast(Activity activity, String message, int duration) {
		if (activity != null && message != null) {
			// Any duration other than LENGTH_LONG, for example 5000, becomes LENGTH_SHORT.
			Toast.makeText(activity, message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		}
	}

	public static void show(Activity activity, String message, int duration) {
		showToast(activity, message, duration);
	}
}
