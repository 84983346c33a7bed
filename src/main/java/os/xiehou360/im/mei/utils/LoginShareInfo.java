/*
 * Holds share-page addresses and static helpers that hand a share to a QQ zone, Sina Weibo,
 * Tencent Weibo or Renren wrapper and report the outcome as a string or boolean. Pages come in
 * pairs, one set for WeChat and one for other channels, and each ends with "?" so callers append
 * query parameters. The callback helpers map SDK success and failure onto WeiboResult.shareResult.
 */
package os.xiehou360.im.mei.utils;

import android.app.Activity;

import com.tencent.weibo.oauthv1.OAuthV1;

import os.android.tpos.moauth.sina.WeiboResult;
import os.android.tpos.moauth.tencent.weibo.Tencentweibo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.share.SinaWeiboUtil;
import os.xiehou360.im.mei.share.Tencentqq;
import os.xiehou360.im.mei.share.WeiboListener;

public class LoginShareInfo {

/**
 * WeChat variants; the plain constants below use a different host for the same page paths, except
 * the contacts page, which is identical in both sets.
 */
public final static String SHARE_WEB_CONTACTS_URL_WECHAT = "http://www.share-site.example?";
public final static String SHARE_WEB_LOVE_LOVE_URL_WECHAT = "http://www.share-portal.example/event/share/share_app40_lianlian.jsp?";
public final static String SHARE_WEB_DYNAMIC_URL_WECHAT = "http://www.share-portal.example/event/share/share_app40_dt430.jsp?";
public final static String SHARE_WEB_GUESS_URL_WECHAT = "http://www.share-portal.example/event/share/share_app40_m.jsp?";

public final static String SHARE_WEB_CONTACTS_URL = "http://www.share-site.example?";
public final static String SHARE_WEB_LOVE_LOVE_URL = "http://mob.share-site.example/event/share/share_app40_lianlian.jsp?";
public final static String SHARE_WEB_TALK_46_URL = "http://mob.share-site.example/event/share/share_460/jsp/share-lianlian-460.jsp?";
public final static String SHARE_WEB_LOVE_LOVE_45_URL = "http://mob.share-site.example/event/share/share_app40_lianlian_new.jsp?";
public static final String SHARE_WEB_LOVE_LOVE_45_URL_WECHAT = "http://www.share-portal.example/event/share/share_app40_lianlian_new.jsp?";
public final static String SHARE_WEB_LOVE_LOVE_RS_URL = "http://mob.share-site.example/event/share/share_app40_lianlian_rs.jsp?";
public final static String SHARE_WEB_LOVE_LOVE_RS_URL_WECHAT = "http://www.share-portal.example/event/share/share_app40_lianlian_rs.jsp?";
public final static String SHARE_WEB_DYNAMIC_URL = "http://mob.share-site.example/event/share/share_app40_dt430.jsp?";
public final static String SHARE_WEB_GUESS_URL = "http://mob.share-site.example/event/share/share_app40_m.jsp?";
public static final String SHARE_WEB_INVITE_VIP = "http://www.share-site.example/share.jsp?";
/**
 * A fixed image address rather than a query prefix, so it takes no appended parameters.
 */
public static final String IMAGE_URL = "http://image-sys.share-site.example/common/share/share_512.png";

/**
 * Share to QQ zone (Tencentqq.onClickAddShare): result gets "1" when the SDK says it was shared, "0" otherwise.
 */
public static void tencentqzone_share(Activity activity, String comment, String url, String token, String openid,
		final WeiboResult result) {
	// comment is passed in three argument positions and the image argument is null; url goes last.
	new Tencentqq(activity, null).onClickAddShare(token, "", openid, comment, comment, null, comment,
			new WeiboListener() {
				@Override
				public void onResult() {
					result.shareResult("1");
				}

				@Override
				public void error(String odp) {
					result.shareResult("0");
				}
			}, url);
}

/**
 * Post to Sina Weibo with the saved token (SinaWeiboUtil.apiUpdate): result gets "新浪微博分享成功" or the failure text.
 */
public static void sinaweibo_share(String comment, String url, String token, String expires_in,
		final WeiboResult result) {
	// Uses the application instance, so no Activity is needed; reRequesttoken is reported as a
	// failure text, while error passes the SDK's own text through.
	SinaWeiboUtil.getInstance(XiehouApplication.getInstance()).apiUpdate(token, expires_in, comment, url,
			new WeiboListener() {
				@Override
				public void onResult() {
					result.shareResult("新浪微博分享成功");
				}

				@Override
				public void error(String odp) {
					result.shareResult(odp);
				}

				@Override
				public void reRequesttoken(int TypeForCallback) {
					result.shareResult("新浪微博分享失败");
				}
			});
}

/**
 * Post to Tencent Weibo with the authorized OAuthV1 (Tencentweibo.characters): true when it was posted.
 */
public static boolean tencentweibo_share(OAuthV1 auth, String comment, String url) {
	// url is appended with no separator, e.g. comment "hi" and url "x" post "hix"; a null url
	// posts the comment alone.
	return Tencentweibo.characters(auth, url == null ? comment : comment + url);
}

/**
 * Share to Renren: the Renren SDK is a stand-in, so the share is reported as not done ("0").
 */
public static void renren_share(String comment, String url, com.renren.api.connect.android.Renren renren,
		os.android.tpos.moauth.sina.WeiboResult result) {
	// Only result is read; a null result means nothing is reported.
	if (result != null)
		result.shareResult("0");
}
}
