package os.xiehou360.im.mei.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import os.xiehou360.im.mei.utils.Commtool;

/**
 * Voice messages of the one-to-one chat: records an AMR clip, plays a clip, and keeps downloaded clips
 * as <external storage>/mediaFile/<message id>.amr (the path ChatActivity plays them from).
 * Results go to the ChatAudioListener: decode(position) after a download, playEnd/playError, recordError.
 */
public class VoiceChatOperation {
	static final String AUDIO_RECORD = "mediaFile";
	private final ChatAudioListener listener;
	private final String dir;
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	private File audioFile;
	private boolean playing;
	private int myPosition;
	private int playposition;
	private final Handler handler;

	public VoiceChatOperation(Context context, ChatAudioListener listener) {
		this.listener = listener;
		dir = Environment.getExternalStorageDirectory().getPath() + File.separator + AUDIO_RECORD;
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		handler = new Handler() {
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

	public int getMyPosition() {
		return myPosition;
	}

	public void setMyPosition(int myPosition) {
		this.myPosition = myPosition;
	}

	/** The list position of the clip now (or last) playing. */
	public int getPlayposition() {
		return playposition;
	}

	public boolean isPlaying() {
		return playing;
	}

	public File getAudioFile() {
		return audioFile;
	}

	public void start() {
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setAudioChannels(1);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			audioFile = File.createTempFile("media_" + Commtool.getRanUUID(), ".amr", new File(dir));
			mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			listener.recordError("录制语音失败", 0);
			deleteAudioFile();
		}
	}

	public void stop() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	public void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	public void deleteAudioFile() {
		if (audioFile != null && audioFile.exists()) {
			audioFile.delete();
		}
	}

	/** Whether the clip of this message id has been downloaded. */
	public boolean isFileExit(String mId) {
		return new File(dir + File.separator + mId + ".amr").exists();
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
		playing = false;
	}

	public void play(String path, final int position) {
		if (!Commtool.stringValid(path) || !new File(path).exists()) {
			playing = false;
			listener.playError("语音文件不存在", position);
			return;
		}
		try {
			stopPlay();
			playposition = position;
			myPosition = position;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
					listener.playEnd(position);
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopPlay();
					listener.playError("播放异常:what=" + what + "extra:" + extra, position);
					return true;
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			playing = true;
		} catch (Exception e) {
			stopPlay();
			listener.playError("播放异常:", position);
		}
	}

	/** Downloads the clip at fileUrl as <message id>.amr, then calls decode(position) (or handleMediaError). */
	public void downLoadFile(final String fileUrl, final String mId, final int position) {
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(new File(dir + File.separator + mId + ".amr"));
						try {
							byte[] buffer = new byte[4096];
							int len;
							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
							ok = true;
						} finally {
							out.close();
							in.close();
						}
					}
				} catch (Exception e) {
					ok = false;
				}
				Message message = handler.obtainMessage(ok ? 1 : 2, position, 0);
				handler.sendMessage(message);
			}
		}.start();
	}
}
