/*
 * Integer codes for kinds of posts and items (10–13, 51–53), a level limit, and the system
 * notification kinds 1–5.
 */
package os.xiehou360.im.mei.utils;

public interface DynamicType {

    // 纯文本动态，图片动态，颜色碗动态，


    int TYPE_WORD_NORMAL = 10;

    int TYPE_COLOUR = 11;

    int TYPE_PHOTO_NORAML = 12;

    int TYPE_PHOTO_COLOR = 13;

    int LEVEL_LIMIT = 5;

    int TYPE_USER_WORD = 51;

    int TYPE_USER_PHOTO = 52;

    int USER_COMMON = 53;

    /**
     * 系统通知 -- 消息普通通知
     */
    int SYSTEM_NORMAL = 1;

    /**
     * 系统通知 -- 礼物赠送通知
     */
    int SYSTEM_GIFT = 2;
    /**
     * 系统通知 -- 聊豆购买通知
     */
    int SYSTEM_PROP_BEAN = 3;

    /**
     * 系统通知 -- 道具购买通知
     */
    int SYSTEM_PROP = 4;

    /**
     * 系统通知 -- 系统动态
     */
    int SYSTEM_AUTO = 5;
}
