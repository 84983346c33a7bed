/*
 * Static helpers for voice clips: find or create a directory on external storage, set up a
 * recorder for mono AMR-NB microphone capture, stop and release it, and download a URL into a file
 * through a temporary one. Nothing is stored here; callers own the recorder and the files.
 */
package os.xiehou360.im.mei.media;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * VoiceOperation 和 VoiceChatOperation 共用的：SD 卡上的语音目录、AMR 录音、下载语音文件。
 */
final class VoiceFiles {

	private VoiceFiles() {
	}

	/** SD 卡上这个目录的路径，没有就建 */
	static String dirPath(String name) {
		String dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + name;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dirPath;
	}

	/** 用话筒单声道录 AMR 到这个文件 */
	static void record(MediaRecorder mediaRecorder, File file) throws IOException {
		// MediaRecorder needs this order: source and channels, output format, encoder and output
		// file, then prepare before start; otherwise it throws IllegalStateException.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setAudioChannels(1);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(file.getAbsolutePath());
		mediaRecorder.prepare();
		mediaRecorder.start();
	}

	/** 停下并放掉录音机（可以为 null） */
	static void stop(MediaRecorder mediaRecorder) {
		if (mediaRecorder != null) {
			try {
				// stop throws when nothing valid was recorded, for example right after start; the
				// exception is ignored so release still runs.
				mediaRecorder.stop();
			} catch (RuntimeException e) {
			}
			mediaRecorder.release();
		}
	}

	/** 把这个地址下载到 temp，成功后改名为 file；成功返回 true */
	static boolean download(String fileUrl, File file, File temp) {
		boolean success = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(fileUrl).openConnection();
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(temp);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
				// Renaming only after a full copy keeps a partial download off the final name.
				success = temp.renameTo(file);
			}
		} catch (Exception e) {
			success = false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return success;
	}
}
