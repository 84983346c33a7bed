/*
 * Wraps the Weibo Android SDK so a user can be authorised and statuses can be posted. getInstance
 * stores the caller's Context in a static field and lazily builds one shared instance, whose
 * constructor configures the SDK's Weibo object. Every later call reads that static Context, so
 * getInstance must run first. auth starts single sign-on, the hosting Activity forwards its result
 * to authCallBack, and AuthDialogListener turns the returned bundle into a PartnerInfo for the
 * WeiboListener. Saved credentials are read from UserconfigShareprefence under "token" and
 * "expires_in", while apiUpdate and apiUpdate1 post with credentials the caller passes in and map
 * SDK failures onto listener callbacks.
 */
package os.xiehou360.im.mei.share;

import os.xiehou360.im.mei.db.UserconfigShareprefence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

import org.json.JSONObject;

import os.android.moauth.PartnerInfo;
import os.xiehou360.im.mei.app.XiehouApplication;

public class SinaWeiboUtil {

	private static Weibo mWeibo;
	/**
	 * Replaced on every getInstance call, so it holds the Context of the most recent caller; auth
	 * casts it to Activity.
	 */
	private static Context mContext;

	private static Oauth2AccessToken mAccessToken;
	private static SinaWeiboUtil mInstantce;

	private static SsoHandler mSsoHandler;

	/**
	 * Set by auth and read by the AuthDialogListener callbacks when sign-on finishes.
	 */
	private WeiboListener listener;

	public SinaWeiboUtil() {
		mWeibo = Weibo.getInstance("YOUR_APP_KEY",
				"http://www.placeholder.example");
	}

	/**
	 * Overwrites the shared Context even when the instance already exists, then returns the single
	 * instance.
	 */
	public static SinaWeiboUtil getInstance(Context pContext) {
		mContext = pContext;
		if (mInstantce == null) {
			mInstantce = new SinaWeiboUtil();
		}
		return mInstantce;
	}

	/**
	 * 初始化新浪微博
	 * 
	 * @param pListener
	 */
	public void initSinaWeibo(WeiboListener pListener) {
		String token = UserconfigShareprefence.getInstance(mContext)
				.getString("token", "");
		// A missing key yields 0.
		long expires_in = Long.valueOf(UserconfigShareprefence.getInstance(mContext)
				.getLong("expires_in", 0));

		mAccessToken = new Oauth2AccessToken();
		mAccessToken.setToken(token);
		mAccessToken.setExpiresTime(expires_in);
		// The outcome goes to the listener's init callback instead of being returned.
		if (mAccessToken.isSessionValid()) {
			pListener.init(true);
		} else {
			pListener.init(false);
		}
	}

	/**
	 * 验证令牌是否过期
	 * 
	 * @param token
	 * @param pExpires_in
	 * @return false 过期，true 没有过期
	 */
	public boolean isOverdue(String token, String pExpires_in) {
		// Long.valueOf throws NumberFormatException for a null or non-numeric string. The value is
		// passed to setExpiresTime, so it must be in the form getExpiresTime returns, as stored in
		// PartnerInfo by onComplete.
		long expires_in = Long.valueOf(pExpires_in);
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(token);
		accessToken.setExpiresTime(expires_in);
		return accessToken.isSessionValid();
	}

	/**
	 * 新浪微博登录拿到token和uid
	 * 
	 * @param pListener
	 */
	public void auth(WeiboListener pListener) {
		// The cast throws ClassCastException unless the last getInstance call passed an Activity.
		mSsoHandler = new SsoHandler((Activity) mContext, mWeibo);
		mSsoHandler.authorize(new AuthDialogListener());
		listener = pListener;
	}

	/**
	 * 回调接口
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void authCallBack(int requestCode, int resultCode, Intent data) {
		// Does nothing until auth has created the handler; call it from the Activity's
		// onActivityResult so the SDK can finish sign-on.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Cancel and success are forwarded to the listener saved by auth, while both error callbacks
	 * only show a toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			Log.e("AuthDialogListener", "onCancel------");
			XiehouApplication.getInstance().showToast("取消授权操作。");
			listener.cancleCancle();
		}

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String uid = values.getString("uid");
			String expires_in = values.getString("expires_in");

			// Built from the raw bundle strings; getExpiresTime then gives the expiry in the form
			// setExpiresTime accepts, which is what PartnerInfo keeps for later isOverdue or
			// apiUpdate calls.
			mAccessToken = new Oauth2AccessToken(token, expires_in);
			if (mAccessToken.isSessionValid()) {
				PartnerInfo info = new PartnerInfo();
				info.setToken(token);
				info.setSina_uid(uid);
				info.setExpires_in(String.valueOf(mAccessToken.getExpiresTime()));

				listener.backResult(info);
			} else {
				// A null PartnerInfo tells the listener that the returned session was not valid.
				listener.backResult(null);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// A null message becomes an empty string, so the toast never ends in the word null.
			XiehouApplication.getInstance().showToast(
					"分享失败，请检查网络连接。出错信息："
							+ (e.getMessage() == null ? "" : e.getMessage()));
		}

		@Override
		public void onWeiboException(WeiboException e) {
			XiehouApplication.getInstance().showToast(
					"分享失败，请检查网络连接。出错信息："
							+ (e.getMessage() == null ? "" : e.getMessage()));
		}

	}

	/**
	 * 新浪微博发文
	 * 
	 * @param token
	 * @param expres_in
	 * @param content
	 * @param url
	 * @param weiboListener
	 */
	public void apiUpdate(final String token, final String expres_in,
			String content, String url, final WeiboListener weiboListener) {
		// Rebuilds a token from the caller's strings rather than using mAccessToken. A null or
		// non-numeric expres_in throws NumberFormatException before any request is sent.
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(token);
		accessToken.setExpiresTime(Long.valueOf(expres_in));
		StatusesAPI api = new StatusesAPI(accessToken);
		// A null url posts plain text through update; otherwise uploadUrlText sends the text
		// together with the url.
		if (url == null) {
			api.update(content, null, null, new RequestListener() {
				@Override
				public void onIOException(IOException ex) {
					if (weiboListener != null) {
						weiboListener
								.error("新浪微博分享失败："
										+ (ex.getMessage() == null ? "" : ex
												.getMessage()));
					}
				}

				@Override
				public void onError(WeiboException ex) {
					try {
						// The exception message is parsed as JSON. A message that is not JSON
						// lands in the catch block and is reported through error(). optInt gives 0
						// when error_code is absent, which falls to the generic error branch. For
						// example, a message of {"error_code":21315} leads to reRequesttoken(1).
						int type = new JSONObject(ex.getMessage())
								.optInt("error_code");
						// Only these listed codes ask the listener for a fresh token instead of
						// reporting an error.
						if (type == 21314 || type == 21315 || type == 21316
								|| type == 21317 || type == 21319
								|| type == 21327) {
							if (weiboListener != null) {
								weiboListener.reRequesttoken(1);
							}
						} else {
							if (weiboListener != null) {
								weiboListener
										.error("新浪微博分享失败："
												+ (ex.getMessage() == null ? ""
														: ex.getMessage()));
							}
						}
					} catch (Exception e) {
						if (weiboListener != null) {
							weiboListener
									.error("新浪微博分享失败："
											+ (ex.getMessage() == null ? ""
													: ex.getMessage()));
						}
					}
				}

				@Override
				public void onComplete(String response) {
					if (weiboListener != null) {
						weiboListener.onResult();
					}
				}
			});
		} else {
			api.uploadUrlText(content, url, null, null, new RequestListener() {
				@Override
				public void onIOException(IOException ex) {
					try {
						// On the URL path the code check runs on I/O failures instead, and only
						// two codes trigger a token re-request; SDK errors go straight to error().
						int type = new JSONObject(ex.getMessage())
								.optInt("error_code");
						if (type == 21315 || type == 21327) {
							if (weiboListener != null) {
								weiboListener.reRequesttoken(1);
							}
						} else {
							if (weiboListener != null) {
								weiboListener
										.error("新浪微博分享失败："
												+ (ex.getMessage() == null ? ""
														: ex.getMessage()));
							}
						}
					} catch (Exception e) {
						if (weiboListener != null) {
							weiboListener
									.error("新浪微博分享失败："
											+ (ex.getMessage() == null ? ""
													: ex.getMessage()));
						}
					}
				}

				@Override
				public void onError(WeiboException ex) {
					if (weiboListener != null) {
						weiboListener
								.error("新浪微博分享失败："
										+ (ex.getMessage() == null ? ""
												: ex.getMessage()));
					}
				}

				@Override
				public void onComplete(String response) {
					if (weiboListener != null) {
						weiboListener.onResult();
					}
				}
			});
		}
	}

	/**
	 * 退出登录
	 * 
	 * @param pListener
	 */
	public void logout(WeiboListener pListener) {
		// Only the token key is removed, which is enough for isAuth to return false afterwards.
		UserconfigShareprefence.getInstance(mContext).remove("token");
		pListener.onResult();
	}

	/**
	 * 是否已经授权
	 */
	public boolean isAuth() {
		String token = UserconfigShareprefence.getInstance(mContext)
				.getString("token", "");
		// Checks only that a token string is stored, not whether it has expired; isOverdue
		// performs the expiry check.
		if (TextUtils.isEmpty(token)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 新浪微博发文
	 * 
	 * @param token
	 * @param expres_in
	 * @param content
	 * @param url
	 * @param weiboListener
	 */
	public void apiUpdate1(final String token, final String expres_in,
			String content, final String url, final WeiboListener weiboListener) {
		// Follows apiUpdate step for step. The one difference is that a successful URL post also
		// calls shareLog with the url.
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(token);
		accessToken.setExpiresTime(Long.valueOf(expres_in));
		StatusesAPI api = new StatusesAPI(accessToken);
		if (url == null) {
			api.update(content, null, null, new RequestListener() {
				@Override
				public void onIOException(IOException ex) {
					if (weiboListener != null) {
						weiboListener
								.error("新浪微博分享失败："
										+ (ex.getMessage() == null ? "" : ex
												.getMessage()));
					}
				}

				@Override
				public void onError(WeiboException ex) {
					try {
						int type = new JSONObject(ex.getMessage())
								.optInt("error_code");
						if (type == 21314 || type == 21315 || type == 21316
								|| type == 21317 || type == 21319
								|| type == 21327) {
							if (weiboListener != null) {
								weiboListener.reRequesttoken(1);
							}
						} else {
							if (weiboListener != null) {
								weiboListener
										.error("新浪微博分享失败："
												+ (ex.getMessage() == null ? ""
														: ex.getMessage()));
							}
						}
					} catch (Exception e) {
						if (weiboListener != null) {
							weiboListener
									.error("新浪微博分享失败："
											+ (ex.getMessage() == null ? ""
													: ex.getMessage()));
						}
					}
				}

				@Override
				public void onComplete(String response) {
					if (weiboListener != null) {
						weiboListener.onResult();
					}
				}
			});
		} else {
			api.uploadUrlText(content, url, null, null, new RequestListener() {
				@Override
				public void onIOException(IOException ex) {
					try {
						int type = new JSONObject(ex.getMessage())
								.optInt("error_code");
						if (type == 21315 || type == 21327) {
							if (weiboListener != null) {
								weiboListener.reRequesttoken(1);
							}
						} else {
							if (weiboListener != null) {
								weiboListener
										.error("新浪微博分享失败："
												+ (ex.getMessage() == null ? ""
														: ex.getMessage()));
							}
						}
					} catch (Exception e) {
						if (weiboListener != null) {
							weiboListener
									.error("新浪微博分享失败："
											+ (ex.getMessage() == null ? ""
													: ex.getMessage()));
						}
					}
				}

				@Override
				public void onError(WeiboException ex) {
					if (weiboListener != null) {
						weiboListener
								.error("新浪微博分享失败："
										+ (ex.getMessage() == null ? ""
												: ex.getMessage()));
					}
				}

				@Override
				public void onComplete(String response) {
					// Runs before onResult and only on the URL path; plain-text posts through
					// update are not passed to shareLog.
					XiehouApplication.getInstance().shareLog(url, false);
					if (weiboListener != null) {
						weiboListener.onResult();
					}
				}
			});
		}
	}
}
