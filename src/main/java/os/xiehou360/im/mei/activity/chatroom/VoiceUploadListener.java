/*
 * Handles the result of a voice upload for the item at the page's uploadPosition. On success it
 * takes the address from the JSON reply, stores it on that item and passes it to onVoiceUploaded.
 * On failure it marks the item failed and shows a toast. ResendListener reuses both paths.
 */
package os.xiehou360.im.mei.activity.chatroom;

import com.cn.nortenex.andengine.model.ChatMessage;
import com.qiniu.auth.JSONObjectRet;

import org.json.JSONObject;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 聊吧语音上传的结果：成功时把地址记到那条语音消息上并告诉页面（onVoiceUploaded），失败时标为发送失败
 */
public class VoiceUploadListener extends JSONObjectRet {

	/**
	 * Package-private so ResendListener, in the same package, shares it.
	 */
	ChatRoomMainActivity activity;

	public VoiceUploadListener(ChatRoomMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject obj) {
		int position = activity.uploadPosition;
		// Prefers "url", falls back to "key", and gives null when the reply object is null.
		String url = obj == null ? null : obj.optString("url", obj.optString("key"));
		if (position >= 0 && position < activity.chatList.size()) {
			((ChatMessage) activity.chatList.get(position)).setVoiceUrl(url);
		}
		// Called even when the position was out of range, with that same position.
		activity.onVoiceUploaded(url, 1, position);
	}

	@Override
	public void onFailure(Exception ex) {
		int position = activity.uploadPosition;
		if (position >= 0 && position < activity.chatList.size()) {
			ChatMessage message = (ChatMessage) activity.chatList.get(position);
			// Upload state 0 and send state 3 make the item show as failed.
			message.setUploadState(0);
			message.setSendState(3);
			activity.chatAdapter.notifyDataSetChanged();
		}
		XiehouApplication.getInstance().showToast("语音上传失败");
	}
}
