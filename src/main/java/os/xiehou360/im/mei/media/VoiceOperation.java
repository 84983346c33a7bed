/*
 * Records, plays and downloads AMR voice clips in one external-storage directory. A recording goes
 * to a new temporary file held in audioFile, and copyTempfile renames it to a URL-derived name so
 * play(url) finds it like a download. Downloads run on a new thread and report through a
 * main-looper Handler: message 1 calls decode, and 2 calls handleMediaError. playFile stops any
 * previous player first.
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
 * 个人资料里的语音介绍：录音（先录到临时文件）、播放、下载。
 * 下载的和传过的语音放在 SD 卡 mediaFile_voice 目录，按地址的 hashCode 命名。
 */
@SuppressLint("HandlerLeak")
public class VoiceOperation {

	static final String AUDIO_DIR = "mediaFile_voice";

	private final IAudioListener listener;
	private final String dirPath;
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	/** 最近一次录音 */
	private File audioFile;
	private final Handler handler;

	public VoiceOperation(Context context, IAudioListener listener) {
		this.listener = listener;
		dirPath = VoiceFiles.dirPath(AUDIO_DIR);
		// Bound to the main looper so listener calls that start on the download thread run on the
		// UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					VoiceOperation.this.listener.decode();
				} else {
					VoiceOperation.this.listener.handleMediaError("下载文件失败");
				}
			}
		};
	}

	private File fileOf(String url) {
		// The name is the URL's hashCode plus .amr, so URLs with equal hash codes share one file.
		return new File(dirPath, url.hashCode() + ".amr");
	}

	public File getAudioFile() {
		return audioFile;
	}

	public void start() {
		try {
			mediaRecorder = new MediaRecorder();
			audioFile = File.createTempFile("voice_" + Commtool.getRanUUID(), ".amr", new File(dirPath));
			VoiceFiles.record(mediaRecorder, audioFile);
		} catch (Exception e) {
			listener.recordError("录制语音失败", 0);
			// Removes any file already created and clears audioFile, so playTemp then reports that
			// there is no file.
			deleteTempFile();
		}
	}

	public void stop() {
		VoiceFiles.stop(mediaRecorder);
		mediaRecorder = null;
	}

	/** 删掉没用的录音 */
	public void deleteTempFile() {
		if (audioFile != null && audioFile.exists()) {
			audioFile.delete();
		}
		audioFile = null;
	}

	/** 上传成功后把录音存成这个地址的文件，播放时不用再下载 */
	public void copyTempfile(String url) {
		if (audioFile != null && audioFile.exists() && url != null) {
			File target = fileOf(url);
			// The old target is deleted so the rename can take its name; if renameTo fails,
			// audioFile keeps the temporary path.
			target.delete();
			if (audioFile.renameTo(target)) {
				audioFile = target;
			}
		}
	}

	public boolean isFileExit(String url) {
		return url != null && fileOf(url).exists();
	}

	/** 播放这个地址的语音（已下载的文件） */
	public void play(String url) {
		if (url == null) {
			listener.playError("语音文件不存在");
			return;
		}
		File file = fileOf(url);
		playFile(file.exists() ? file.getPath() : url);
	}

	/** 播放刚录的 */
	public void playTemp() {
		if (audioFile == null || !audioFile.exists()) {
			listener.playError("语音文件不存在");
			return;
		}
		playFile(audioFile.getPath());
	}

	private void playFile(String path) {
		stopPlay();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					// Only clear the field if it still holds this player; a later playFile may
					// already have replaced it.
					if (mediaPlayer == mp) {
						mediaPlayer = null;
					}
					listener.playEnd();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.release();
					if (mediaPlayer == mp) {
						mediaPlayer = null;
					}
					listener.playError("播放异常:what=" + what + "extra:" + extra);
					// Returning true marks the error as handled, so the completion listener is not
					// called as well.
					return true;
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			listener.playError("播放异常:");
		}
	}

	public void stopPlay() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
		}
		mediaPlayer = null;
	}

	/** 下载这个地址的语音，成功回调 decode */
	public void downLoadFile(final String fileUrl) {
		new Thread() {
			@Override
			public void run() {
				File file = fileOf(fileUrl);
				// Downloading to name.tmp beside the target keeps play from picking up a partial
				// clip.
				boolean success = VoiceFiles.download(fileUrl, file, new File(dirPath, file.getName() + ".tmp"));
				handler.sendEmptyMessage(success ? 1 : 2);
			}
		}.start();
	}
}
