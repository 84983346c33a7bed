/*
 * Request codes derived from BASE_ID: pay is 1, install check is 2.
 */
package os.android.alipay;

public final class AlixId {
	/** basic id */
	public final static int BASE_ID = 0;
	
	/** request id */
	public final static int RQF_PAY = BASE_ID + 1;
	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
}
