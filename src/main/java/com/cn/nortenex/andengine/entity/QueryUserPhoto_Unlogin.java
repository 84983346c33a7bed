/*
 * Fetches a page of a user's photos without a login, posting the encrypted uid and pageIndex to a
 * separate endpoint. The constructor only creates the HttpConnect; each queryUserPhoto call sets
 * the post data and then starts it. Replies are decoded like the paged query: on page 1 the
 * listener first gets totalCount through despatchcount, then the list through despatchPhotolist,
 * and "901" yields an empty list. Every entry is parsed with unmashalOtherPhoto.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_Photo;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUserPhoto_Unlogin implements IHttpUrl, IHttpListener
{
	private HttpMsg_Photo listener;
	private HttpConnect conn;
	private List<UserPhoto> userPhotosList;
	private static final String	TAG	= "QueryUserPhoto_Unlogin";
	/**
	 * Records the index of the latest request so unmashal knows whether a totalCount field must be
	 * read.
	 */
	private int page;
	
	public QueryUserPhoto_Unlogin(HttpMsg_Photo listener, Context context)
	{		
		this.listener = listener;	
		if (conn == null)
		{
			conn = new HttpConnect("http://www.app-host.example/call.do?cmd=user.userPhotosNoLogo", this, context);
		}		
	}

	public void queryUserPhoto(String uid,int pageIndex) 
	{
		page = pageIndex;
		byte[] data = null;
		 try { 			 					
 			JSONObject o = new JSONObject();
 			o.put("uid", uid); 	    	
 			o.put("pageIndex", String.valueOf(pageIndex)); 	
 			data = DESencryption.getEncString(o.toString()).getBytes();
	     } 
	    catch (Exception e) {}	
		 conn.setPostData(data);		
		 // The connection is started only after the post data is set, so each call performs both
		 // steps in this order.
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
		try 
		{
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);	
			boolean state = ob.getBoolean("state");
			if(state)
			{
				String result = ob.getString("result");
				if(result.equals("901"))
				{
					userPhotosList = new ArrayList<UserPhoto>();
					listener.despatchPhotolist(userPhotosList);
				}
				else{
					// Example: queryUserPhoto(uid, 1) produces despatchcount, then
					// despatchPhotolist, while pageIndex 2 produces only despatchPhotolist. If
					// totalCount is missing on page 1, the exception skips the list and a format
					// error is reported.
					if(page == 1)
					{
						listener.despatchcount(ob.getInt("totalCount"));
					}
					JSONArray arr = new JSONArray(result);
					int size = arr.length();
					userPhotosList = new ArrayList<UserPhoto>(size);	
					for(int i = 0; i < size; i++)
					{
						JSONObject obj = arr.getJSONObject(i);
						UserPhoto userPhoto = new UserPhoto();
						// No type flag here, so every entry uses unmashalOtherPhoto.
						userPhoto.unmashalOtherPhoto(obj);
						userPhotosList.add(userPhoto);
					}
					listener.despatchPhotolist(userPhotosList);			
				}
			}
			else
			{
				 // A false state requires an integer result; codes such as 150 map to fixed
				 // messages, and anything unlisted, including 901, maps to the default message.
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
	
	private void userErrInfo(int result)
	{	
		switch (result) 
		{		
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
		case 250:
			listener.handleErrorInfo("请求头为空");
			break;
		case 401:
			listener.handleErrorInfo("非法用户请求");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		default:	
			listener.handleErrorInfo("操作返回错误");
			break;
		}		
	}
}
