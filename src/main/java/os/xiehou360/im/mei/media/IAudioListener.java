/*
 * Declares five audio callbacks. Only recordError carries a position; the rest take a message or
 * nothing.
 */
package os.xiehou360.im.mei.media;

public interface IAudioListener {
	public void recordError(String errInfo,int position);
	public void playEnd();
	public void playError(String errInfo);
	
	public void decode();
	public void handleMediaError(String errInfo);
}
