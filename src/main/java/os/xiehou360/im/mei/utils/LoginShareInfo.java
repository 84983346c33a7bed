package os.xiehou360.im.mei.utils;

/**
 * Base urls for share pages, each ending in "?" so callers can add query parameters; the _WECHAT
 * variants use a different host.
 */
public class LoginShareInfo {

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
 * Image shown with shares.
 */
public static final String IMAGE_URL = "http://image-sys.share-site.example/common/share/share_512.png";

/**
 * Share to QQ zone with the saved token and openid: the QQ SDK is not served (stand-in), so the
 * share is reported as not done ("0").
 */
public static void tencentqzone_share(android.content.Context context, String comment, String url, String token,
		String openid, os.android.tpos.moauth.sina.WeiboResult result) {
	if (result != null)
		result.shareResult("0");
}

/**
 * Share to Sina Weibo with the saved token: the Weibo SDK is not served (stand-in), so the share is
 * reported as not done ("0").
 */
public static void sinaweibo_share(String comment, String url, String token, String expires_in,
		os.android.tpos.moauth.sina.WeiboResult result) {
	if (result != null)
		result.shareResult("0");
}

/**
 * Share to Tencent Weibo with the authorized OAuthV1: the Tencent Weibo SDK is a stand-in, so no post
 * is made and false is returned.
 */
public static boolean tencentweibo_share(com.tencent.weibo.oauthv1.OAuthV1 auth, String comment, String url) {
	return false;
}

/**
 * Share to Renren: the Renren SDK is a stand-in, so the share is reported as not done ("0").
 */
public static void renren_share(String comment, String url, com.renren.api.connect.android.Renren renren,
		os.android.tpos.moauth.sina.WeiboResult result) {
	if (result != null)
		result.shareResult("0");
}
}
