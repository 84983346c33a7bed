/*
 * Holds preference key names shared between pages. Only the strings matter, so changing a value
 * stops earlier stored flags from being found under the new key.
 */
package os.xiehou360.im.mei.util;

/**
 * 页面记在设置里的几个键
 */
public class Constants {

	/** 聊天室：进入过、点过 */
	public static final String CHATROOM_ENTER_FLAG = "chatroom_enter_flag";
	public static final String CHATROOM_CLICK_FLAG = "chatroom_click_flag";
	/** PK 消息角标 */
	public static final String PK_MESSAGE_BADGE = "pk_message_badge";
	/** 爱爱发布提示 */
	public static final String LOVE_LOVE_PUBLISH_KEY = "love_love_publish";
	/** 语音自动播放 */
	public static final String KEY_VOICE_PLAY = "voice_play";
	/** PK 分享、提示点过 */
	public static final String L_HAS_CLICK_PK_SHARE_N = "l_has_click_pk_share_n";
	public static final String L_MY_HAS_CLICK_PK_SHARE_N = "l_my_has_click_pk_share_n";
	public static final String L_HAS_CLICK_PK_TOAST_INFO_N = "l_has_click_pk_toast_info_n";
}
