/*
 * Sends encrypted JSON requests for broadcast features and turns the server's JSON replies into
 * listener callbacks. The type given to the constructor picks both the endpoint and how the reply
 * is read. With type 1, callers use getPayList and receive a list of BroadcastTypeInfo; with any
 * other type, they use publishBroadcast and receive the result string. Each request method builds
 * a JSONObject, encrypts its text with DESencryption, hands the bytes to the HttpConnect and
 * starts it. The connection then calls decode or handleError on this object, and a failed reply's
 * integer code is turned into a listener call by userErrInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.BroadcastTypeInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishBroadcast implements IHttpListener, IHttpUrl
{
	private HttpMsg_Broadcast listener = null;
	private HttpConnect conn = null;
	/**
	 * Fixed at construction and read again in unmashal to choose between the list branch and the
	 * publish branch.
	 */
	private int			type;
	private static final String	TAG	= "PublishBroadcast";

	public PublishBroadcast(HttpMsg_Broadcast listener, Context context, int type)
	{
		this.listener = listener;
		this.type = type;
		// type 1 loads the paid broadcast types, any other type publishes a broadcast
		if(type == 1){
			conn = new HttpConnect("http://www.app-host.example/call.do?cmd=mobile.payBroadcastList", this, context);	
		}else{
			conn = new HttpConnect("http://www.app-host.example/call.do?cmd=mobile.newBroadcastMsg", this, context);				
		}
	}
		
	/**
	 * Posts only the uid; the reply is decoded as a list, which matches an instance built with
	 * type 1.
	 */
	public void getPayList(String uid) 
	{
		byte[] data = null;
		 try { 
			 JSONObject o = new JSONObject();
				o.put("uid", uid);
			    data = DESencryption.getEncString(o.toString()).getBytes();
	        } 
	        catch (Exception e) {}				  				  
		// If building or encrypting the JSON throws, the exception is swallowed and data stays
		// null when it is passed to setPostData.
		conn.setPostData(data);
		conn.start();
	}
	
	/**广播内容
	 * 
	 * @param uid  当前登陆用户
	 * @param image  本地广播图片  
	 * @param color  文字颜色
	 * @param broadcastTypeInfo  选择类型
	 * @param body  发布内容		
	 */
	public void publishBroadcast(int type, String uid, String image, int color, String body, String uids ,final BroadcastTypeInfo broadcastTypeInfo, String loginKey)
	{
		// The int type parameter shadows the field: it is sent to the server as "type", while the
		// field still decides how the reply is decoded. broadcastTypeInfo is read unconditionally
		// for code, price and tradeKey, so it must be non-null; uids and image are left out of the
		// JSON when null.
		byte[] data= null;		 
		 try {
		    	  JSONObject o = new JSONObject();
		    	  o.put("uid", uid);
		    	  o.put("type", type);
		    	  if(uids!=null)
		    		  o.put("uids", uids);	    	  
		    	  if(image!=null)
		    		  o.put("image", image);		    	 
		    	  o.put("code", broadcastTypeInfo.getCode());
		    	  o.put("price", broadcastTypeInfo.getPrice());
		    	  o.put("loginKey", loginKey);
		    	  o.put("tradeKey", broadcastTypeInfo.getTradeKey());		    	  
		    	  o.put("body", body);
		    	  o.put("color", color);
		    	  data = DESencryption.getEncString(o.toString()).getBytes();		    	  
		    } 
		    catch (Exception e) {}
		conn.setPostData(data);
		conn.start();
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
		// A null stream and an empty reply text both end in the same empty-data error, and no
		// parsing is attempted.
		if(in == null)
		{
			listener.handleErrorInfo("数据返回为空");	
			return;
		}
		try 
		{
			String temp = Tools.seekSep(in);
			if (temp.equals("")) 
			{
				listener.handleErrorInfo("数据返回为空");
				return;				
			}
			// Bad JSON or a missing "state" or "result" key throws and lands in the catch, which
			// reports a format error.
			JSONObject ob = new JSONObject(temp);	
			boolean state = ob.getBoolean("state");
			if(state)
			{
				if(type == 1){
					List<BroadcastTypeInfo> broadcastTypeInfos = new ArrayList<BroadcastTypeInfo>();
					String result = ob.getString("result");
					// An empty result, or the literal text "null", still produces a callback, with
					// an empty list.
					if (result != null && !result.equals("") &&  !result.equals("null")) 
					{
						JSONArray arr = new JSONArray(result);						
						for (int i = 0; i < arr.length(); i++) 
						{
							JSONObject obj = arr.getJSONObject(i);					
							BroadcastTypeInfo broadcastTypeInfo = new BroadcastTypeInfo();
							broadcastTypeInfo.unmashalBroadcastType(obj);
							broadcastTypeInfos.add(broadcastTypeInfo);
						}
					}
					listener.getBroadcastList(broadcastTypeInfos);
				}else{
					listener.publishBroadcastSuccess(ob.getString("result"));				
				}
			}
			else
			{
				 // On failure "result" must be an integer; a non-numeric value throws and is
				 // reported as a format error.
				 int result = ob.getInt("result");
				 userErrInfo(result);	
			}
			
		}
		catch (Exception e) 
		{			
			listener.handleErrorInfo("数据格式不正确");			
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Most codes report a fixed message, but 605 calls requestNewPrice instead. Codes not listed,
	 * e.g. 999, fall to the generic default message.
	 */
	private void userErrInfo(int result){  
		switch (result) {	  
		
		case 150:
			listener.handleErrorInfo("账号已被禁止");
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
		case 300:
			listener.handleErrorInfo("邮箱已被注册");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");	
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;					
		case 250:
			listener.handleErrorInfo("请求头为空");
			break;
		case 401:
			listener.handleErrorInfo("非法用户请求");
			break;
		
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		case 601:
			listener.handleErrorInfo("没有足够金币");
			break;
		case 602:
			listener.handleErrorInfo("交易被禁止");			
			break;
		case 603:
			listener.handleErrorInfo("交易连接错误,请重试");
			break;
		case 605:
			listener.requestNewPrice();	
			break;
		default:	
			listener.handleErrorInfo("操作返回错误");
			break;
		}	
	}	
}
