package os.xiehou360.im.mei.image.filter;

/**
 * Selects which hook SpecialImg in ImageFilterBase calls.
 */
public enum SpecialImgType {
	/**
	 * 锐化
	 */
	Sharpen,
	/**
	 * 模糊
	 */
	Vague,
	/**
	 * 重叠
	 */
	Overlap
}
