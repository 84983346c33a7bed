/*
 * Decodes the JSON replies to general room requests, such as a server address, gift list, speech
 * ban and watcher list, and reports them to HttpMsg. decode checks "state", then switches on the
 * construction-time type. Most cases dispatch directly: some pass the raw reply text or
 * callbackData through, while gifts and watchers are parsed into lists. A false state or any
 * exception goes to handleErrorInfo.
 */
package os.xiehou360.im.mei.http.request.entity;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.tools.Tools;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.util.StringUtils;

public class MainRequest extends BaseRequest{
	/**
	 * this.url must be set before HttpConnect is created, since the connection is built from it.
	 */
	public MainRequest(Context context, HttpMsg httpMsg, String url, int type){
		this.type = type;
		this.httpMsg = httpMsg;
		this.url = url;
		
		//初始化连接对象
		conn = new HttpConnect(this.url, this, context);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		try {
			String temp = Tools.seekSep(in);
			// The raw reply is logged, as an empty string when it is null.
			Log.v("返回数据", temp == null ? "" : temp);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				switch (type) {
				case 1118:
					String port = ob.optString("port","");
					String ip = ob.optString("ip","");
					// The address is dispatched as ip first, then port, both strings defaulting to
					// empty.
					httpMsg.despatch(ip, port, null,  null, type, 0, 0, 0);
					break;
				case 1117:
					httpMsg.despatch("", null, null,  null, type, 0, 0, 0);
					break;
				case 1114:
					returnGiftList(ob);
					
					break;
				case 1115:
					// 1115 forwards callbackInt, while 1116 below passes 0 with the same
					// callbackData.
					httpMsg.despatch(callbackData,null,null,null,type,callbackInt,0,0);
					break;
				case 1116:
					httpMsg.despatch(callbackData,null,null,null,type,0,0,0);
					break;
				case 1111:
					httpMsg.despatch(null,null,null,null,type,0,0,0);
					break;
				case 1110:
					// The whole unparsed reply text is dispatched, with "status" (default 0) in
					// the first int slot.
					httpMsg.despatch(temp,null,null,null,type,ob.optInt("status",0),0,0);
					break;
				case 1112:
					httpMsg.despatch(temp, null,null,null,type,0,0,0);
					break;
				case 1223:
					// "已禁止发言" is used as the text when the server omits "result".
					httpMsg.despatch(ob.optString("result","已禁止发言"), null,null,null,type,0,0,0);
					break;
				case 1224:
					
					String watchers = ob.optString("watchers", "");
					List<UserInfo> userInfos = new ArrayList<UserInfo>();
					if(!StringUtils.isBlank(watchers)){
						
						JSONArray array = new JSONArray(watchers);
						for (int i = 0; i < array.length(); i++) {
							
							JSONObject jObject = array.getJSONObject(i);
							UserInfo uInfo = new UserInfo();
							uInfo.setUid(jObject.optString("uid", ""));
							uInfo.setHead(jObject.optString("head", ""));
							// Watcher level defaults to 1 here, not 0.
							uInfo.setLevel(jObject.optInt("level", 1));
							userInfos.add(uInfo);
						}
					}
					// callbackInt fills both of the first two int slots.
					httpMsg.despatch(userInfos, null,null,null,type,callbackInt,callbackInt,0);
					break;
				default:
					break;
				}
			}else {
				int result = ob.optInt("result",0);
				httpMsg.handleErrorInfo(ob.optString("msg",""),null,result, type,0,0);
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type, 0, 0);
		}
	}

	@Override
	public void handleError(String err) throws IOException {
		httpMsg.handleErrorInfo(err, err, 0, type, 0, 0);
	}
	
	private void returnGiftList(JSONObject jsonObject){
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		int balance;
		// balance has no initializer. It still compiles because the catch returns, so despatch is
		// reached only after the assignment runs. Example: "balance":50 dispatches (giftInfos, …,
		// 50, 50, 0).
		try {
		
			String gifts = jsonObject.optString("gifts","");
			balance = jsonObject.optInt("balance", 0);
			if(!StringUtils.isBlank(gifts)){
				
				JSONArray  jsonArray = new JSONArray(gifts);
				int size = jsonArray.length();
				for(int i=0; i<size; i++){
					
					JSONObject giftoObject = jsonArray.getJSONObject(i);
					GiftInfo giftInfo = new GiftInfo();
					giftInfo.parseGiftInfo(giftoObject);
					
					giftInfos.add(giftInfo);
				}
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type, 0, 0);
			return;
		}
		
		httpMsg.despatch(giftInfos, null, null, null, type, balance, balance, 0);
	}
}
