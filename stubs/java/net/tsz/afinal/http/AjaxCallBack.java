package net.tsz.afinal.http;

/**
 * Replacement for afinal's AjaxCallBack (net.tsz.afinal.http): the callbacks of a FinalHttp
 * request, called on the thread that started it (its Looper) or else the main thread.
 */
public abstract class AjaxCallBack<T> {

	/** count = total bytes (-1 when the server gives no length), current = bytes so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
