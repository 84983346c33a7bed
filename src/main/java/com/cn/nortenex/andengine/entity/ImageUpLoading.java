/*
 * Sends one photo-related request to the server and reports the outcome to an HttpMsg listener.
 * The request is a photo upload, a head-image upload, a picture delete operation or an
 * authentication application, chosen by type at construction. The constructor picks the endpoint
 * and starts an HttpConnect bound to this object. The caller then supplies the body, either as raw
 * bytes through imageUpLoading or as an encrypted JSON body through changeHead, deleteImage or
 * deleteHead. unmashal shapes a successful payload according to type and maps failure codes to
 * messages.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ImageUpLoading implements IHttpUrl,IHttpListener{
	private static final String TAG="ImageUpLoading";
	private HttpMsg listener;
	private HttpConnect conn;
	/**
	 * Selects both the endpoint and how a success response is turned into a despatch; -1 and 2
	 * share one endpoint but produce different results.
	 */
	private int type;
	
	public ImageUpLoading(HttpMsg listener,Context context,int type){
		this.listener=listener;
		this.type=type;
		String url=null;
		if(conn==null){
			
			if(type==1){
				url="http://www.service.example/call.do?cmd=user.userUploadPhotos";
			}else if(type==-1 || type==2){
				url="http://www.service.example/call.do?cmd=user.userPicDelOpt";
			}else if(type==3){
				url="http://www.service.example/call.do?cmd=user.userUploadHeads";
			}else if(type==4){
				url="http://www.service.example/call.do?cmd=mobileAuth.applyAuth";
			}
			conn=new HttpConnect(url, this, context);
			conn.start();
		}
	}
	/**
	 * The caller's bytes are posted as-is, with no encryption, unlike the JSON methods below.
	 */
	public void imageUpLoading(byte []postData){
		conn.setPostData(postData);
	}
	
	/**
	 * Posts op_type 5 with the given id and a fixed type tag to whichever endpoint the
	 * constructor's type selected.
	 */
	public void changeHead(String headID){
		byte []postData=null;
		try {
			JSONObject o=new JSONObject();
			o.put("op_type", 5);
			o.put("id", headID);
			o.put("type", "photo4img");
			postData=DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
			Log.v(TAG, "[android 提交数据错误]"); 
			e.printStackTrace();
		}
		conn.setPostData(postData);
	}
	
	/**
	 * Body is op_type 1 plus photoId; if building or encrypting fails, postData stays null.
	 */
	public void deleteImage(String photoId){
		byte []postData=null;
		try {
			JSONObject o=new JSONObject();
			o.put("op_type", 1);
			o.put("photoId", photoId);
			postData=DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(postData);
	}
	/**
	 * Builds exactly the same body as deleteImage; the constructor's type alone decides how the
	 * response is handled.
	 */
	public void deleteHead(String photoId){
		byte []postData=null;
		try {
			JSONObject o=new JSONObject();
			o.put("op_type", 1);
			o.put("photoId", photoId);
			postData=DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(postData);
	}
	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	private void unmashal(InputStream in){
		try {
			String temp=Tools.seekSep(in);
			if(temp.equals("")){
				
			}
			JSONObject ob=new JSONObject(temp);
			boolean state=ob.getBoolean("state");
			if (state) {
				// For types 1 and 3, result must be text holding a JSON object that describes the
				// uploaded photo; only type 1 also copies the top-level beanType into it.
				if(type==1 || type==3){
					String result=ob.getString("result");
					JSONObject obj = new JSONObject(result);
					UserPhoto userinfo = new UserPhoto();
					userinfo.unmashalUserPhotoUpload(obj);
					if(type==1){
						userinfo.setBeanType(ob.getInt("beanType"));
					}
					listener.despatch(userinfo);
				}else if(type==2){
					String head_url=ob.getString("picUrl");
					listener.despatch(head_url);
				}else if(type==-1 || type==4){
					listener.despatch(this);
				}
			
			}else{
				int result=ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	/**
	 * A subset of GiftRank's code-to-message mapping; codes not listed get the generic
	 * operation-returned-error message.
	 */
	private void userErrInfo(int result)
	{
		switch (result)
		{
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		case 150:
			listener.handleErrorInfo("账号已被禁止");
			break;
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
		case 401:
			listener.handleErrorInfo("非法用户请求");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		default:
			listener.handleErrorInfo("操作返回错误");
		}
	}
}
