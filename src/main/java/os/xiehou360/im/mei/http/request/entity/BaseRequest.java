/*
 * Shared base for the request classes. It holds the type code, the HttpMsg dispatcher, the URL,
 * the connection and the per-call callback values. requestActions records the callback values and
 * builds the JSON parameters. It then encrypts their text with DESencryption, posts the bytes and
 * starts the connection. Subclasses must create conn in their constructors before requestActions
 * is called, and they receive the reply through decode or handleError.
 */
package os.xiehou360.im.mei.http.request.entity;

import com.cn.nortenex.andengine.tools.DESencryption;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.http.request.factory.IHttpUrl;
import os.xiehou360.im.mei.http.request.factory.RequestTypeCode;

/**
 * Http访问的基类
 */
public abstract class BaseRequest implements RequestTypeCode, IHttpListener, IHttpUrl{
	/**
	 * 访问的类型
	 */
	public int type;

	/**
	 * 请求管理器
	 */
	public HttpMsg httpMsg;
	
	/**
	 * 访问的Url
	 */
	public String url;
	
	/**
	 * 链接对象
	 */
	public HttpConnect conn;
	
	/**
	 * 回调数据
	 */
	public Object callbackData;
	
	/**
	 * 回调信息
	 */
	public int callbackInt;
	
	/**
	 * 提交参数
	 */
	public JSONObject jsonObject;
	

	/**
	 * 提交参数请求网络
	 */
	public void requestActions(Map<String, Object> params, int callbackInt,Object callbackData){
		// Stored before sending so that decode can echo them back to HttpMsg.
		this.callbackData = callbackData;
		this.callbackInt = callbackInt;
		byte[] param = null;
		try {
			JSONObject json = new JSONObject();
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object value = params.get(key);
				// Entries with null values are left out of the JSON.
				if(value != null){
					json.put(key, value);
				}
			}
			jsonObject = json;
			// The encrypted string is turned into bytes with the platform default charset.
			param = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			// On failure param remains null, and that null is what setPostData receives.
			e.printStackTrace();
		}
		conn.setPostData(param);
		conn.start();
	}
	
	/**
	 * 提交参数请求网络
	 */
	public void requestActions(JSONObject params, int callbackInt,Object callbackData){
		this.callbackData = callbackData;
		this.callbackInt = callbackInt;
		// The given object is stored as is, not rebuilt.
		this.jsonObject = params;
		byte[] param = null;
		try {
			param = DESencryption.getEncString(params.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(param);
		conn.start();
	}
	
	@Override
	public abstract void  decode(InputStream is) throws IOException;

	@Override
	public abstract void handleError(String apn) throws IOException;
	
}
