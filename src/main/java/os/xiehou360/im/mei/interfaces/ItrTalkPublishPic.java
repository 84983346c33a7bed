/*
 * Declares two callbacks: an image description with position, and a loading flag.
 */
package os.xiehou360.im.mei.interfaces;

public interface ItrTalkPublishPic {
	public void notifyNewImgInfo(String img_desc,int position);	
	public void notifyNeedLoading(boolean isNeedLoading);	
}
