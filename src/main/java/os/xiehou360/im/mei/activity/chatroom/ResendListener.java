/*
 * Same success and failure handling as VoiceUploadListener, used for re-uploading a voice.
 */
package os.xiehou360.im.mei.activity.chatroom;

/**
 * 重发语音的上传结果：同第一次上传（VoiceUploadListener）
 */
public class ResendListener extends VoiceUploadListener {

	public ResendListener(ChatRoomMainActivity activity) {
		super(activity);
	}
}
