package os.xiehou360.im.mei.activity.channel;

/**
 * 礼物动画里有@我的消息时回调房间界面（type：1 开始显示，2 结束）
 */
public interface UpdateAtMeImpl {
	public void update(int type);
}
