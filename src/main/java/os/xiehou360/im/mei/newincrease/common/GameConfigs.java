package os.xiehou360.im.mei.newincrease.common;

/**
 * mob消息中心消息类型
 * 
 */
public interface GameConfigs
{
	/* MOB 消息中心消息类型 */

	/**
	 * 主动发送指令处理结果
	 */
	String					ACTIVE				= "active";

	/**
	 * 被动收到指令
	 */
	String					INNER_CMD			= "innercmd";

	/**
	 * 跳转页面
	 */
	String					JUMP_ACTIVITY		= "jump_action";

	/**
	 * 刷新
	 */
	String					REFRESH				= "refresh";

	/**
	 * 按钮点击事件
	 */
	String					BTN_CLICK			= "btn_click";

	/**
	 * APP AJAX来发送接口请求到SDK JS的数据
	 */
	String					API_REQUEST			= "apireq";

	/**
	 * API返回数据到APP AJAX
	 */
	String					API_RESPONSE		= "apiresp";

	/**
	 * 关闭页面
	 */
	String					WINDOW_CLOSE		= "window.close()";

	/**
	 * 更新页面
	 */
	String					WINDOW_RELOAD		= "window.location.reload()";

	/**
	 * 设置标题
	 */
	String					WEBVIEW_SET_TITLE	= "webview_set_title";
	
	/** 
	 * INNER 客户端从存储器拿资源
	 */
	String INNER_GET_DATA_SOURCE = "inner_get_data_source";
	
	/** 
	 * 客户端提交返回数据
	 */
	String INNER_COMMIT_DATA_SOURCE = "inner_commit_data_source";
}
