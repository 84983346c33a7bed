package os.xiehou360.im.mei.voice;

/**
 * 语音消息播放的回调（VoiceManager）：position 为列表里的位置，负数为置顶的那条
 */
public interface MessageListener {

	/** 语音下载好了，可以播放这一条 */
	void onPlayPosition(int position);

	/** 这一条播放完了 */
	void onVoiceStopped(int position);

	/** 下载或播放出错 */
	void onRequestFailed(String errInfo, int position);

	void onRequestCancelled(String errInfo, int position);
}
