/*
 * Re-exports MutilMediaType.chatRoomVoice under this class as the same instance.
 */
package com.cn.nortenex.andengine.model;

/**
 * 语音上传类型：即MutilMediaType中的同名类型
 */
public class VoiceType {
	public static final MutilMediaType chatRoomVoice = MutilMediaType.chatRoomVoice;
}
