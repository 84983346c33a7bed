package os.xiehou360.im.mei.app;

/**
 * startActivityForResult 的请求码
 */
public class RequestCode {

	/** 选择国家/地区区号 */
	public static final int COUNTRY_SELECTED = 1001;
}
