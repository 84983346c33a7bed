/*
 * A plain enum of twenty-five constants with no fields or methods, one per media category.
 */
package com.cn.nortenex.andengine.model;

/**
 * 上传到七牛的多媒体文件类型（UploadMediaToken按此取上传凭证的type）
 */
public enum MutilMediaType {
	/**
	 * The declaration order sets ordinal(), so inserting a constant in the middle shifts the
	 * ordinals of all later ones.
	 */
	userHead, userPic, talkPic, sendPic, sendAudio, introduceSelfAudio, VideoAuthen, selfBackground,
	fslPic, feedback, integralevaluation, sendbroadcast, lovediary, marryBackground, chatBackground,
	topicAwardImg, loveGuessImg, broadcastVoice, chatRoomVoice, chatGroupVoice, chatGroupImage,
	chatGroupHead, pkImage, indentityAuth, channelCover
}
