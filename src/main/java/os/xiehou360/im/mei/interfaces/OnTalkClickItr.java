package os.xiehou360.im.mei.interfaces;

import os.xiehou360.im.mei.data.TalkAdapterClickEnum;

public interface OnTalkClickItr
{
	/**
	 * 
	 * @param clickEnum 点击类型
	 * @param talkInfo 消息内容
	 * @param view 消息状态view(audio slidesee pan)
	 */
	public void OnClick(TalkAdapterClickEnum clickEnum,Object talkInfo,Object view);
}
