/*
 * Callback the chat input bar calls for face taps, deletes and send.
 */
package com.im.core.api.callback;

/**
 * 输入栏的回调：点了表情、删表情、发送
 */
public interface DataCallback {

	public void onFaceClick(int imageId, int imageOrder);

	public void insertFace(String faceImage);

	public void onFaceDelete();

	public void onSend();
}
