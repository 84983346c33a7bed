/*
 * Holds the Alipay public key and the Alipay plugin package file name.
 */
package os.android.alipay;

public class PartnerConfig {

	// 支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "YOUR_ALIPAY_KEY";

	public static final String ALIPAY_PLUGIN_NAME = "20121018133442msp.apk";

}
