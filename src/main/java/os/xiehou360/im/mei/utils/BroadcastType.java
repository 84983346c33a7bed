/*
 * Integer codes shared through an interface: two DANMU codes and two DANMU types, text, colour,
 * photo and voice types 10 to 19 except 14, and five MAGIC codes from 1611 to 1615.
 */
package os.xiehou360.im.mei.utils;

public interface BroadcastType {
    //普通弹幕
    int DANMU=1635;
    //超级弹幕

    int DANMU_SUPER=1636;

   int DANMU_TYPE=20;
   int DANMU_TOP_TYPE=21;

    //普通文字
    int WORD_NORMAL=10;
    //颜色
    int COLOUR=11;
    //普通图片
    int PHOTO_NORAML=12;
    //彩色图片
    int PHOTO_COLOR=13;
    //超级普通文字
    int SUPER_NORAML=15;
    //超级彩色文字
    int SUPER_COLOUR=16;
    //超级普通图片
    int SUPER_PHOTO_NORAML=17;
    //超级彩色图片
    int SUPER_PHOTO_COLOR=18;
    int SUPER_VOICE=19;

    /**魔法表情*/
    int MAGIC_FESTIVAL=1611;
    int MAGIC_LOVEYOU=1612;
    int MAGIC_BIRTHDAY=1613;
    int MAGIC_HIT=1614;
    int MAGIC_KNICK=1615;
}
