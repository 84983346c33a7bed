/*
 * Fetches one page of an invite ranking from a single fixed endpoint and reports it to an HttpMsg
 * listener. The type code given to the constructor is sent in the request body as type and is also
 * passed with each callback made here. requestForTopInviteList stores the page number so decode
 * can return it with the parsed model. Replies with state true are parsed by
 * InviteTopListModel.decode; the others go to the inherited errInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.InviteTopListModel;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 拉取邀请榜单数据
 * */
public class InviteTopRequest extends BaseRequstClass implements
		IHttpUrl, IHttpListener {
	public static final String TAG = "InviteTopRequest";
	// 创建连接
	private HttpConnect conn = null;
	private HttpMsg mHttpMsg; // 回调接口类
	private int type; // 请求类别
	/** 页码数 */
	private int pageNum;

	public InviteTopRequest(Context context, HttpMsg msg, int rqType) {
		mHttpMsg = msg;
		type = rqType;
		String url = "http://api.server.example/call.do?cmd=mobile.getContacts";

		conn = new HttpConnect(url, this, context);
	}

	/**
	 * 邀请榜单数据
	 * */
	public void requestForTopInviteList(String uid, int pageNum) {
		this.pageNum = pageNum;
		byte[] data = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("type", type);
			object.put("pageIndex", pageNum);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String responseinfo) throws IOException {
		Log.v(TAG, responseinfo);
		mHttpMsg.handleErrorInfo(responseinfo, 0, type);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		try {
			String str = Tools.seekSep(in);
			Log.v(TAG, str);
			JSONObject object = new JSONObject(str);
			// A missing state counts as false and takes the error branch. Any exception, including
			// one from parsing, produces the generic retry message.
			boolean state = object.optBoolean("state");
			if (state) {
				InviteTopListModel listModel = new InviteTopListModel();
				mHttpMsg.despatch(listModel.decode(object), null, null, type,
						pageNum, 0);
			} else {
				int dataV = object.optInt("result");
				String msg = object.optString("msg", "");
				errInfo(mHttpMsg, type, dataV, msg);
			}

		} catch (Exception e) {
			mHttpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}
}
