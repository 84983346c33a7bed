/*
 * Asks the server for a count and passes it to an HttpMsg listener. The constructor only builds
 * the connection. getDynamicNun supplies the encrypted uid and id body and then starts it, after
 * which decode parses the reply.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class DynamicNum implements IHttpUrl,IHttpListener{
     
	 private HttpConnect conn;
	 private HttpMsg listener;
	 private static final String TAG="DynamicNum";
	 public DynamicNum(HttpMsg listener,Context context){
		 conn=new HttpConnect("http://www.appserver.example/call.do?cmd=mobile.getTimelineMsgNum",this,context);
		 this.listener=listener;
	 }
	 public void getDynamicNun(String uid,int id){
		 byte[] data = null;
			try{
			JSONObject o=new JSONObject();
			o.put("uid",uid);
			// id is sent as a string, not as a JSON number.
			o.put("id",String.valueOf(id));
			data = DESencryption.getEncString(o.toString()).getBytes();
			}catch(Exception e){}
			// Post data is set before start here, the reverse of the classes that start the
			// connection in their constructor.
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
			// A true state dispatches the int result. A false state or any parse failure
			// dispatches the string "0" instead, so a bad reply never reaches handleErrorInfo;
			// that callback is used only via handleError.
			if (state) {
				int result = ob.getInt("result");
				listener.despatch(result);
			}else {
				listener.despatch("0");
			}

		} catch (Exception e) {
			listener.despatch("0");

		}
		
	}

}
