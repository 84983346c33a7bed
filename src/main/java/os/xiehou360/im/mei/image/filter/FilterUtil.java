package os.xiehou360.im.mei.image.filter;

/**
 * 取图时按文件大小缩小图片用的单位。
 */
public class FilterUtil {
	/** 1M：大于 4 个单位的图按单位数的平方根缩小 */
	public static final int SIZE_UNIT = 1024 * 1024;
}
