/*
 * Blurs a bitmap with three rounds of sliding-window averages, each a horizontal pass then a
 * vertical pass, over its packed ARGB pixels. The work is done in an int array and written back to
 * the bitmap once. The input is blurred in place only when the caller allows it and the bitmap is
 * mutable; otherwise a mutable ARGB_8888 copy is blurred and returned.
 */
package os.xiehou360.im.mei.utils.live;

import android.graphics.Bitmap;

/**
 * 图片模糊：横竖各做三遍盒式模糊（近似高斯）
 */
public class FastBlur {

	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (sentBitmap == null || radius < 1) {
			return null;
		}
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// The radius is split across the three passes. For example, radius 9 gives r 3, which is a
		// 7-pixel window; radius 1 or 2 still gives r 1.
		int r = Math.max(1, radius / 3);
		int[] buffer = new int[w * h];
		// Each round reads pixels into buffer horizontally, then buffer back into pixels
		// vertically, so the final result ends up in pixels.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, w, h, r, true);
			boxBlur(buffer, pixels, w, h, r, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 沿一个方向的滑动平均 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			long a = 0, red = 0, green = 0, blue = 0;
			int count = 0;
			// Seeds the window for position 0. Indexes before the start clamp to the first pixel,
			// so edge pixels count as repeated; count is always 2r+1.
			for (int i = -r; i <= r; i++) {
				int p = in[index(line, clamp(i, length), w, horizontal)];
				// The unsigned shift keeps alpha in 0..255, because the top bit of an opaque pixel
				// makes the int negative.
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				green += (p >> 8) & 0xff;
				blue += p & 0xff;
				count++;
			}
			for (int i = 0; i < length; i++) {
				// Channel averages use integer division, so they truncate down.
				out[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (red / count) << 16 | (green / count) << 8
						| (blue / count));
				// Slides the window one step: the pixel at i-r leaves and the pixel at i+r+1
				// enters, both indexes clamped into the line.
				int pOut = in[index(line, clamp(i - r, length), w, horizontal)];
				int pIn = in[index(line, clamp(i + r + 1, length), w, horizontal)];
				a += (pIn >>> 24) - (pOut >>> 24);
				red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				green += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				blue += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : i >= length ? length - 1 : i;
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		// For horizontal passes a line is a row (line is y); for vertical passes it is a column
		// (line is x). Both index the same row-major array of width w.
		return horizontal ? line * w + i : i * w + line;
	}
}
