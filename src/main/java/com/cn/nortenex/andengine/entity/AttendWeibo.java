/*
 * Sends a follow request for a given type and reports the outcome to a HttpMsg_AttentionWeibo
 * listener, passing the type back with results. The type is fixed at construction. Each
 * addAttendtion call builds a new HttpConnect, sets the encrypted body with uid and type, then
 * starts it. The reply goes through decode to unmashal, which dispatches the boolean result,
 * routes code 703 to a type-specific error callback and sends any other code through userErrInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_AttentionWeibo;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 关注微痕
 * 
 */
public class AttendWeibo implements IHttpUrl, IHttpListener {
	HttpMsg_AttentionWeibo httpMsg_AttentionWeibo;
	Context context;
	/**
	 * Sent to the server and echoed back to the listener, so it can tell which type a reply
	 * belongs to.
	 */
	int re_type;
	private static final String TAG = "AttendWeibo";
    private HttpConnect conn;

    /**
     * 构造方法
     * @param listener 回调
     * @param context 上下文
     * @param type 微痕的类型
     */
    public AttendWeibo(HttpMsg_AttentionWeibo listener,Context context,int type) {
		httpMsg_AttentionWeibo = listener;
        this.context = context;
        this.re_type = type;
	}

    /**
     * 添加关注
     * @param uid 用户ID
     */
	public void addAttendtion(String uid) {
        conn = new HttpConnect("http://www.app-service.example/call.do?cmd=mobile.followOfficial",this,context);
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			// Concatenating with "" sends the type as a string; for example, 2 becomes "2".
			o.put("type", re_type+"");
			String secretData = DESencryption.getEncString(o.toString());
			data = secretData.getBytes();
		} catch (Exception e) {
		}
		// If building or encrypting threw, data is still null here, because the exception was
		// swallowed.
		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		httpMsg_AttentionWeibo.handleErrorInfo(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}

	private void unmashal(InputStream in) {
		JSONObject ob;
		try {
			String temp = Tools.seekSep(in);
			// An empty reply is not checked, so this parse throws and the catch reports the format
			// error.
			ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				// On success the result field is read as a boolean, not a string; a non-boolean
				// value throws into the catch.
				boolean result = ob.getBoolean("result");
				httpMsg_AttentionWeibo.despatchWeibo(re_type,result);
			}else{
					int result = ob.getInt("result");
					// 703 is the only code that goes to handleWeiboErrorInfo, which also receives
					// re_type; every other code reaches the listener without the type.
					if(result==703){
						httpMsg_AttentionWeibo.handleWeiboErrorInfo("你已关注过..", re_type);
					}else{
						userErrInfo(result);
					}
				}
		} catch (Exception e) {
			httpMsg_AttentionWeibo.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}

	private void userErrInfo(int result) {
		// This table adds codes 125, 149 and 601 to 603 beyond the set used by the other request
		// classes; unlisted codes get the generic text.
		switch (result) {
		case 308:
			httpMsg_AttentionWeibo.handleErrorInfo("账号和密码错误");
			break;
		case 309:
			httpMsg_AttentionWeibo.handleErrorInfo("账号错误");
			break;
		case 300:
			httpMsg_AttentionWeibo.handleErrorInfo("邮箱已被注册");
			break;
		case 400:
			httpMsg_AttentionWeibo.handleErrorInfo("旧密码错误");
			break;
		case 150:
			httpMsg_AttentionWeibo.handleErrorInfo("账号已被禁止");
			break;
		case 250:
			httpMsg_AttentionWeibo.handleErrorInfo("请求头为空");
			break;
		case 401://用户未授权
			httpMsg_AttentionWeibo.handleErrorInfo("非法用户请求");
			break;
		case 501:
			httpMsg_AttentionWeibo.handleErrorInfo("非法操作");
			break;
		case 500:
			httpMsg_AttentionWeibo.handleErrorInfo("连接服务器超时");
			break;
		case 125:
			httpMsg_AttentionWeibo.handleErrorInfo("用户状态校验失败");
			break;
		case 149:
			httpMsg_AttentionWeibo.handleErrorInfo("你已赞过该照片");
			break;
		case 110://图片数据收到最大大限制
			httpMsg_AttentionWeibo.handleErrorInfo("照片数据已经超过最大限制");
			break;
		case 601:
			httpMsg_AttentionWeibo.handleErrorInfo("没有足够金币");
			break;// 金币余额不足
		case 602:
			httpMsg_AttentionWeibo.handleErrorInfo("交易被禁止");
			break;// 购买行为被禁止
		case 603:
			httpMsg_AttentionWeibo.handleErrorInfo("交易连接错误,请重试");
			break;// 交易无法连接到后台
		default:
			httpMsg_AttentionWeibo.handleErrorInfo("操作错误");
			break;

		}
	}
}
