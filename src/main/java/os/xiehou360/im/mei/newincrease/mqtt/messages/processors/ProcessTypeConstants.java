/*
 * Integer codes for the type field of a payload's data; MessageProcessorManager calls every
 * processor whose getProcessType equals that field. Every value below is distinct. The numbers do
 * not follow the group headings, so a code's range cannot tell its category.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors;

/**
 * 业务处理类型常量。
 */

public final class ProcessTypeConstants {

    /**
     * 互动频道广播消息。
     */
    public static final int CHANNEL_BROADCAST_PUBLISH_START = 10001;
    public static final int CHANNEL_BROADCAST_PUBLISH_STOP = 10002;
    public static final int CHANNEL_BROADCAST_PUBLISH_PREPARE = 10003;
    public static final int CHANNEL_BROADCAST_PUBLISH_MUTE = 10004;
    public static final int CHANNEL_BROADCAST_GUEST_PUB_FORBID = 10005;
    public static final int CHANNEL_BROADCAST_TEMPLATE_CHANGE = 10010;
    public static final int CHANNEL_BROADCAST_GUEST_LIVE_CHANGE = 10020;
    public static final int CHANNEL_BROADCAST_CAR_MSG = 10030;
    public static final int CHANNEL_BROADCAST_BANNER_MSG = 10040;
    /**
     * 50001 lies outside the 1000x run above. Channel topics containing "penetration" bypass type
     * matching in MessageProcessorManager.
     */
    public static final int CHANNEL_BROADCAST_PENETRATION_MSG = 50001;

    /**
     * 互动频道请求消息。
     */
    public static final int CHANNEL_EXCLUSIVE_PUBLISH_START = 20001;
    public static final int CHANNEL_EXCLUSIVE_PUBLISH_STOP = 20002;
    public static final int CHANNEL_EXCLUSIVE_PUBLISH_INVITE = 20003;
    public static final int CHANNEL_EXCLUSIVE_FORBID_START = 20004;
    public static final int CHANNEL_EXCLUSIVE_FORBID_OPEN = 20005;
    public static final int CHANNEL_EXCLUSIVE_VISITOR_KICK = 20006;
    /**
     * Next to the penetration broadcast's 50001, apart from CHANNEL_EXCLUSIVE_SET_ADMIN's 20007,
     * which the admin changes carry.
     */
    public static final int CHANNEL_EXCLUSIVE_PENERTRATION = 50002;
    public static final int CHANNEL_EXCLUSIVE_SET_ADMIN = 20007;

    /**
     * 20026 continues the chat-room exclusive codes 20021 to 20025 defined further down.
     */
    public static final int CHANNEL_EXCLUSIVE_SUBSCRIBE_CHANNEL = 20026;

    /**
     * 聊天室频道广播消息。
     */
    public static final int CHANNEL_BROADCAST_NORMAL_MSG = 20100;
    public static final int CHANNEL_BROADCAST_BARRAGE_MSG = 20101;
    /**
     * This app-level code sits inside the chat-room broadcast run: 20101 is barrage, 20102 is app
     * and 20103 is system.
     */
    public static final int APP_BROADCAST_MSG = 20102;
    public static final int CHANNEL_BROADCAST_SYSTEM_CHANNEL_MSG = 20103;
    public static final int CHANNEL_BROADCAST_EMOTION_MSG = 20104;
    public static final int CHANNEL_BROADCAST_GIFT_MSG = 20105;

    /**
     * 聊天室频道独占消息。
     */
    public static final int CHANNEL_EXCLUSIVE_HISTORY_MSG = 20106;
    public static final int CHANNEL_EXCLUSIVE_CONFERENCE_START = 20021;
    public static final int CHANNEL_EXCLUSIVE_CONFERENCE_STOP = 20022;
    public static final int CHANNEL_EXCLUSIVE_MUTE_CONFERENCE = 20023;
    public static final int CHANNEL_EXCLUSIVE_HOST_ENTER_CONFERENCE = 20024;
    public static final int CHANNEL_EXCLUSIVE_HOST_EXIT_CONFERENCE = 20025;

    /**
     * 礼物模块
     */
    public static final int CHANNEL_EXCLUSIVE_TOP_GIFT_MSG = 20030;

    /**
     * Private and empty so the class only holds constants and is never instantiated.
     */
    private ProcessTypeConstants() {

    }
}
