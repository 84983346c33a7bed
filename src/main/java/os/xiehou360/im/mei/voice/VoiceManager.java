/*
 * A facade over VoiceBroadcastOperation for downloading, playing and recording voice clips. It
 * registers itself as the operation's ChatAudioListener and relays each callback to the
 * MessageListener. The position of the last clip started by play, download or playLocal is kept in
 * a field, while callbacks report the position the operation passes back.
 */
package os.xiehou360.im.mei.voice;

import android.content.Context;

import os.xiehou360.im.mei.media.ChatAudioListener;
import os.xiehou360.im.mei.media.VoiceBroadcastOperation;

/**
 * 语音消息的下载和播放（文件由 VoiceBroadcastOperation 按 url 存放），结果经 MessageListener 送回
 */
public class VoiceManager implements ChatAudioListener {
	private final VoiceBroadcastOperation operation;
	private final MessageListener listener;
	private int position;

	public VoiceManager(Context context, MessageListener listener) {
		this.listener = listener;
		this.operation = new VoiceBroadcastOperation(context, this);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** 这个 url 的语音是否已下载 */
	public boolean isDownloaded(String url) {
		// A null url counts as not downloaded, without asking the operation.
		return url != null && operation.isFileExit(url);
	}

	public void play(String url, int position) {
		// Recorded before the call so getPosition() already reports this clip while it loads.
		this.position = position;
		operation.playUrl(url, position);
	}

	/** 下载完成后回调 onPlayPosition(position) */
	public void download(String url, int position) {
		this.position = position;
		operation.downLoadFile(url, position);
	}

	public boolean isPlaying() {
		return operation.isPlaying();
	}

	public void stop() {
		operation.stopPlay();
	}

	/** 播放已下载的语音 */
	public void playDownloaded(String url, int position) {
		play(url, position);
	}

	/** 播放本机的语音文件 */
	public void playLocal(String path, int position) {
		this.position = position;
		operation.play(path, position);
	}

	/** 开始录音（按住说话） */
	public void startRecord() {
		operation.start();
	}

	/** 停止录音，文件在 getRecordFile() */
	public void stopRecord() {
		operation.stop();
	}

	public java.io.File getRecordFile() {
		return operation.getAudioFile();
	}

	public void release() {
		operation.release();
	}

	/**
	 * recordError, playError and handleMediaError all go to onRequestFailed, which by default
	 * reaches onPlayError, so a listener sees the three failures alike.
	 */
	@Override
	public void recordError(String errInfo, int position) {
		listener.onRequestFailed(errInfo, position);
	}

	@Override
	public void playEnd(int position) {
		listener.onVoiceStopped(position);
	}

	@Override
	public void playError(String errInfo, int position) {
		listener.onRequestFailed(errInfo, position);
	}

	@Override
	public void decode(int position) {
		// Reported through onPlayPosition, which by default calls onPlayVoice.
		listener.onPlayPosition(position);
	}

	@Override
	public void handleMediaError(String errInfo, int position) {
		listener.onRequestFailed(errInfo, position);
	}
}
