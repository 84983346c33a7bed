/*
 * Declares one callback that passes a single share URL string.
 */
package os.xiehou360.im.mei.interfaces;

public interface ItrGetShortUrl {
	public void getShortUrl(String share_url);
}
