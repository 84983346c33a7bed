/*
 * Handles one kind of photo-comment request per instance: the constructor picks an endpoint from
 * type (1 add, 2 query, 3 delete) and starts an HttpConnect on it. addComment, queryComment or
 * deleteComment then builds a JSON body, encrypts it with DESencryption and hands the bytes to
 * that connection. The connection calls back decode, which reads the reply, checks its boolean
 * state and dispatches on the same type to the matching unmashal method, which reports to the
 * PhotoReplyListener. The fields imageId and index carry request values over to the reply
 * handlers.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.PhotoReplyListener;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 照片评论（添加、查询和删除）
 * 
 */
public class PhotoReply implements IHttpUrl, IHttpListener {
	
	private static final String TAG = "PhotoReply";
	
	private HttpConnect conn;
	private PhotoReplyListener listener;
	
	private String imageId;
	/**
	 * Set once in the constructor; it chooses both the endpoint and which reply handler unmashal
	 * runs, so only the request method matching it gives a meaningful reply.
	 */
	private int type;
	/**
	 * Remembered by deleteComment so that unmashalDelete can report which list position was
	 * removed; the delete reply body itself is not read.
	 */
	private int index;
	
	public PhotoReply(PhotoReplyListener listener, Context context, int type){
		this.listener = listener;
		this.type = type;
		
		// conn is still null in a newly built object, so this block runs on every construction.
		if(conn == null){
			String url = null;
			if(type == 1){
				url = "http://www.socialapp.example/call.do?cmd=comment.picommentAdd";
			} else if(type == 2){
				url = "http://www.socialapp.example/call.do?cmd=comment.picommentQuery";
			} else if(type == 3){
				url = "http://www.socialapp.example/call.do?cmd=comment.picommentDel";
			}
			conn = new HttpConnect(url, this, context);
			conn.start();
		}
	}
	
	/**
	 * 删除照片评论
	 * @param commentId
	 * @param index
	 * @param picid
	 */
	public void deleteComment(String commentId, int index, String picid){
		this.index = index;
		byte[] data = null;

		try {
			JSONObject o = new JSONObject();
			o.put("id", commentId);
			o.put("picid", picid);
			// If building the JSON or encrypting throws, the exception is swallowed and data stays
			// null, and that null is what is passed to setPostData.
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}

		conn.setPostData(data);
	}
	
	/**
	 * 添加照片评论
	 * @param userPhotoReply
	 * @param xuid
	 */
	public void addComment(UserPhotoReply userPhotoReply, int type, String xuid){
		byte[] data = null;
		try{
			JSONObject o = new JSONObject();
			o.put("picid", userPhotoReply.getImageID());
			o.put("cuid", userPhotoReply.getToUid());
			o.put("nickName", userPhotoReply.getToUsername());
			o.put("content", userPhotoReply.getReplyContent());
			if(xuid != null){
				o.put("xuid", xuid);
			}
			// This type argument only goes into the request body; the endpoint is still the one
			// chosen by the instance's type field.
			o.put("type", type);
			data = DESencryption.getEncString(o.toString()).getBytes();
			
		} catch (Exception e){	
		}

		conn.setPostData(data);
	}
	
	/**
	 * 查询评论
	 * @param imgId
	 * @param page
	 */
	public void queryComment(String imgId, int page){
		// Stored so that onQuery can tell the listener which image the returned list belongs to.
		this.imageId = imgId;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("picid", imgId);
			o.put("pageIndex", page);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}

		conn.setPostData(data);
	}
	
	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	
	public void unmashalList(JSONObject ob){
		List<UserPhotoReply> userPhotoReplies = new ArrayList<UserPhotoReply>();
		try {
			String result = ob.getString("result");
			// A result of "901" or the literal "null" is not an error here: the initially empty
			// list is passed to onQuery.
			if((result != null) && !result.equals("901") && !result.equals("null")){
				JSONArray arr = new JSONArray(result);
				int size = arr.length();
				userPhotoReplies = new ArrayList<UserPhotoReply>(size);
				
				for(int i = 0; i < arr.length(); i++){
					JSONObject obj = arr.getJSONObject(i);
					UserPhotoReply userPhotoReply = new UserPhotoReply();
					userPhotoReply.unmashalUserPhotoReply(obj);
					userPhotoReplies.add(userPhotoReply);
				}
			}
			
			listener.onQuery(userPhotoReplies, imageId);
		} catch (Exception e) {
			// A parse failure anywhere, even in one array element, drops the whole list and
			// reports only this format error.
			listener.onError("数据格式不正确");
			e.printStackTrace();
		}
	}
	
	public void unmashalAdd(JSONObject ob){
		try {
			// The result string must parse as an integer; a missing or non-numeric result is
			// reported as onAdd(0).
			listener.onAdd(Integer.valueOf(ob.getString("result")));
		} catch (Exception e) {
			listener.onAdd(0);
		}
	}
	
	public void unmashalDelete(JSONObject ob){
		// A true state is taken as success; nothing else in the reply is checked.
		listener.onDelete(index);
	}
	
	private void unmashal(InputStream in){
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			// On a false state the numeric result code is turned into a message by userErrInfo; an
			// unlisted type with a true state reports nothing.
			boolean state = ob.getBoolean("state");
			if(state){
				switch (type) {
				case 1:
					unmashalAdd(ob);
					break;
				case 2:
					unmashalList(ob);
					break;
				case 3:
					unmashalDelete(ob);
					break;
				}
			}else {
				int result  = ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.onError("数据格式不正确");
			e.printStackTrace();
		}
	}

	@Override
	public void handleError(String err) throws IOException {
		listener.onError(err);
	}
	
	/**
	 * Maps server result codes to user-facing messages, for example 401 gives "非法用户请求"; any code
	 * not listed falls through to the generic default message.
	 */
	private void userErrInfo(int result){
		switch (result) {
		case 150:
			listener.onError("账号已被禁止");
			break;
		case 250: 
			listener.onError("请求头为空");
			break;
		case 300:
			listener.onError("邮箱已被注册");
			break;	
		case 110:
			listener.onError("照片数据已经超过最大限制");
			break;
		case 308:
			listener.onError("账号和密码错误");
			break;
		case 309: 
			listener.onError("账号错误");
			break;
		case 400:
			listener.onError("旧密码错误");
			break;
		case 401:
			listener.onError("非法用户请求");
			break;
		case 500:
			listener.onError("连接服务器超时");
			break;
		case 501: 
			listener.onError("非法操作");
			break;
		default: // 其他情况
			listener.onError("操作返回错误");
			break;
		}
	}
}
