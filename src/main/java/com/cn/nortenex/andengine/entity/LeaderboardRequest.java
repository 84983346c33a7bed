/*
 * Posts an encrypted JSON request to the address the caller supplies and hands the decoded reply
 * to an HttpMsg. requestActions stores the request type before starting the connection, and decode
 * and handleError read it back to route the reply. Only type 10001 has a success handler, which
 * builds Leaderboard items from the "top" array.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.Leaderboard;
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

public class LeaderboardRequest extends BaseRequstClass implements IHttpUrl, IHttpListener{

	private String TAG = "LeaderboardRequest";
	private HttpMsg mHttpMsg;
	private HttpConnect conn;
	private int type;
	
	public LeaderboardRequest(Context context,HttpMsg msg, String url){
		this.mHttpMsg = msg;
		conn = new HttpConnect(url, this,context);
		
	}
	
	/**
	 * Null map values are left out of the JSON. If building or encrypting throws, data stays null
	 * and the connection still starts.
	 */
	public void requestActions(int type, Map<String,Object> params){
		this.type = type;
		byte[] data = null;
		try{
			JSONObject obj = new JSONObject();
			Iterator<String> iter = params.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				Object val = params.get(key);
				if(val != null){
					obj.put(key, val);
				}
			}
			Log.v(TAG, obj.toString());
			data = DESencryption.getEncString(obj.toString()).getBytes();
		}catch(Exception e){
			e.printStackTrace();
		}
		conn.setPostData(data);
		conn.start();
	}
	
	@Override
	public void handleError(String err) throws IOException {
		mHttpMsg.handleErrorInfo(err, 0, type);

	}

	@Override
	public void decode(InputStream in) throws IOException {
		String tmp = Tools.seekSep(in);
		Log.v(TAG, tmp);
		try{
			JSONObject object = new JSONObject(tmp);
			// A missing "state" reads as false and takes the error branch. A successful reply for
			// any type other than 10001 dispatches nothing.
			boolean state = object.optBoolean("state");
			if(state){
				switch (type) {
				case 10001:
					returnLeaderboardData(object);
					break;
				}
			}else{
				int result = object.optInt("result");
				String msg = object.optString("msg");
				if(msg != null && !msg.equals("")){
					errInfo(mHttpMsg,type,result,msg);
				}else{
					mHttpMsg.handleErrorInfo("", result, type);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			errInfo(mHttpMsg, type, 0, "请求失败，请稍后再试...");
		}
		
	}
	private void returnLeaderboardData(JSONObject ob){
		List<Leaderboard> list = new ArrayList<Leaderboard>();
		try {
			// optString gives an array's text, so an empty array yields "[]", which is not blank
			// and loops zero times. Both branches dispatch the list, and if parsing throws,
			// nothing is dispatched.
			String listString = ob.optString("top", "");
			if (!isBlank(listString)) {
				JSONArray jsonArray = ob.getJSONArray("top");
				for (int i = 0; i < jsonArray.length(); i++) {
					Leaderboard leaderboard = new Leaderboard();
					leaderboard.resolveData(jsonArray.getJSONObject(i));
					list.add(leaderboard);
				}
				mHttpMsg.despatch(list,null,null,type,0,0);
			}else{
				mHttpMsg.despatch(list,null,null,type,0,0);
			}

		} catch (Exception e) {
		}
	}


	/**
	 * True for null or whitespace-only text; for example, "  " trims to length 0.
	 */
	public static boolean isBlank(String str) {
		return (str==null)||(str.trim().length()==0);
	}

}
