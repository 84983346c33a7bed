/*
 * Ten click kinds; adding at the end keeps existing ordinals, while inserting shifts them.
 */
package os.xiehou360.im.mei.data;

public enum TalkAdapterClickEnum
{
	addLove, comment, lovePerson, toPersonPage, toBigPicPage, followPerson, topicFrom, gift,topTalk,//置顶键
	sendGift//发动态礼物
}
