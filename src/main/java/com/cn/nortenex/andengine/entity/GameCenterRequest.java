/*
 * Sends a request whose JSON body is built from a caller's map and, on success, turns a banner
 * list reply into GameBannerInfo objects for HttpMsg. The endpoint is fixed by the constructor,
 * while requestActions sets the action code on each call and decode and handleError read it back,
 * so a reply is interpreted by the action of the latest call.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.GameBannerInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCenterRequest extends BaseRequstClass implements IHttpUrl , IHttpListener{

	private String TAG = "GameCenterRequest";
	private HttpMsg mHttpMsg;
	private HttpConnect conn;
	private int type;

	public GameCenterRequest(Context context, HttpMsg httpMsg, String url) {
		this.mHttpMsg = httpMsg;
		conn = new HttpConnect(url, this, context);
	}
	
	public void requestActions(int action, Map<String, Object> map){
		type = action;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			Iterator<String> iter = map.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				Object val = map.get(key);
				// Entries with null values are left out of the body rather than sent as JSON null.
				if(val != null){
					obj.put(key, val);
				}
			}
			Log.v(TAG, obj.toString());
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
		conn.start();
	}
	
	
	@Override
	public void handleError(String err) throws IOException {

		mHttpMsg.handleErrorInfo(err, 0, type);
	}

	@SuppressWarnings("static-access")
	@Override
	public void decode(InputStream in) throws IOException {
		// The stream is read outside the try, so an IOException from it reaches the caller instead
		// of the error callback.
		String tmp = Tools.seekSep(in);
		Log.v(TAG ,tmp);
		JSONObject object;
		try {
			object = new JSONObject(tmp);
			// optBoolean yields false when state is missing, so such a reply takes the failure
			// branch.
			boolean state = object.optBoolean("state");
			if(state){//请求成功
				switch (type) {
				case 10000://游戏中心banner
					System.out.println("===========" + object.toString());
					returnGameCenterBanner(object);
					break;
				// Actions other than 10000 dispatch nothing on success.
				default:
					break;
				}

			} else {//请求失败
				int result = object.optInt("result");
				String msg = object.optString("msg");
				if(msg != null && !msg.equals("")){
					errInfo(mHttpMsg, type, result, msg);
				} else {
					// Without a message, the handler receives an empty string together with the
					// server's result code.
					this.mHttpMsg.handleErrorInfo("", result, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			errInfo(mHttpMsg, type, 0, "请求失败，请稍后再试...");
		}
	}

	private void returnGameCenterBanner(JSONObject object){
		try {
			List<GameBannerInfo> mList = new ArrayList<GameBannerInfo>();
			JSONArray result = object.getJSONArray("result");
			for (int i = 0; i < result.length(); i++) {
				GameBannerInfo info = new GameBannerInfo();
				// Each array element is turned into text and parsed again into its own JSONObject
				// before GameBannerInfo reads it; an exception anywhere in the loop ends the
				// method with no despatch.
				JSONObject ob = new JSONObject(result.get(i).toString());
				info.resolveJson(ob);
				mList.add(info);
			}
			mHttpMsg.despatch(mList, null, null, type, 0, 0);
		} catch (Exception e) {
		}
	}
}
