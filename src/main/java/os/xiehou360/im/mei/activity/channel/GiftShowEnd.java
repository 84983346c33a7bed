package os.xiehou360.im.mei.activity.channel;

/**
 * 大礼物动画播完的回调（giftType：4 超级礼物，7 火箭）
 */
public interface GiftShowEnd {
	public void showEnd(int giftType);
}
