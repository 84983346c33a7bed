/*
 * Fetches the activities a user has joined. queryRg builds a DES-encrypted JSON body with the uid,
 * gives it to the HttpConnect and then starts the connection, and the decode callback parses the
 * reply. A true "state" passes the "result" string to the listener's getDynamicData. A false one
 * turns the numeric "result" into a message for handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_Dynamic_data;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**查询用户参加的活动
 */
public class UserRgquery implements IHttpUrl,IHttpListener{
	private static final String TAG = UserRgquery.class.getSimpleName();
	private HttpMsg_Dynamic_data listener = null;
	private HttpConnect conn = null;
	public UserRgquery(HttpMsg_Dynamic_data h,Context context){
		this.listener = h;
		// The connection is not started here; queryRg starts it only after setting its post data.
		this.conn = new HttpConnect("http://www.service-host.example/call.do?cmd=user.mobileUserRgQuery",this,context);
	}
	public void queryRg(String uid){
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			// If this throws, the exception is swallowed and null post data is set before start is
			// called.
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err);
	}
	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				String result = ob.getString("result");
				// An empty string, the literal text "null" or "901" all reach getDynamicData as
				// null; any other value is passed through unchanged.
				if(result.equals("")||result==null||result.equals("null")||result.equals("901")){
					listener.getDynamicData(null);
				}else{
					listener.getDynamicData(result);
				}
			}else{
				int result = ob.getInt("result");
				userErrInfo(result);
			}
				
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a failure code to a fixed message, so 308 gives the account-and-password message; codes
	 * not listed, such as 120, fall to the generic default.
	 */
	private void userErrInfo(int result) {
		switch(result){
		case 250:
			listener.handleErrorInfo("请求头为空");
			break;
		case 300:
			listener.handleErrorInfo("邮箱已被注册");
			break;
		case 308:
			listener.handleErrorInfo("账号和密码错误");
			break;
		case 309:
			listener.handleErrorInfo("账号错误");
			break;
		case 400:
			listener.handleErrorInfo("旧密码错误");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");	
			break;
		case 110:
	        listener.handleErrorInfo("照片数据已经超过最大限制");
	        break;
	    case 150:
	        listener.handleErrorInfo("账号已被禁止");
	        break;
	    case 401:
	        listener.handleErrorInfo("非法用户请求");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		default:
			listener.handleErrorInfo("操作返回错误");
			break;
		}
	}

}
