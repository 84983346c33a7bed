/*
 * Posts game-related requests whose encrypted JSON body comes from a caller's map, and decodes
 * each successful reply into the value its action code calls for before passing it to
 * HttpMsg.despatch. requestActions stores the action and page index in fields before starting the
 * shared connection, and decode and handleError read those fields, so they reflect the latest
 * call. Results range from game lists and detail or recommendation objects to single booleans or
 * integers. Failures go through the base class errInfo or through handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.GameDetailInfo;
import com.cn.nortenex.andengine.model.GameListInfo;
import com.cn.nortenex.andengine.model.GameRecommendInfo;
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

public class GameOperation extends BaseRequstClass implements IHttpUrl , IHttpListener{

	private String TAG = this.getClass().getName();
	private HttpMsg mHttpMsg;
	private HttpConnect conn;
	private int type;
	private int pageIndex;

	public GameOperation(Context context, HttpMsg httpMsg, String url) {
		this.mHttpMsg = httpMsg;
		Log.v(TAG ,url );
		conn = new HttpConnect(url, this, context);
	}
	
	/**
	 * pageIndex is not put in the body; it is only echoed in the despatch calls of most actions.
	 */
	public void requestActions(int action, Map<String, Object> map ,int pageIndex){
		this.type = action;
		this.pageIndex = pageIndex;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			Iterator<String> iter = map.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				Object val = map.get(key);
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
		String tmp = Tools.seekSep(in);
		JSONObject object;
		try {
			object = new JSONObject(tmp);
			boolean state = object.optBoolean("state");
			if(state){//请求成功
				switch (type) {
				case 5200://游戏列表
					decodeGameList(object);
					break;
				case 5201://游戏详情
					mHttpMsg.despatch(decodeGameDetailInfo(object), null, null, type, pageIndex, 0);
					break;
				case 5202:
					// The integer result defaults to 0 when the key is absent or not numeric.
					mHttpMsg.despatch(object.optInt("result", 0), null, null, type, pageIndex, 0);
					break;
				case 5203:
					mHttpMsg.despatch(object.optBoolean("result", false), null, null, type, pageIndex, 0);
					break;
				case 5204:
					mHttpMsg.despatch(object.optBoolean("result", false), null, null, type, pageIndex, 0);
					break;
				case 5205://推荐游戏
					mHttpMsg.despatch(decodeGameRecommendInfos(object), null, null, type, pageIndex, 0);
					break;
				case 5206:
				// 5206 to 5208 share one branch: the boolean result, false when missing.
				case 5207:
				case 5208:
					mHttpMsg.despatch(object.optBoolean("result", false), null, null, type, pageIndex, 0);
					break;
				case 5209:
					// The appid string travels in the second despatch slot and is empty when
					// absent.
					mHttpMsg.despatch(object.optBoolean("result", false), object.optString("appid", ""), null, type, pageIndex, 0);
					break;
				case 6084:
					int status = object.optInt("status", 0);
					int maxGameCode = object.optInt("maxGameCode", 0);
					// status fills both the first slot and the first int slot, which otherwise
					// holds pageIndex, and maxGameCode takes the second int slot; both default to
					// 0.
					mHttpMsg.despatch(status, null, null, type, status, maxGameCode);
					break;
				// Unlisted actions dispatch nothing on success.
				default:
					break;
				}

			} else {//请求失败
				int result = object.optInt("result");
				String msg = object.optString("msg");
				// A non-empty msg goes to the base class errInfo; otherwise the handler gets an
				// empty message with the result code.
				if(msg != null && !msg.equals("")){
					errInfo(mHttpMsg, type, result, msg);
				} else {
					mHttpMsg.handleErrorInfo("", result, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			errInfo(mHttpMsg, type, 0, "请求失败，请稍后再试...");
		}

	}
	
	private GameDetailInfo decodeGameDetailInfo(JSONObject object){
		GameDetailInfo info = new GameDetailInfo();
		info.decodeGameDetail(object);
		return info;
	}
	
	private List<GameRecommendInfo> decodeGameRecommendInfos(JSONObject object){
		List<GameRecommendInfo> infos = new ArrayList<GameRecommendInfo>();
		// An absent or empty result yields an empty list; a result that is text but not an array
		// leaves array null, and decode reports the resulting exception as a generic failure.
		if(!"".equals(object.optString("result", ""))){
			JSONArray array = object.optJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				GameRecommendInfo info = new GameRecommendInfo();
				info.decodeRecommend(array.optJSONObject(i));
				infos.add(info);
			}
			return infos;
		} else {
			return infos;
		}
	}
	
	private List<GameListInfo> decodeGameInfo(JSONObject object) throws Exception{

		List<GameListInfo> infos = new ArrayList<GameListInfo>();
		// Games are read from list, not result, and a missing list gives an empty result.
		JSONArray array = object.optJSONArray("list");
		if(array != null){
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				// Only entries whose type is 0 or 1 are kept, and a missing type counts as -1 and
				// is dropped. Example: types 0, 2, 1 keep the first and third entries.
				if(obj.optInt("type", -1) == 0 || obj.optInt("type", -1) == 1){
					GameListInfo info = new GameListInfo();
					info.unmashalGameInfo(obj);
					infos.add(info);
				}
			}
		}
		return infos;
	
	}


	private void decodeGameList(JSONObject object) throws Exception{
		System.out.println("==decodeGameList==" + object.toString());
		List<GameListInfo> talkInfos = decodeGameInfo(object);
		mHttpMsg.despatch(talkInfos, null, null, type, pageIndex, 0);
	}
}
