/*
 * Constants only: paired request and result codes for activity results, two storage keys and two
 * message codes. Each request code from 500 to 505 has a result code 100 higher. allFeel is the
 * exception: it has two results, close at 603 and jump at 6031.
 */
package os.xiehou360.im.mei.data;

public class FslData
{
	public static final int firstGuidRequestcode = 500;//程序第一次使用弹出的界面
	public static final int firstGuidResultcode = 600;
	
	public static final int addnumRequestcode = 501;
	public static final int addnumResultcode = 601;
	
	public static final int attractRequestcode = 502;
	public static final int attractResultcode = 602;
	
	public static final int allFeelRequestcode = 503;
	public static final int allFeelCloseResultcode = 603;
	public static final int allFeelJumpResultcode = 6031;
	
	public static final int authenticationRequestcode = 504;
	public static final int authenticationResultcode = 604;
	
	public static final int chooseNetimgRequestcode = 505;
	public static final int chooseNetimgResultcode = 605;
	public static final String isFirstUseFslKey = "isFirstUseFsl";
	public static final String sharedKey = "fsl";
	
	
	/**
	 * These share names with MainData's GetMsg and GetNothing but hold 0 and 1 instead of 52101
	 * and 52102, so a handler comparing against one set will not match the other.
	 */
	public static final int GetMsg = 0;
	public static final int GetNothing = 1;
}
