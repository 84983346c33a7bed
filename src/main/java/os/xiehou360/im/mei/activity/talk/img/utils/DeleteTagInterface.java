/*
 * Declares a callback that receives the position of an image to delete.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

/**
 * Image 删除状态接口
 */
public interface DeleteTagInterface {
	
	public void delete(int position);
}
