/*
 * Static helpers over one private SharedPreferences file. put stores a value under the preferences
 * type that matches its runtime class, and get picks the reader from the class of the default
 * value. remove and clear drop entries. Every write goes through commit(), which writes to disk
 * synchronously on the calling thread.
 */
package os.xiehou360.im.mei.utils.live;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 直播模块的键值存储（文件 share_data）。get 按默认值的类型读
 */
public class SPUtils {

	public static final String FILE_NAME = "share_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Types other than the five handled above, such as Double, are stored as their
			// toString() text.
			editor.putString(key, object == null ? null : object.toString());
		}
		// The boolean result of commit() is not checked.
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = sp(context);
		try {
			if (defaultObject instanceof Integer) {
				return sp.getInt(key, (Integer) defaultObject);
			} else if (defaultObject instanceof Boolean) {
				return sp.getBoolean(key, (Boolean) defaultObject);
			} else if (defaultObject instanceof Float) {
				return sp.getFloat(key, (Float) defaultObject);
			} else if (defaultObject instanceof Long) {
				return sp.getLong(key, (Long) defaultObject);
			}
			// A String or null default reads a string. A default of any other type not handled
			// above throws ClassCastException on this cast and goes to the fallback below.
			return sp.getString(key, (String) defaultObject);
		} catch (ClassCastException e) {
			// Also reached when the stored type differs from the default's, for example a Long
			// stored under the key and read with an Integer default. The stored value is then
			// returned as it is, unconverted.
			Object value = sp.getAll().get(key);
			return value == null ? defaultObject : value;
		}
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).commit();
	}

	public static void clear(Context context) {
		sp(context).edit().clear().commit();
	}
}
