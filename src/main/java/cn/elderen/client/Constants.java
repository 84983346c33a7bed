/*
 * Holds the shared keys, broadcast action names and connection defaults that the client passes to
 * SharedPreferences, Intents and the XMPP setup. Most of the plain keys have a value equal to
 * their own field name, while the actions use dotted names under the cn.elderen.client prefix.
 * HeartBeatThread opens the preferences file named by SHARED_PREFERENCE_NAME, stores the rotated
 * port under XMPP_PORT, and sends the network and reconnection actions declared here.
 */
package cn.elderen.client;

public class Constants {

    /**
     * The XMPP account's username.
     */
    public static final String XMPP_USERNAME = "XMPP_USERNAME";

    /**
     * The XMPP account's password.
     */
    public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

    /**
     * The XMPP server host.
     */
    public static final String XMPP_HOST = "XMPP_HOST";

    /**
     * The XMPP server port.
     */
    public static final String XMPP_PORT = "XMPP_PORT";

    /**
     * The API key.
     */
    public static final String API_KEY = "API_KEY";

    /**
     * The device ID.
     */
    public static final String DEVICE_ID = "DEVICE_ID";

    /**
     * The version of the EldeRenClient.
     */
    public static final String VERSION = "VERSION";

    /**
     * Custom action for notification's show or hide.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "cn.elderen.client.SHOW_NOTIFICATION";

    /**
     * Custom action for notification's cliked.
     */
    public static final String ACTION_NOTIFICATION_CLICKED = "cn.elderen.client.NOTIFICATION_CLICKED";

    /**
     * Custom action for notification's cleared.
     */
    public static final String ACTION_NOTIFICATION_CLEARED = "cn.elderen.client.NOTIFICATION_CLEARED";

    public static final String ACTION_NUM_FORBID = "cn.elderen.client.NUM_FORBID";

    /**
     * This prefix repeats "client" ("cn.elderen.client.client"), unlike most actions here.
     * Receivers have to match it exactly.
     */
    public static final String ACTION_SELECT_BEAN = "cn.elderen.client.client.SELECT_BEAN";

    /**
     * Name of the private preferences file. HeartBeatThread opens it with MODE_PRIVATE and writes
     * the rotated XMPP port into it, so any code that reads that port must open the same file
     * name.
     */
    public static final String SHARED_PREFERENCE_NAME = "client_preferences";

    /**
     * The three MQTT keys have lowercase values, unlike the upper-case XMPP keys, so lookups must
     * go through these constants rather than spelling out the field names.
     */
    public static final String MQTT_HOST = "mqtt_host";

    public static final String MQTT_PORT_TCP = "mqtt_port_tcp";

    public static final String MQTT_PORT_SSL = "mqtt_port_ssl";

    public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";

    // Configuration
    public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";

    /**
     * Each NOTIFICATION_* value equals its field name, so a key written out by hand, for example
     * in a test, matches the constant exactly.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    public static final String NOTIFICATION_TO_UID = "NOTIFICATION_TO_UID";
    /**
     * fromo用户id
     */
    public static final String NOTIFICATION_FROMO_UID = "NOTIFICATION_FROMO_UID";
    /**
     * 消息类型
     */
    public static final String NOTIFICATION_MSG_TYPE = "NOTIFICATION_MSG_TYPE";
    /**
     * 消息中的关键语句
     */
    public static final String NOTIFICATION_BODY = "NOTIFICATION_BODY";
    /**
     * 显示用户名字
     */
    public static final String NOTIFICATION_FROM_USERNAME = "NOTIFICATION_FROM_USERNAME";
    /**
     * 显示用户头像
     */
    public static final String NOTIFICATION_USER_IMAGE = "NOTIFICATION_USER_IMAGE";
    /**
     * 显示的图标
     */
    public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
    /**
     * 通知距离
     */
    public static final String NOTIFICATION_DIS = "NOTIFICATION_DIS";
    /**
     * 消息发送时间
     */
    public static final String NOTIFICATION_SEND_TIME = "NOTIFICATION_SEND_TIME";

    /**
     * Each of these settings flags has a value equal to its field name, except the time flag
     * below.
     */
    public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";

    public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";

    public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";

    public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";

    /**
     * The value says STARTTIME where the field name says TIME, so code that derives the key from
     * the field name would miss the stored entry.
     */
    public static final String SETTINGS_NOTIFICATION_TIME_ENABLED = "SETTINGS_NOTIFICATION_STARTTIME_ENABLED";

    public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";

    public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

    /**
     * Fallback host, paired with DEFAULT_PORT. It is a literal, so pointing the client at another
     * server means editing this value.
     */
    public static final String DEFAULT_HOST = "203.0.113.10";

    /**
     * 5222 is the standard XMPP client-to-server port.
     */
    public static final int DEFAULT_PORT = 5222;

    /**
     * These show-message actions, and the contact-me and more-icon actions below, share
     * ACTION_SELECT_BEAN's doubled prefix, so receiver filters must copy each string exactly.
     */
    public static final String ACTION_SHOW_MESSAGE = "cn.elderen.client.client.SHOWMESSAGE";
    public static final String ACTION_SHOW_MESSAGE_MY = "cn.elderen.client.client.SHOWMESSAGE_MY";
    public static final String ACTION_SHOW_BROADCAST_SEND_SHOW_MESSAGE = "cn.elderen.client.client.SEND_SHOW_MESSAGE";
    /**
     * Ends in a lowercase segment. Intent actions match case-sensitively, so senders and receivers
     * must both use this constant.
     */
    public static final String ACTION_DELETE_MESSAGE = "cn.elderen.client.delete_message";
    public static final String ACTION_SHOW_FINISH_APP = "cn.elderen.client.FINISH_APP";

    /**
     * HeartBeatThread sends RECONNECTION after restarting the service and DISCONNECT_NETWORK when
     * no network is active. It sends CONNECT_SUCCESS when a heartbeat reply arrived in time.
     */
    public static final String ACTION_RECONNECTION = "cn.elderen.client.RECONNECTION";
    public static final String ACTION_DISCONNECT_NETWORK = "cn.elderen.client.DISCONNECT_NETWORK";
    public static final String ACTION_CONNECT_NETWORK = "cn.elderen.client.CONNECT_NETWORK";
    public static final String ACTION_CONNECT_SUCCESS = "cn.elderen.client.CONNECT_SUCCESS";
    public static final String ACTION_SHOW_BROADCAST_CONTACT_ME = "cn.elderen.client.client.BROADCAST_CONTACT_ME";
    public static final String ACTION_SHOW_MORE_BROADCAST_ICON = "cn.elderen.client.client.MOREBROADCAST_ICON";

    /**
     * The near_broadcast actions put a lowercase dotted segment after the base prefix, which keeps
     * them apart from the client.client actions.
     */
    public static final String ACTION_NEAR_BROADCAST_MESSAGE = "cn.elderen.client.near_broadcast.message";
    public static final String ACTION_NEAR_BROADCAST_CONTACT_ME = "cn.elderen.client.near_broadcast.contact";

}
