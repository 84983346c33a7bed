/*
 * Stores one UTF-8 text per file name in the app cache directory. Both calls swallow errors, so
 * read gives null when the file is missing or unreadable.
 */
package os.xiehou360.im.mei.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 按名字存在应用缓存目录里的一段文字（如聊吧费用设置）
 */
public class LocalCache {

	public static String read(String name, Context context) {
		File file = new File(context.getCacheDir(), name);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			// A single read may return fewer bytes than the file length, so only the n bytes read
			// are decoded, and -1 becomes an empty string.
			int n = in.read(data);
			in.close();
			return new String(data, 0, Math.max(n, 0), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static void write(String name, String text, Context context) {
		try {
			FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), name));
			// A null text writes an empty file instead of removing it.
			out.write(text == null ? new byte[0] : text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
		}
	}
}
