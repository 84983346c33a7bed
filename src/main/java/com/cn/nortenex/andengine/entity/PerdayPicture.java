/*
 * Fetches the daily picture list from one fixed server command and hands it to a HttpMsgForRank
 * listener. getPerdayPicture opens a connection with this object as its callback target. The
 * connection then calls either decode or handleError. decode reads the reply through unmashal,
 * which turns the JSON "result" array into PerdayPictureInfo objects. Server-reported failures and
 * parse failures are both reported through handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsgForRank;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.PerdayPictureInfo;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerdayPicture extends BaseRequstClass implements IHttpUrl,
IHttpListener{

	private final static String TAG = "PerdayPicture";
	private HttpMsgForRank listener = null;
	private HttpConnect conn = null;
	private Context context;
	public PerdayPicture(HttpMsgForRank listener, Context context){
		this.listener = listener;
		this.context = context;
	}
	public void getPerdayPicture() {
		// Each call builds a new connection, and no POST data is set before it starts.
		conn = new HttpConnect("http://api.app.example/call.do?cmd=mobile.cmdTopBanner",this,context);
		conn.start();
	}
	@Override
	public void handleError(String err) throws IOException {
		// Transport errors go straight to the listener without changes.
		listener.handleErrorInfo(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}

	public void unmashal(InputStream in) {
		String temp = "";
		try {
			temp = Tools.seekSep(in);
			Log.v(TAG, "[每日照片返回数据=]" + temp);
			JSONObject ob = new JSONObject(temp);
			// getBoolean throws when "state" is missing, so a reply without it ends in the generic
			// failure message below.
			boolean state = ob.getBoolean("state");
			if (state) {
				String result = ob.getString("result");
				List<PerdayPictureInfo> photo = new ArrayList<PerdayPictureInfo>();
				// A result of "901" or the text "null" counts as no data; the listener still gets
				// despatch with an empty list rather than an error.
				if (result != null && !result.equals("901")
						&& !result.equals("null")) {
					JSONArray arr = new JSONArray(result);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						PerdayPictureInfo perdayPictureInfo = new PerdayPictureInfo();
						perdayPictureInfo.unmalPerdaypic(obj);
						photo.add(perdayPictureInfo);
					}
					listener.despatch(photo);
				}else{
					listener.despatch(photo);
				}
			} else {
				// optInt gives 0 when "result" is absent, and returnErrInfo then maps that 0.
				int result = ob.optInt("result");
				userErrInfo(result, ob.optString("msg",""));
			}
		} catch (Exception e) {
			listener.handleErrorInfo("请求失败，请稍后再试...");
		}
	}
	private void userErrInfo(int result, String msg) {
		// A real server message wins; otherwise the numeric code is turned into text by the
		// inherited returnErrInfo.
		if (msg != null && !msg.equals("") && !msg.equals("null")) {
			listener.handleErrorInfo(msg);
		} else {
			listener.handleErrorInfo(returnErrInfo(result));
		}
	}
}
