/*
 * Declares a callback that receives an image url together with its position.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

/**
 * Image 四幅添加状态接口
 */
public interface SelectImage4ViewInterface {
	
	public void select(String url,int position);
}
