/*
 * Fetches the list of available backgrounds or sets the user's background, depending on the type
 * given at construction (0 lists, 1 sets). Each request method builds a fresh HttpConnect to the
 * same endpoint, sets the encrypted body, starts it and replaces conn. unmashal uses the same type
 * to choose between a wallpaper list and a success callback, so the method called must match the
 * instance's type.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_Wallpaper;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.BackgroundInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @功能 设置用户背景
 */
public class SetUserBackground implements IHttpUrl, IHttpListener {
	private static final String TAG = "SetUserBackground-----";
	private HttpMsg_Wallpaper listener;
	private HttpConnect conn;
	/**
	 * Sent as backgroundType and also decides how unmashal reads the reply. It is fixed for the
	 * life of the instance.
	 */
	private int type;
	/**
	 * Remembered so that a successful set can hand the chosen background back to the listener.
	 */
	private String background;
	private Context context;
	
	public SetUserBackground(HttpMsg_Wallpaper listener, Context context, int type) {
		this.listener = listener;
		this.type = type;
		this.context = context;

	}
	
	//type参数为0是获取背景列表，1是设置背景
	/**
	 * 
	 * @param background 背景
	 * @param uid 用户ID
	 */
	public void setUserBackgroudn(String background, String uid){
		// Stored before sending because the reply handling does not read a background from the
		// server; case 1 of unmashal returns this value.
		this.background = background;
		byte[] data = null;
		
		// A failure in building or encrypting is swallowed, leaving data null.
		try {
			JSONObject obj = new JSONObject();
			obj.put("background", background);
			obj.put("uid", uid);
			obj.put("backgroundType", type);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		
		// Each call creates its own HttpConnect, and conn only points at the latest one.
		conn = new HttpConnect("http://www.appserver.example/call.do?cmd=mobile.setBackground", this, context);
		conn.setPostData(data);	
		conn.start();
	}
	
	public void GetBackgroundList(){
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("backgroundType", type);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		
		conn = new HttpConnect("http://www.appserver.example/call.do?cmd=mobile.setBackground", this, context);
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
	
	private void unmashal(InputStream in){
		try {
			String temp = Tools.seekSep(in);
			temp.equals("");
			JSONObject o = new JSONObject(temp);
			boolean state = o.getBoolean("state");
			if (state) {
				switch (type) {
				case 0://获取背景列表
					
					String result = o.getString("result");
					List<BackgroundInfo> backgroundInfos = new ArrayList<BackgroundInfo>();
					// No backgrounds (empty text or the code "901") gives an empty list, not an
					// error.
					if (result == null || result.equals("901") || result.equals("")) {
						listener.despatchWallpaperList(backgroundInfos);
					}else{
						// Entries are ';'-separated small-picture names, and each large name is
						// the small one with every "_s" removed. For example, "a_s.jpg;b_s.jpg"
						// gives small a_s.jpg with large a.jpg, and small b_s.jpg with large
						// b.jpg. A trailing ';' adds no entry, because String.split drops trailing
						// empty strings.
						String pics[] = result.split(";");
						int size = pics.length;
						for (int i = 0; i < size; i++) {
							BackgroundInfo backgroundInfo = new BackgroundInfo();
							backgroundInfo.setSmallPicture(pics[i]);
							backgroundInfo.setBigPicture(pics[i].replace("_s", ""));
							backgroundInfos.add(backgroundInfo);
						}
						listener.despatchWallpaperList(backgroundInfos);
					}
					
					break;
				case 1://设置背景
					listener.setWallpaperSuccess(background);
					break;

				// Types other than 0 and 1 end as an error even when the server reports success.
				default:
					listener.handleErrorInfo("操作出错！");
					break;
				}
				
			} else {
				// On a false state, userErrInfo maps the numeric result code to a message.
				int result_code = o.getInt("result");
				userErrInfo(result_code);
			}

			
		} catch (Exception e) {
			// Any exception, including one from a listener callback, becomes a single format
			// error.
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();

		}
	}
	private void userErrInfo(int result){
		switch(result){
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
