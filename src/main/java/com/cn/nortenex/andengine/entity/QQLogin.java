/*
 * Performs an openid-based login. The constructor creates the HttpConnect and starts it at once;
 * qqLogin afterwards only supplies the encrypted post data, which holds the openid, longitude and
 * latitude. The reply is parsed in unmashal: a true state yields a UserInfo filled by
 * unmashalLogin and passed to despatch, a false state passes null, and unparseable data reports a
 * format error.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class QQLogin implements IHttpUrl, IHttpListener
{
	private HttpMsg listener;
	private HttpConnect conn;
	private static final String	TAG	= "QQ";
	private boolean isExist;
	private String uid;
	
	public QQLogin(HttpMsg listener, Context context)
	{		
		this.listener = listener;
		if (conn == null)
		{
			conn = new HttpConnect("http://www.app-host.example/call.do?cmd=user.userLoginByQQ", this, context);
			conn.start();
		}		
	}
	
	public boolean isExist() 
	{
		return isExist;
	}


	public String getUid() 
	{
		return uid;
	}


	public void qqLogin(String openid, double _longit,double _latit)
	{
		byte[] data = null;
		 try 
		 { 			 					
 			JSONObject o = new JSONObject();
 			o.put("openid", openid); 	    			 
 			o.put("Longitude",_longit);
 			o.put("Latitude",_latit);
 			data = DESencryption.getEncString(o.toString()).getBytes();
	     } 
	    catch (Exception e) {}				  
		 // Nothing is started here, since the connection was started in the constructor before
		 // this data was set. If building or encrypting the JSON throws, data stays null.
		 conn.setPostData(data);
	}



	@Override
	public void handleError(String err) throws IOException
	{
		listener.handleErrorInfo(err);
	}

	@Override
	public void decode(InputStream in) throws IOException
	{
			unmashal(in);	
	}
	
	private void unmashal(InputStream in)
	{
		try 
		{
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);	
			boolean state = ob.getBoolean("state");
			if(state)
			{
				UserInfo userInfo = new UserInfo();
				userInfo.unmashalLogin(ob);
				listener.despatch(userInfo);	
				
			}
			else
			{
				// A false state dispatches null rather than an error message, so the listener must
				// treat null as a rejected login.
				listener.despatch(null);
			}
		}
		catch (Exception e) 
		{			
			listener.handleErrorInfo("数据格式不正确");			
			e.printStackTrace();
		}		
	}
}
