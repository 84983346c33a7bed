/*
 * Declares a callback that receives only the position of the selected image.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

/**
 * Image 点击发布或者不发布状态接口
 */
public interface SelectImageInterface {
	
	public void select(int position);
}
