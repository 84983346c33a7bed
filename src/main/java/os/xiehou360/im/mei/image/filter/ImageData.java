/*
 * Holds the sizes, cache file names, request codes and status codes shared by the image picker and
 * the filters, plus a helper that cuts a bitmap to its centred square. ImgHandler uses the codes
 * to start activities and read their results, and ImageFilterBase reads minWidth, minHeight and
 * uniquePic when scaling.
 */
package os.xiehou360.im.mei.image.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageData {
	/**
	 * corp declares locals with the same names, so these two are not used there.
	 */
	public static final int width = 320;
	public static final int height = 320;
	public static int minPicSize = 200 * 1024;
	public static int minSize = 400 * 1024;
	/**
	 * Mutable statics: Compress scales to minWidth and uses these two in place of a zero size.
	 */
	public static int minWidth = 640;
	public static int minHeight = 640;

	/**
	 * Example: an 800x600 input gives minLenth 600 and left 100, so columns 100 to 699 are copied
	 * into a 600x600 output; here dst is the region read from the input and src is the region
	 * written.
	 */
	public static Bitmap corp(Bitmap bitmap) {
		if (null == bitmap) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int left = 0, top = 0;

		int minLenth = Math.min(width, height);

		// RGB_565 has no alpha channel, so the output is opaque.
		Bitmap output = Bitmap.createBitmap(minLenth, minLenth,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(output);

		if (width >= height)
			left = (width - minLenth) / 2;
		else
			top = (height - minLenth) / 2;

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect(0, 0, minLenth, minLenth);
		final Rect dst = new Rect(left, top, left + minLenth, top + minLenth);
		final RectF rectF = new RectF(src);
		final float roundPx = 4;

		paint.setAntiAlias(true); //使用抗锯齿
		canvas.drawARGB(0, 0, 0, 0); // 透明背景
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		canvas.drawBitmap(bitmap, dst, src, paint);
		return output;
	}

	public static final String cropImgPath = "cropimg.png";
	public static final String cropImgPathBase = "cropimgbase.png";
	public static final String compressImgPath = "compressimg.png";
	/**
	 * Request codes that ImgHandler passes to startActivityForResult; FLAG_CROP_RT is the result
	 * code the follow-up activity must return.
	 */
	public static final int CASE_CAMERA = 600;
	public static final int FLAG_CHOOSE = 601;
	public static final int FLAG_CROP_REQUEST = 603;
	public static final int FLAG_CROP_RT = 604;

	/**
	 * 图片选择正确
	 */
	public static final int PicIsOK = 1;
	/**
	 * 图片太小
	 */
	public static final int PicIsSmall = 2;
	/**
	 * 图片太大
	 */
	public static final int PicIsBig = 3;
	/**
	 * 图片不存在
	 */
	public static final int PicIsNotFind = 4;
	/**
	 * 图片错误
	 */
	public static final int PicIsWrong = 5;
	/**
	 * 图片请求错误
	 */
	public static final int PhotoError = 6;
	/**
	 * 从相册里面选取失败
	 */
	public static final int ChooseError = 7;
	/**
	 * 请等待
	 */
	public static final int PicWait = 8;
	/**
	 * 取消
	 */
	public static final int PicCancel = 9;
	/**
	 * 图片上传失败
	 */
	public static final int PicUpFail = 10;
	/**
	 * 图片保存成功
	 */
	public static final int PicSaveOk = 11;
	/**
	 * 图片保存失败
	 */
	public static final int PicSaveFail = 12;

	/**
	 * 图片是否需要命名两个
	 */
	public static boolean uniquePic = false;
}
