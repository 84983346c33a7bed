/*
 * Constant key names and values for Alipay requests and intents. The class is package-private, so
 * only code in this package can use them.
 */
package os.android.alipay;

final class AlixDefine {
	public static final String KEY = "key";
	
	//intent action
	public static final String action = "action";
	public final static String actionUpdate = "update";
	
	//intent data
	public static final String data = "data";
	
	public static final String URL = "URL";
	/**
	 * Separator between key=value pairs in a request string.
	 */
	public static final String split = "&";
	public static final String AlixPay = "AlixPay";
	
	/**
	 * Names of the signature fields.
	 */
	public static final String sign_type = "sign_type";
	public static final String sign = "sign";
	public static final String charset = "charset";
	public static final String partner = "partner";
	
	/**
	 * Keys describing the device and client.
	 */
	public static final String IMEI = "imei";
	public static final String IMSI = "imsi";
	public static final String SID = "sid";
	public static final String DEVICE = "device";
	public static final String USER_AGENT = "user_agent";
	public static final String VERSION = "version";
	public static final String platform = "platform";
}
