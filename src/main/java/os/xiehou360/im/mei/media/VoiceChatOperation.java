/*
 * Records into a temp .amr file, plays one file or URL at a time, and downloads a message's voice
 * to mId.amr on a worker thread. A main-looper Handler turns download results into listener calls.
 * Every listener callback carries the list position the caller gave. Only one MediaPlayer is kept:
 * play always stops the previous one, and the completion and error callbacks clear the field only
 * if it still points to their player.
 */
package os.xiehou360.im.mei.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import os.xiehou360.im.mei.utils.Commtool;

/**
 * 私聊语音：录音、播放、下载。语音文件放在 SD 卡 mediaFile 目录，按消息的 m_id 命名（m_id.amr）。
 * 回调带着调用者给的列表位置。
 */
@SuppressLint("HandlerLeak")
public class VoiceChatOperation {

	static final String AUDIO_DIR = "mediaFile";

	private final ChatAudioListener listener;
	private final String dirPath;
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	private File audioFile;
	private boolean playing;
	/** 正在播放的位置 */
	private int playposition = -1;
	/** 页面记下的位置（刚发出的语音） */
	private int myPosition;
	private final Handler handler;

	public VoiceChatOperation(Context context, ChatAudioListener listener) {
		this.listener = listener;
		dirPath = VoiceFiles.dirPath(AUDIO_DIR);
		// Bound to the main looper, so the decode and error callbacks run on the UI thread even
		// though downloads finish on a worker thread: what 1 means success, anything else means
		// failure.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					VoiceChatOperation.this.listener.decode(msg.arg1);
				} else {
					VoiceChatOperation.this.listener.handleMediaError("下载文件失败", msg.arg1);
				}
			}
		};
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getPlayposition() {
		return playposition;
	}

	public int getMyPosition() {
		return myPosition;
	}

	public void setMyPosition(int myPosition) {
		this.myPosition = myPosition;
	}

	public File getAudioFile() {
		return audioFile;
	}

	/** 开始录音，录到一个临时文件 */
	public void start() {
		try {
			mediaRecorder = new MediaRecorder();
			// A random UUID in the prefix, plus createTempFile's own suffix, keeps each
			// recording's name unique in the directory.
			audioFile = File.createTempFile("media_" + Commtool.getRanUUID(), ".amr", new File(dirPath));
			VoiceFiles.record(mediaRecorder, audioFile);
		} catch (Exception e) {
			listener.recordError("录制语音失败", myPosition);
			deleteAudioFile();
		}
	}

	/** 停止录音 */
	public void stop() {
		VoiceFiles.stop(mediaRecorder);
		// Dropping the recorder means a second stop passes null to VoiceFiles.stop.
		mediaRecorder = null;
	}

	public void deleteAudioFile() {
		if (audioFile != null && audioFile.exists()) {
			audioFile.delete();
		}
	}

	public void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/** 这条消息的语音下载过没有 */
	public boolean isFileExit(String mId) {
		return new File(dirPath, mId + ".amr").exists();
	}

	public void stopPlay() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
		}
		// Reset even if stopping threw, so isPlaying does not stay true.
		playing = false;
	}

	/** 播放本地文件（或网址），结束、出错时回调这个位置 */
	public void play(String path, final int position) {
		// Stops the previous clip first, so starting a new one ends it without a playEnd call for
		// the old position.
		stopPlay();
		// URLs skip the file check and go straight to the player; any other path must exist.
		if (!Commtool.stringValid(path) || (!path.startsWith("http") && !new File(path).exists())) {
			listener.playError("语音文件不存在", position);
			return;
		}
		playposition = position;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playing = false;
					mp.release();
					// A newer play may already have replaced the field, so only this player's own
					// reference is cleared.
					if (mediaPlayer == mp) {
						mediaPlayer = null;
					}
					listener.playEnd(position);
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					playing = false;
					mp.release();
					if (mediaPlayer == mp) {
						mediaPlayer = null;
					}
					listener.playError("播放异常:what=" + what + "extra:" + extra, position);
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call onCompletion and playEnd.
					return true;
				}
			});
			// prepare is synchronous, so for a URL this call blocks its thread until the stream is
			// ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
			playing = true;
		} catch (Exception e) {
			playing = false;
			listener.playError("播放异常:", position);
		}
	}

	/** 下载这条消息的语音，存成 mId.amr，成功回调 decode(position) */
	public void downLoadFile(final String fileUrl, final String mId, final int position) {
		new Thread() {
			@Override
			public void run() {
				// Passes both the final mId.amr file and a mId.tmp file to VoiceFiles.download,
				// which returns whether it succeeded.
				boolean success = VoiceFiles.download(fileUrl, new File(dirPath, mId + ".amr"), new File(dirPath, mId + ".tmp"));
				// Message 1 means success and leads to decode(position); 2 leads to
				// handleMediaError.
				Message message = handler.obtainMessage(success ? 1 : 2);
				message.arg1 = position;
				handler.sendMessage(message);
			}
		}.start();
	}
}
