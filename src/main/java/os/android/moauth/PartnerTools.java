/*
 * Process-wide static map from name to object; putting the same name again replaces the value, and
 * an unknown name returns null.
 */
package os.android.moauth;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字保存第三方授权对象(如腾讯微博的OAuthV1)，供同一进程里随后读取。
 */
public class PartnerTools {

	private static final Map<String, Object> FILES = new HashMap<String, Object>();

	public static void setFiles(Object auth, String name) {
		synchronized (FILES) {
			FILES.put(name, auth);
		}
	}

	public static Object getFiles(String name) {
		synchronized (FILES) {
			return FILES.get(name);
		}
	}
}
