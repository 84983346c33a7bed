/*
 * Declares the message type codes used in XMPP requests as strings, plus int codes for message
 * direction and send limits. As interface fields they are implicitly public, static and final, and
 * any class that implements IQType can use them unqualified. Each string code is distinct, so a
 * given type string maps to exactly one constant.
 */
package cn.elderen.client;

/**
 * XMPP请求类型数据
 *
 */
public interface IQType {
    /**
     * The codes are Strings, so comparisons need equals rather than ==, and a code that was parsed
     * as a number must be turned back into its exact decimal text, for example "5" and not "05".
     */
    public static final String TYPE_MESSAGE_SHOW = "26";
    public static final String TYPE_MESSAGE_PROPS = "28";
    public static final String TYPE_MESSAGE_TEACHER = "30";
    public static final String TYPE_MESSAGE_MARRY = "31";
    /**
     * Listed out of numeric order: MORA_FIRST is 34 and MORA is 33, so the FIRST suffix does not
     * mean a lower code here.
     */
    public static final String TYPE_MESSAGE_MORA_FIRST = "34";
    public static final String TYPE_MESSAGE_MORA = "33";
    public static final String TYPE_MESSAGE_STATE = "35";
    public static final String TYPE_MESSAGE_OFFLINE = "36";
    public static final String TYPE_MESSAGE_REGIST = "37";
    public static final String TYPE_MESSAGE_CHATGROUP = "38";
    public static final String TYPE_MESSAGE_CHATGROUP_STATE = "39";
    public static final String TYPE_MESSAGE_UPGRADE_TREE = "42";
    public static final String TYPE_MESSAGE_BIRTHDAY = "43";
    public static final String TYPE_MESSAGE_BALL = "50";
    /**
     * Each of the four FIRST codes from 51 to 54 equals a base code plus 50: TEXT 1 becomes 51,
     * IMAGE 2 becomes 52, LOACATION 3 becomes 53 and SOUND 4 becomes 54.
     */
    public static final String TYPE_MESSAGE_SOUND_FIRST = "54";
    public static final String TYPE_MESSAGE_IMAGE_FIRST = "52";
    public static final String TYPE_MESSAGE_LOCATION_FIRST = "53";
    public static final String TYPE_MESSAGE_TEXT_FIRST = "51";
    public static final String TYPE_MESSAGE_TREE = "41";
    public static final String TYPE_MESSAGE_GIFT = "16";
    public static final String TYPE_MESSAGE_CONTACT = "27";
    /**
     * NUM_FORBID 18, FORBID_TIME 19 and CHATROOM_FORBID 20 form the consecutive run 18 to 20.
     */
    public static final String TYPE_MESSAGE_FORBID_TIME = "19";
    public static final String TYPE_MESSAGE_NUM_FORBID = "18";
    public static final String TYPE_MESSAGE_CHATROOM_FORBID = "20";
    public static final String TYPE_MESSAGE_CHATROOM_STATE = "29";
    public static final String TYPE_MESSAGE_CHAT_STATE = "5";
    public static final String TYPE_MESSAGE_CHANNEL_STATE = "57";
    public static final String TYPE_MESSAGE_CHANNEL_AT = "58";
    public static final String TYPE_MESSAGE_CHANNEL_CONFIRM = "59";
    public static final String TYPE_MESSAGE_HEART = "24";
    /**
     * The DONGTAI codes fill 67 to 72, with GIFT set apart at 77.
     */
    public static final String TYPE_MESSAGE_DONGTAI_COMMENT_REPLAY = "71";
    public static final String TYPE_MESSAGE_DONGTAI_CONTACT = "69";
    public static final String TYPE_MESSAGE_DONGTAI_COMMENT_CONTACT = "68";
    public static final String TYPE_MESSAGE_DONGTAI_COMMENT_LIKE = "72";
    public static final String TYPE_MESSAGE_DONGTAI_COMMENT = "67";
    public static final String TYPE_MESSAGE_DONGTAI_LIKE = "70";
    public static final String TYPE_MESSAGE_DONGTAI_GIFT = "77";

    /**
     * Codes 90 to 94 and 96 form one group, and 95 has no constant here.
     */
    public static final String TYPE_MESSAGE_FORBIDED = "90";
    public static final String TYPE_MESSAGE_UNFORBIDED = "91";
    public static final String TYPE_MESSAGE_QIUT = "92";
    public static final String TYPE_MESSAGE_SET_MNGR = "93";
    public static final String TYPE_MESSAGE_UN_MNGR = "94";
    public static final String TYPE_MESSAGE_AT_BLACKLIST = "96";
    public static final String TYPE_MESSAGE_CHANNEL = "56";
    public static final String TYPE_MESSAGE_CHATROOM = "23";
    public static final String TYPE_MESSAGE_IMAGE = "2";
    public static final String TYPE_MESSAGE_SOUND = "4";
    public static final String TYPE_MESSAGE_LOACATION = "3";
    /**
     * DEVICE, KNICKOFF and LOGIN_FORBID take 120 to 122, above the other short codes.
     */
    public static final String TYPE_MESSAGE_DEVICE = "122";
    public static final String TYPE_MESSAGE_KNICKOFF = "121";
    public static final String TYPE_MESSAGE_LOGIN_FORBID = "120";
    public static final String TYPE_MAX_SUPER_GIFT = "17";
    public static final String TYPE_MESSAGE_NOTICE_GOD = "11";
    public static final String TYPE_MESSAGE_SYSTEM = "9";
    public static final String TYPE_MESSAGE_SYSTEM_TWO = "13";
    public static final String TYPE_MESSAGE_FANS = "6";
    public static final String TYPE_MESSAGE_VISIT = "14";  //访客
    public static final String TYPE_MESSAGE_CHATGROUP_QUIT = "21";
    public static final String TYPE_MESSAGE_CONCERN_FIRST = "55";
    public static final String TYPE_MESSAGE_TEXT = "1";
    public static final String TYPE_MESSAGE_TRUTH_QUESTION = "7";
    public static final String TYPE_MESSAGE_TRUTH_ANSWER = "8";
    public static final String TYPE_MESSAGE_CHAT_GUIDE = "111";
    public static final String TYPE_MESSAGE_TAG = "155";
    public static final String TYPE_MESSAGE_GAME_CHAT = "80";
    public static final String TYPE_MESSAGE_GAME_SYSTEM = "81";

    /**
     * The channel guest codes 20022 to 20026 and SEND_HEMOTION 20000 have five digits, far above
     * the other codes, but they still fit in an int if parsed.
     */
    public static final String TYPE_MESSAGE_CHANNEL_GUEST_DOWN = "20022";
    public static final String TYPE_MESSAGE_CHANNEL_GUEST_APPLY = "20023";
    public static final String TYPE_MESSAGE_CHANNEL_GUEST_APPLY_ACCEPT = "20024";
    public static final String TYPE_MESSAGE_CHANNEL_GUEST_APPLY_REJECT = "20025";
    public static final String TYPE_MESSAGE_CHANNEL_GUEST_INVITE = "20026";
    public static final String TYPE_MESSAGE_CHANNEL_SEND_HEMOTION = "20000";


    /**
     * These ints form a separate scheme from the string codes: MESSAGE_TO is the int 1 while
     * TYPE_MESSAGE_TEXT is the string "1", so one cannot stand in for the other. The values skip
     * 3.
     */
    public static final int MESSAGE_FROM = 0;
    public static final int MESSAGE_TO = 1;
    public static final int MESSAGE_TIME = 2;
    public static final int MESSAGE_GUIDE = 4;

    /**
     * The limit codes run from 400 to 407 and from 411 to 414, with nothing at 408 to 410, so a
     * range check over 400 to 414 would accept values that have no constant.
     */
    public static final int MESSAGE_LIMIT_NORMAL = 400;
    public static final int MESSAGE_LIMIT_COUNT = 401;
    public static final int MESSAGE_LIMIT_TIME = 402;

    public static final int MESSAGE_LIMIT_BLACK_OTHER = 403;
    public static final int MESSAGE_LIMIT_BLACK_SELF = 404;

    public static final int MESSAGE_LIMIT_VOICE = 405;
    public static final int MESSAGE_LIMIT_IMAGE = 406;
    public static final int MESSAGE_LIMIT_PDRDAY = 407;

    public static final int MESSAGE_LIMIT_REGIST = 411;
    public static final int MESSAGE_LIMIT_INFO = 412;
    public static final int MESSAGE_LIMIT_AUTH = 413;
    public static final int MESSAGE_LIMIT_VIP = 414;

}
