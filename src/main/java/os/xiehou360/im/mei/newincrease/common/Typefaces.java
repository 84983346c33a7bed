/*
 * Loads fonts from assets through a process-wide map keyed by asset path, so each successful load
 * happens once.
 */
package os.xiehou360.im.mei.newincrease.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * assets 里的字体，每个只加载一次；字体文件不在时返回 null（用默认字体）
 */
public class Typefaces {
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context c, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				// A failed load is not cached, so the next call retries it.
				try {
					cache.put(assetPath, Typeface.createFromAsset(c.getAssets(), assetPath));
				} catch (Exception e) {
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}
}
