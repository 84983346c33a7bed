/*
 * Holds the broadcast Intent action names and one extra key for MQTT connection events and channel
 * events. Each action is built as a shared domain, then a second-level segment (".mqtt." or
 * ".channel."), then an event name. For example, MQTT_CONNECT_SUCCESS becomes
 * com.xiehou360.im.mei.mqtt.connectSuccess. The app, WebView, publish and guest actions also use
 * the channel segment. The values are compile-time string constants, so the code that sends a
 * broadcast and the code that receives it must use the same constant. If a value changes, both
 * sides have to be rebuilt together. MQTT_BROADCAST_EXTRA_KEY_ERROR is the key for an extra, not
 * an action name.
 */
package os.xiehou360.im.mei.newincrease.mqtt;

/**
 * 广播Action Name注册表
 */

public class BroadcastActions {
    /** action name 域名 */
    private static final String DOMAIN = "com.xiehou360.im.mei";

    //二级域名
    /** MQTT */
    private static final String MQTT = DOMAIN + ".mqtt.";
    /** 频道 */
    private static final String MODULE_CHANNEL = DOMAIN + ".channel.";


    /** MQTT Broadcast_Extra_key : Error Information */
    public static final String MQTT_BROADCAST_EXTRA_KEY_ERROR = "error";

    /** MQTT连接成功 */
    public static final String MQTT_CONNECT_SUCCESS = MQTT + "connectSuccess";
    /** MQTT连接失败 */
    public static final String MQTT_CONNECT_FAIL = MQTT + "connectFail";
    /** MQTT断开连接 */
    public static final String MQTT_DISCONNECT = MQTT + "disconnect";
    /** MQTT重新连接 */
    public static final String MQTT_RECONNECT = MQTT + "reconnect";

    /** 接收普通聊天消息 */
    public static final String CHANNEL_NORMAL_MSG = MODULE_CHANNEL + "normalMsg";
    /** 接收频道系统消息 */
    public static final String CHANNEL_SYSTEM_CHANNEL_MSG = MODULE_CHANNEL + "systemChannelMsg";
    /** 接收弹幕消息 */
    public static final String CHANNEL_BARRAGE_MSG = MODULE_CHANNEL + "barrageMsg";
    /** 接收礼物消息 */
    public static final String CHANNEL_GIFT_MSG = MODULE_CHANNEL + "gift";
    /** 接收踢出频道消息 */
    public static final String CHANNEL_KICK_CHANNEL_MSG = MODULE_CHANNEL + "visitorKick";
    /** 接收频道表情消息 */
    public static final String CHANNEL_HEMOTION_MSG = MODULE_CHANNEL + "emotion";
    /** 通知用户进入频道消息 */
    public static final String CHANNEL_ENTRY_MSG = MODULE_CHANNEL + "entry";
    /** 接收APP消息 */
    public static final String XIEHOU_APP_MSG = MODULE_CHANNEL + "appMsg";
    /** 接收顶部礼物消息 */
    public static final String CHANNEL_TOP_GIFT_MSG = MODULE_CHANNEL + "topGiftMsg";
    /** 接收跑车消息 */
    public static final String CHANNEL_CAR_MSG = MODULE_CHANNEL + "channelCarMsg";
    /** 接收轮播消息 */
    public static final String CHANNEL_BANNER_MSG = MODULE_CHANNEL + "channelBannerMsg";
    /** 接收WebView消息 */
    public static final String WEBVIEW_STRIKE_MSG = MODULE_CHANNEL + "webviewStrikeMsg";
    /** 接收穿透消息 */
    public static final String WEBVIEW_PENETRATION_MSG = MODULE_CHANNEL + "penetrationMsg";
    /** 推流准备 */
    public static final String CHANNEL_PUBLISH_PREPARE = MODULE_CHANNEL + "publishPrepare";
    /** 推流静音 */
    public static final String CHANNEL_PUBLISH_MUTE = MODULE_CHANNEL + "pubMute";
    /** 接收独占穿透消息 */
    public static final String WEBVIEW_EXCLUSIVE_PENETRATION_MSG = MODULE_CHANNEL + "penetrationExclusiveMsg";
    /** 回复推流邀请 */
    public static final String CHANNEL_PUBLISH_REPLY_INVITE = MODULE_CHANNEL + "publishReplyInvite";
    /** 邀请推流 */
    public static final String CHANNEL_PUBLISH_INVITE = MODULE_CHANNEL + "publishInvite";
    /** 下麦 */
    public static final String CHANNEL_PUBLISH_DROP = MODULE_CHANNEL + "publishDrop";
    /** 频道设置管理员 */
    public static final String CHANNEL_ADMIN_SET_MSG = MODULE_CHANNEL + "visitorSetAdmin";
    /** 游客上麦准备 */
    public static final String CHANNEL_GUEST_PUBLISH_PREPARE = MODULE_CHANNEL + "guestPublishPrepare";
    /** 禁止游客上麦 */
    public static final String CHANNEL_GUEST_PUBLISH_FORBID = MODULE_CHANNEL + "guestPublishForbid";
    /** 游客禁麦 */
    public static final String CHANNEL_GUEST_PUBLISH_MUTE = MODULE_CHANNEL + "guestPublishMute";
    /** 游客下麦 */
    public static final String CHANNEL_GUEST_PUBLISH_DROP = MODULE_CHANNEL + "guestPublishDrop";
    /** 禁止访客消息 */
    public static final String CHANNEL_FORBID_MSG = MODULE_CHANNEL + "visitorForbid";
    /** 频道模板变更 */
    public static final String CHANNEL_TEMPLATE_SET_MSG = MODULE_CHANNEL + "templateSet";


    /**
     * The class holds only static constants, so the private constructor blocks instantiation.
     */
    private BroadcastActions() {
    }
}
