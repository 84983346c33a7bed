/*
 * Static pass-throughs that decode a local image file through Commtool and round a bitmap's
 * corners through PictureUtils.
 */
package os.xiehou360.im.mei.util;

import android.graphics.Bitmap;

import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.PictureUtils;

/**
 * 读本地图片、圆角图片
 */
public class BitmapUtils {

	public static Bitmap decodeFile(String path) {
		return Commtool.fitSizeImg(path);
	}

	public static Bitmap toRoundedBitmap(Bitmap bitmap, int pixels) {
		return PictureUtils.toRoundCorner(bitmap, pixels);
	}
}
