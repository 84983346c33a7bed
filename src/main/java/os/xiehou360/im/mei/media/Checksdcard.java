/*
 * Static helpers for external storage and toasts. The two directory getters build /mediaFile and
 * /mediaFile/downLoad under the storage root and create them when absent. fileIsExists looks for
 * name.amr in the first of these. The toast helpers show only non-null, non-empty messages.
 */
package os.xiehou360.im.mei.media;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class Checksdcard {
	static String AUDIO_RECORD = "/mediaFile";
	static String DOWNLOAD_AUDIO_RECORD = "/mediaFile/downLoad";

//	校验是否有sd卡
	public static boolean haveSdCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	//	校验是否已存在
	public static boolean fileIsExists(String filename) {
		File file = new File(getAudioRecordDir().getAbsolutePath()
				+ "/" + filename
				+ ".amr");
		return file.exists();
	}	
	
//	获取sd卡路径
	public static String getSdCardAbsolutePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}	
	
//	创建存储目录
	public static File getAudioRecordDir() {
		File audioRecordFile = new File(
				getSdCardAbsolutePath()+AUDIO_RECORD);
		if (!audioRecordFile.exists()) {
			audioRecordFile.mkdir();
		}
		return audioRecordFile;
	}
	
	public static File getDownAudioRecordDir() {
		File audioRecordFile = new File(
				getSdCardAbsolutePath()+DOWNLOAD_AUDIO_RECORD);
		if (!audioRecordFile.exists()) {
			// mkdir makes one level only, so the parent /mediaFile is created first.
			getAudioRecordDir();
			audioRecordFile.mkdir();
		}
		return audioRecordFile;
	}
	
	
//	让Toast一下
	public static void showToast(Activity mActivity, String message,
			boolean longTime) {
		if (message != null && !message.equals("")) {
			int time = 0;
			if (longTime) {
				// 0 and 1 are the values of Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
				time = 1;
			}
			Toast.makeText(mActivity, message, time).show();			
		}
	}
	
	
//	显示到标题栏并让Toast一下
	public static void showToastAndTitle(Activity mActivity, String message,
			boolean longTime) {
		// The title is set even for a null or empty message; only the toast is skipped.
		mActivity.setTitle(message);
		showToast(mActivity,message,longTime);
	}
}
