/*
 * Loads one page of records for a user and delivers them as BeanRecord objects to an
 * HttpMsg_Record listener. The constructor creates no connection; each getRecord call builds a new
 * HttpConnect, starts it and then sets the encrypted body. Replies come back through decode into
 * unmashal. unmashal either dispatches a list, possibly empty, through despatchRecord or reports a
 * message through handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_Record;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.BeanRecord;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录
 */
public class PayRecord implements IHttpListener, IHttpUrl {
	HttpMsg_Record listener = null;
	private HttpConnect conn = null;
	/**
	 * Kept because a connection is created per request rather than once in the constructor.
	 */
	private Context context;

	public PayRecord(HttpMsg_Record http , Context c) {
		this.listener = http;
		this.context = c;
	}

	/**
	 * Every call replaces conn with a new connection. pageNum and type are sent as JSON numbers
	 * and uid as a string.
	 */
	public void getRecord(int pageNum, String uid, int type) {
		conn = new HttpConnect("http://www.service.example/call.do?cmd=mobile.mobileBeanRecord", this, context);
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("pageNum", pageNum);
			o.put("uid", uid);
			o.put("type", type);

			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {

		}
		// The connection is started first and receives its body afterwards.
		conn.start();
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
		// A null stream is reported as a connection error before any parsing is tried.
		if (in == null) {
			listener.handleErrorInfo("连接错误");
			return;
		}
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				String result = ob.getString("result");
				List<BeanRecord> beanRecords = new ArrayList<BeanRecord>();
				// With state true and result "901" or the text "null", an empty list is dispatched
				// instead of an error, so a successful reply always ends in despatchRecord.
				if (result == null || result.equals("901")
						|| result.equals("null")) {
					listener.despatchRecord(beanRecords);
				} else {
					JSONArray arr = new JSONArray(result);
					for (int i = 0; i < arr.length(); i++) {
						BeanRecord beanRecord = new BeanRecord();
						beanRecord.unmashalBeanRecord(arr.getJSONObject(i));
						beanRecords.add(beanRecord);
					}

					listener.despatchRecord(beanRecords);
				}
			} else {
				int result = ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}

	/**
	 * Same table as the list classes except that 901 is absent, so a failing reply with code 901
	 * falls to the generic default message.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 250:
			listener.handleErrorInfo("请求头为空");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		case 401:
			listener.handleErrorInfo("非法用户请求");
			break;
		case 150:
			listener.handleErrorInfo("账号已被禁止");
			break;
		case 309:
			listener.handleErrorInfo("账号错误");
			break;
		case 400:
			listener.handleErrorInfo("旧密码错误");
			break;
		case 308:
			listener.handleErrorInfo("账号和密码错误");
			break;
		case 300:
			listener.handleErrorInfo("邮箱已被注册");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");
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
