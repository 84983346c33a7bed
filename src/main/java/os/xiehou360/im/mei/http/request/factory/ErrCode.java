package os.xiehou360.im.mei.http.request.factory;

/**
 * 错误码
 * 
 */
public interface ErrCode extends ErrInfo {

	/**
	 * 该手机号码已经注册
	 */
	public static final int CODE_PHONE_HASREGIST = 710;

	/**
	 * 验证码错误
	 */
	public static final int CODE_ACCOUNT_ERROR_CHECK = 716;

	/**
	 * 手机号码未注册
	 */
	public static final int CODE_PHONE_UNREGIST = 720;

}
