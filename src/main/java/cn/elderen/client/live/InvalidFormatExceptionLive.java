/*
 * Unchecked exception for input in an invalid format, so callers need not declare it; its
 * constructors pass message and cause straight to RuntimeException.
 */
package cn.elderen.client.live;

public class InvalidFormatExceptionLive extends RuntimeException {
    
    /**
	 * 添加序列化
	 */
	private static final long serialVersionUID = 1L;

	public InvalidFormatExceptionLive() {
        super();
    }

    public InvalidFormatExceptionLive(String message) {
        super(message);
    }

    public InvalidFormatExceptionLive(Throwable cause) {
        super(cause);
    }

    public InvalidFormatExceptionLive(String message, Throwable cause) {
        super(message, cause);
    }

}
