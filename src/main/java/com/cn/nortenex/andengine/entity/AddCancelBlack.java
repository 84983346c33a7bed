/*
 * Sends a follow/unfollow or blacklist add/remove request for a user and reports the outcome to a
 * HttpMsg listener. The constructor picks one of two endpoints by type (0 for blacklist, any other
 * value for follow), then creates and starts the HttpConnect. addCancelAtten or addCancelBlack
 * then builds a JSON body with the user ID and an operation code, encrypts it with DESencryption
 * and hands it to that connection. The reply arrives through decode and is parsed in unmashal,
 * which sends either a success text or an error text from userErrInfo to the listener.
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

//添加取消关注黑名单
public class AddCancelBlack implements IHttpUrl, IHttpListener {
	private HttpMsg listener;
	private static final String TAG = "AddCancelBlack";
	private HttpConnect conn;
	/**
	 * Starts at -1, which matches neither follow code, so the success branch sends no follow
	 * message until addCancelAtten sets it.
	 */
	private int curOrder = -1;
	/**
	 * Starts at 0, which matches neither blacklist code (-1 or 1), so an instance used only for
	 * follows never sends a blacklist message.
	 */
	private int operType = 0;

	public AddCancelBlack(HttpMsg listener, Context context, int type) {
		this.listener = listener;
		// conn is always null in a newly built object, so this block runs once per instance.
		if (conn == null) {
			String url = "";
			//根据类型 使用不同的接口
			if (type == 0) {
				//添加或取消黑名单
				url = "http://www.app-service.example/call.do?cmd=user.userBlackUserOperForAndroid";
			} else {
				//添加或取消关注
				url = "http://www.app-service.example/call.do?cmd=user.andOrCancelAttentionForAndroid";
			}
			conn = new HttpConnect(url, this, context);
			conn.start();
		}
	}

	/**
	 * 
	 * @param uid 用户ID
	 * @param curOrderType 0增加关注 1取消关注
	 */
	public void addCancelAtten(String uid,int curOrderType) {
		curOrder = curOrderType;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("curOrder", curOrderType);
			String secretData = DESencryption.getEncString(o.toString());
			// If building or encrypting the JSON throws, the exception is dropped and data stays
			// null when it is passed to setPostData.
			data = secretData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}
    //-1：加入黑名单 1：取消加入黑名单 
	public void addCancelBlack(String uid, int operType) {
		this.operType = operType;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("operType", operType);
			String secretData = DESencryption.getEncString(o.toString());
			data = secretData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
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
			if (temp.equals("")) {
				// 后台数据返回为空
			}
			// An empty reply is not handled above, so it reaches this parse, which throws and ends
			// in the catch with the format-error text.
			JSONObject obj = new JSONObject(temp);
			boolean state = obj.getBoolean("state");
			if (state) {
				// Both remembered codes are checked. For example, after addCancelBlack(uid, -1)
				// only the blacklist message fires, because curOrder is still -1.
				if(curOrder == 0){
					listener.despatch("添加关注成功");
				}else if(curOrder == 1){
					listener.despatch("取消关注成功");
				}
				if(operType == -1){
					listener.despatch("添加黑名单成功");
				}else if(operType == 1){
					listener.despatch("取消黑名成功");
				}
			} else {
				int result = obj.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}

	private void userErrInfo(int result) {
		// Maps a server error code to a user-facing text; any code not listed, such as 703, gets
		// the generic operation-error text.
		switch (result) {
		case 308:
			listener.handleErrorInfo("账号和密码错误");
			break;
		case 309:
			listener.handleErrorInfo("账号错误");
			break;
		case 300:
			listener.handleErrorInfo("邮箱已被注册");
			break;
		case 400:
			listener.handleErrorInfo("旧密码错误");
			break;
		case 150:
			listener.handleErrorInfo("账号已被禁止");
			break;
		case 250:
			listener.handleErrorInfo("请求头为空");
			break;
		case 401://用户未授权
			listener.handleErrorInfo("非法用户请求");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");
			break;
		case 110://图片数据收到最大大限制
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
			default:
				listener.handleErrorInfo("操作错误");
				break; 
		}
	}
}
