/*
 * Fetches one page of a user ranking filtered by gender and turns each returned JSON object into a
 * UserInfo for a MallListener. getList records the tag in type and posts an encoded body; the
 * reply parser passes that same tag to UserInfo.statList and back to the listener, so one listener
 * can tell several lists apart. A false state becomes one error message chosen by its numeric
 * result code, and a reply that cannot be parsed becomes a format-error message.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MallListener;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 照片排行
 * 
 */
public class TopPhotoRank implements IHttpListener, IHttpUrl {
	private static final String TAG = "TopPhotoRank";
	private MallListener listener;
	private HttpConnect conn = null;
	/**
	 * type gets its first value here; each getList call replaces it.
	 */
	public TopPhotoRank(Context context , MallListener lis,int tag) {
		listener = lis;
		type = tag;
		conn = new HttpConnect("http://www.app.example/call.do?cmd=mobile.topPhotoRank", this, context);
	}

	private int type;

	/**
	 * 
	 * @param genger 性别
	 * @param tag 区分列表
	 */
	public void getList(String uid, int genger, int pageNum ,int tag) {
		byte[] data = null;

		type = tag;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("pageNum", pageNum);
			o.put("gender", genger);
			o.put("type", tag);
			String body = DESencryption.getEncString(o.toString());
			data = body.getBytes();
		} catch (Exception e) {
		}

		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		listener.MallError(err);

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
				List<UserInfo> infos = new ArrayList<UserInfo>();
				// A result of "" or the literal text "null" still calls Goodlist, with an empty
				// list, rather than reporting an error.
				if (result == null || result.equals("")|| result.equals("null")) {
					listener.Goodlist(infos,type);
					return;
				}
				JSONArray goodArray = new JSONArray(result);
				for (int i = 0; i < goodArray.length(); i++) {
					JSONObject goodObject = goodArray.getJSONObject(i);
					UserInfo user = new UserInfo();
					user.statList(goodObject,type);
					infos.add(user);
				}
				listener.Goodlist(infos,type);
			} else {
				// On a false state result is read as an int; if it is absent or not numeric, the
				// catch below reports the format error instead.
				int result = ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.MallError("数据格式不正确");
			e.printStackTrace();
		}
	}

	/**
	 * Maps a server code to a fixed message, e.g. 500 gives a server timeout text; any code not
	 * listed gets a generic operation-error text.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 400:
			listener.MallError("旧密码错误");
			break;
		case 150:
			listener.MallError("账号已被禁止");
			break;
		case 308:
			listener.MallError("账号和密码错误");
			break;
		case 300:
			listener.MallError("邮箱已被注册");
			break;
		case 309:
			listener.MallError("账号错误");
			break;
		case 250:
			listener.MallError("请求头为空");
			break;
		case 500:
			listener.MallError("连接服务器超时");
			break;
		case 501:
			listener.MallError("非法操作");
			break;
		case 110:
			listener.MallError("照片数据已经超过最大限制");
			break;
		case 401:
			listener.MallError("非法用户请求");
			break;		
		default:
			listener.MallError("操作错误");
			break;
		}
	}

}
