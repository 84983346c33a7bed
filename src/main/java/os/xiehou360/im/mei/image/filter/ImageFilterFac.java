/*
 * Each call returns a new SharpenImg, typed as an IImageFilter.
 */
package os.xiehou360.im.mei.image.filter;

/**
 * 图片处理器（压缩、缩小、旋转、锐化）
 */
public class ImageFilterFac {

	public static IImageFilter getFilter() {
		return new SharpenImg();
	}
}
