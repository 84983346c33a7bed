/*
 * Loads ranking lists (types 1901 to 1903) or ranking info (type 1904) from the server. The
 * constructor maps type to a command and creates one connection. requestData posts an encrypted
 * page index, and requestInfo posts an encrypted empty object. decode passes the 1904 result on as
 * a raw string. Other types are parsed into RankInfo lists, and type 1903 uses its own item
 * decoder. Every result or error reaches HttpMsg tagged with type and the last stored page index.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.RankInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListNew extends BaseRequstClass implements IHttpUrl,
		IHttpListener {

	private final static String TAG = "RankListNew";
	private HttpMsg listener = null;
	private HttpConnect conn = null;
	/**
	 * This keeps the last page requested through requestData, so replies can be matched to their
	 * page.
	 */
	private int pageIndex;
	private int type;
	/**
	 * A new list replaces this one on each successful list reply.
	 */
	private List<RankInfo> rankInfos;
	public RankListNew(HttpMsg listener, Context context,int type) {
		this.listener = listener;
		this.type = type;
		String url = "http://api.app.example/call.do?cmd=";
		if (type == 1901) {// 魅力榜
			url +="top.glamourList";
		} else if (type == 1902) {// 土豪榜
			url +="top.fontureList";
		} else if (type == 1903) {// 亲密榜
			url +="top.marryList";
		}else if(type == 1904){
			url +="top.info";
		}
		// conn is still null at this point in the constructor, so the connection is always created
		// here.
		if (null == conn) {
			conn = new HttpConnect(url, this, context);
		}
	}

	public void requestData(int pageIndex) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			// The page index is stored before building the JSON so decode echoes it even if
			// encryption fails.
			this.pageIndex = pageIndex;
			o.put("pageIndex", pageIndex);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.start();
		conn.setPostData(data);
	}
	
	/**
	 * An empty JSON object is sent, and pageIndex keeps its earlier value (0 if requestData was
	 * never called).
	 */
	public void requestInfo() {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.start();
		conn.setPostData(data);
	}

	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err,0,type);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}

	private void unmashal(InputStream in) {
		String temp = "";
		try {
			temp = Tools.seekSep(in);
			Log.v(TAG, temp);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				String result = ob.getString("result");
				if(result != null && !result.equals("") && !result.equals("null")){
					// For type 1904 the result string is handed over unparsed for the receiver to
					// interpret.
					if (type == 1904) {// result is passed on unparsed
						listener.despatch(result, null,null,type,pageIndex,0);
					}else {
						JSONArray arr = new JSONArray(result);
						int size = arr.length();
						rankInfos = new ArrayList<RankInfo>();
						// Type 1903 items use unmashalCloseRank; all other list types use
						// unmashalCommonRank.
						if (type != 1903) {
							for (int i = 0; i < size; i++) {
								JSONObject obj = arr.getJSONObject(i);
								RankInfo rankInfo = new RankInfo();
								rankInfo.unmashalCommonRank(obj);
								rankInfos.add(rankInfo);
							}
						}else {
							for (int i = 0; i < size; i++) {
								JSONObject obj = arr.getJSONObject(i);
								RankInfo rankInfo = new RankInfo();
								rankInfo.unmashalCloseRank(obj);
								rankInfos.add(rankInfo);
							}
						}
						listener.despatch(rankInfos,null,null,type,pageIndex,0);
					}
				}else{
					// An empty or "null" result is dispatched as a null list, not an empty one.
					listener.despatch(null,null,null,type,pageIndex,0);
				}
			} else {
				// optInt gives 0 when "result" is missing.
				int result = ob.optInt("result");
				userErrInfo(result, ob.optString("msg",""));
			}
		} catch (Exception e) {
			listener.handleErrorInfo("请求失败，请稍后再试...",0,type);
			e.printStackTrace();
		}
	}

	private void userErrInfo(int result, String msg) {
		// A usable server message wins; otherwise returnErrInfo turns the code into text.
		if (msg != null && !msg.equals("") && !msg.equals("null")) {
			listener.handleErrorInfo(msg,0,type);
		} else {
			listener.handleErrorInfo(returnErrInfo(result),0,type);
		}
	}
}
