/*
 * Shared constant values for live-room blacklist state, live gift types, share codes, share
 * destinations and an anti-spam business id.
 */
package os.xiehou360.im.mei.app;

/**
 * 全局常量：直播拉黑状态、直播礼物类型、分享编码和分享去向、易盾业务id
 */
public class Configs {

	/** 直播间拉黑状态：1 正常，2 被主播拉黑；3、4 是成为管理员后的 1、2 */
	public static final int BLACK_STATE1 = 0;
	public static final int BLACK_STATE2 = 1;
	public static final int BLACK_STATE3 = 2;
	public static final int BLACK_STATE4 = 3;

	/** 直播礼物类型，1 为普通礼物 */
	public static final int GIFT_TYPE_GIF = 2;
	public static final int GIFT_TYPE_CAR = 3;
	public static final int GIFT_TYPE_SPACESHIP = 4;

	/** 分享编码：公开直播、私密直播、普通分享 */
	public static final String SHARE_CODE_PUBLIC = "live_public";
	public static final String SHARE_CODE_PRIVATE = "live_private";
	public static final String SHARE_CODE_COMM = "comm";

	/** 分享去向 */
	public static final String SHARE_TO_WEIBO = "1";
	/**
	 * Share destinations are strings rather than ints, so compare them with equals.
	 */
	public static final String SHARE_TO_QQ = "2";
	public static final String SHARE_TO_QZONE = "3";

	/** 易盾反垃圾业务id（替身SDK不校验） */
	public static final String YI_DUN_BUSINESS_ID = "xiehou_regist";
}
