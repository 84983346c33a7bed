/*
 * Callback for request outcomes: despatch takes results, handleErrorInfo takes failures, both
 * tagged with request code, error fields and retry index.
 */
package os.xiehou360.im.mei.http.request.factory;

/**
 * 网络请求返回结果的处理
 * 
 */
public interface HttpMsg {
	public void despatch(Object object, Object object1, Object extra, Object tag, int request_id,
			int error_no, int error_type, int retry_index);

	public void handleErrorInfo(String s, String s1, int request_code,
			int errorno, int error_type, int retry_index);
}
