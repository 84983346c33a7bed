/*
 * Lets one page take both broadcasts and request results; onSuccess is forwarded to onResult with
 * its arguments in the same order.
 */
package os.xiehou360.im.mei.broadcast;

import com.cn.nortenex.andengine.entity.ApiCallback;

/**
 * 页面同时收广播和请求结果时用：onReceive 收 BaseReceiver 送来的 Intent，onResult/onFailure 收请求的回答
 * （ApiCallback 的 onSuccess 转到 onResult）。
 */
public interface ResultCallback extends IBroadcastReceiveListener, ApiCallback {

	/**
	 * onResult and onFailure have no default, so every implementer must write them.
	 */
	public void onResult(Object data, Object option, Object extra, int type, int arg1, int arg2);

	public void onFailure(String msg, int type, int code);

	@Override
	public default void onSuccess(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		onResult(object, object1, extra, type, arg1, arg2);
	}
}
