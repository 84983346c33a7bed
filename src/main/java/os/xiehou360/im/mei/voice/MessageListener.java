/*
 * A callback interface in which every method has a default, so implementers override only what
 * they need. Three callbacks forward to an alternate name, which lets a class handle the same
 * event under either name.
 */
package os.xiehou360.im.mei.voice;

/**
 * 语音消息播放的回调（VoiceManager）：position 为列表里的位置，负数为置顶的那条
 */
public interface MessageListener {

	/** 语音下载好了，可以播放这一条 */
	default void onPlayPosition(int position) {
		// Overriding onPlayVoice is enough; overriding this method instead replaces the forward.
		onPlayVoice(position);
	}

	/** 这一条播放完了 */
	default void onVoiceStopped(int position) {
		onPlayComplete(position);
	}

	/** 下载或播放出错 */
	default void onRequestFailed(String errInfo, int position) {
		onPlayError(errInfo, position);
	}

	/**
	 * Does nothing by default and has no alternate name.
	 */
	default void onRequestCancelled(String errInfo, int position) {
	}

	/* 聊吧（ChatRoomMainActivity）对同样几件事用的名字，以及录音、上传的结果 */
	default void onPlayVoice(int position) {
	}

	default void onPlayComplete(int position) {
	}

	default void onPlayError(String errInfo, int position) {
	}

	default void onDownloadError(String errInfo, int position) {
	}

	default void onRecordError(String errInfo, int position) {
	}

	/** 语音上传：path 为上传后的地址，total 为分片总数，position 为已传完的一片 */
	default void onVoiceUploaded(String path, int total, int position) {
	}
}
