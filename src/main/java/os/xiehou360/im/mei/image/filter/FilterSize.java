/*
 * Fixed pixel dimensions kept as constants for the image code.
 */
package os.xiehou360.im.mei.image.filter;

/**
 * 发表前压缩图片的目标尺寸：宽 720，按比例缩放；原图量不出尺寸时用 720x960。
 */
public class FilterSize {
	public static final int width = 720;
	public static final int height = 960;
}
