/*
 * Starts Sina Weibo authorization through one SinaWeibo object built in the constructor; both
 * authorize calls start that same object.
 */
package os.xiehou360.im.mei.share;

import android.app.Activity;

import os.android.moauth.IonResult;

/**
 * 新浪微博授权（SinaWeibo）：结果（26）交给 listener（一个 IonResult 的 Activity）。
 */
public class WeiboAuthTask {
	private final SinaWeibo sinaWeibo;

	public WeiboAuthTask(Activity activity, Activity listener) {
		// The cast throws ClassCastException unless listener implements IonResult.
		sinaWeibo = new SinaWeibo(activity, (IonResult) listener);
	}

	public void authorize() {
		sinaWeibo.start();
	}

	/** 授权；结果交给构造时的 listener，也交给 callback（取消时只告诉 callback） */
	public void authorize(ShareListener callback) {
		sinaWeibo.start(callback);
	}
}
