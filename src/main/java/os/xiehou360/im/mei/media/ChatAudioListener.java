/*
 * Declares five callbacks that each carry an int position: record, play and media errors with a
 * message, play end, and decode.
 */
package os.xiehou360.im.mei.media;

public interface ChatAudioListener
{
	public void recordError(String errInfo,int position);
	public void playEnd(int position);
	public void playError(String errInfo,int position);
	
	public void decode(int position);
	public void handleMediaError(String errInfo,int position);
}
