/*
 * Builds a NinePatchDrawable from a plain bitmap by clamping the four insets into one stretchable
 * column and row, then writing a matching nine-patch chunk.
 */
package os.xiehou360.im.mei.newincrease.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 由普通图片和四边不拉伸的宽度（像素）生成 .9 图（对话气泡）
 */
public class NinePatchBitmapFactory {
	private static final int NO_COLOR = 0x00000001;

	public static NinePatchDrawable createNinePathWithCapInsets(Resources res, Bitmap bitmap, int top, int left,
			int bottom, int right, String srcName) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Example: width 100, left 30 and right 20 give x0 30 and x1 80; left 90 and right 50 give
		// x0 90 and x1 91, so the stretch band is always at least one pixel wide.
		int x0 = Math.max(0, Math.min(left, w - 1));
		int x1 = Math.max(x0 + 1, Math.min(w - right, w));
		int y0 = Math.max(0, Math.min(top, h - 1));
		int y1 = Math.max(y0 + 1, Math.min(h - bottom, h));
		return new NinePatchDrawable(res, bitmap, chunk(x0, x1, y0, y1), new Rect(), srcName);
	}

	/** Res_png_9patch: 2 x-divs, 2 y-divs, 9 regions of NO_COLOR */
	private static byte[] chunk(int x0, int x1, int y0, int y1) {
		// 84 bytes in total: a 32-byte header, four div ints and nine color ints; the offsets 32,
		// 40 and 48 written below point into this same buffer.
		ByteBuffer buffer = ByteBuffer.allocate(32 + 16 + 9 * 4).order(ByteOrder.nativeOrder());
		buffer.put((byte) 0x00);
		buffer.put((byte) 0x02);
		buffer.put((byte) 0x02);
		buffer.put((byte) 0x09);
		buffer.putInt(32); // xDivs
		buffer.putInt(40); // yDivs
		buffer.putInt(0); // padding left, right, top, bottom
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(48); // colors
		buffer.putInt(x0);
		buffer.putInt(x1);
		buffer.putInt(y0);
		buffer.putInt(y1);
		for (int i = 0; i < 9; i++) {
			buffer.putInt(NO_COLOR);
		}
		return buffer.array();
	}
}
