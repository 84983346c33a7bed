package os.xiehou360.im.mei.image.filter;

import android.graphics.Bitmap;

/**
 * Bitmap operations take Object arguments, which must be Bitmap instances when they are not null.
 */
public interface IImageFilter {
	/**
	 * 对位图做特殊处理
	 * 
	 * @param obj
	 * @param overlap_obj
	 * @return
	 */
	public Bitmap SpecialImg(Object obj, Object overlap_obj);

	/**
	 * 压缩位图
	 * 
	 * @param obj
	 * @return
	 */
	public Bitmap Compress(Object obj);

	/**
	 * 旋转位图
	 * 
	 * @param obj
	 * @param angle
	 * @return
	 */
	public Bitmap TurnAngleImg(Object obj, int angle);

	/**
	 * 缩放图片
	 * 
	 * @param obj
	 * @return
	 */
	public Bitmap ZoomOutPic(Object obj);
}
