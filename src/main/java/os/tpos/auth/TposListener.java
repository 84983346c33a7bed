/*
 * Callback for third-party authorization: result data with remarks, or an error message.
 */
package os.tpos.auth;

/**
 * 第三方授权
 * 监听接口
 */
public interface TposListener {
	public void onCompletion(Object data,String remarks);
	public void onError(String error);
}
