/*
 * start asks SinaWeiboUtil to authorise, passing an inner listener. That listener forwards results
 * both to the IonResult and to a WeiboListener, which is a plain one when none is given.
 */
package os.xiehou360.im.mei.share;

import android.app.Activity;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerInfo;

/**
 * 新浪微博登录：经SinaWeiboUtil授权(授权页的结果由调用者的onActivityResult交给SinaWeiboUtil.authCallBack)，
 * 拿到的token、uid、过期时间以callbackActivity(info, null, 26)交给调用者，失败时info为null。
 */
public class SinaWeibo {

	private Activity activity;
	private IonResult result;

	public SinaWeibo(Activity activity, IonResult result) {
		this.activity = activity;
		this.result = result;
	}

	public void start() {
		start(new WeiboListener());
	}

	/** 同 start，授权的结果与取消也交给 callback */
	public void start(final WeiboListener callback) {
		// On a result, the IonResult is told first with code 26 and then callback. A cancel goes
		// only to callback.
		SinaWeiboUtil.getInstance(activity).auth(new WeiboListener() {
			@Override
			public void backResult(PartnerInfo info) {
				result.callbackActivity(info, null, 26);
				callback.backResult(info);
			}

			@Override
			public void cancleCancle() {
				callback.cancleCancle();
			}
		});
	}
}
