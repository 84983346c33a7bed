package os.xiehou360.im.mei.http.request.factory;

/**
 * 错误提示信息
 * 
 */
public interface ErrInfo {
	/**
	 * 信息字段
	 */
	public static final String MSG = "msg";
	/**
	 * 请求错误
	 */
	public static final String REQUEST_ERROR = "请求错误";
	/**
	 * 解析错误
	 */
	public static final String PARSE_ERROR = "请求失败，请稍后再试...";
}
