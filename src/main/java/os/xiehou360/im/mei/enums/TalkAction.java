/*
 * Nine bare constants with no fields or methods of their own.
 */
package os.xiehou360.im.mei.enums;

/**
 * 帖子上的动作：赞、看谁赞了、评论、置顶、送礼与礼物列表、看大图、进个人页、进来源话题。
 */
public enum TalkAction {
	addLove, lovePerson, comment, topTalk, gift, sendGift, toBigPicPage, toPersonPage, topicFrom
}
