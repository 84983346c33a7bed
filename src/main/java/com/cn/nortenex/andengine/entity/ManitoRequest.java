/*
 * Sends encrypted JSON requests for a command chosen by a type code and turns each JSON reply into
 * a despatch on HttpMsg. The constructor fixes the type, which picks the URL of the one
 * HttpConnect it creates with this object as listener, and later picks the branch decode takes.
 * Each request method builds a small JSON body, encrypts its text with DESencryption, posts the
 * bytes and starts the connection. pageIndex and isFreeSys are stored when a request is sent and
 * read back when decode dispatches the reply, so a request has to go out before its reply is
 * decoded.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.ManitoData;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManitoRequest extends BaseRequstClass implements IHttpListener,
		IHttpUrl {
	private HttpConnect conn;
	private String TAG = "ManitoRequest";
	private HttpMsg mHttpMsg;
	/**
	 * Fixed at construction; selects both the command URL and the decode branch, and is passed
	 * along with every despatch and error.
	 */
	private int type;
	/**
	 * Remembered by requestCard and returned as the second despatch argument for type 2002.
	 */
	private boolean isFreeSys;
	/**
	 * Set by requestMain, requestVisitList and requestPublish; echoed back in every despatch so
	 * the receiver can tell which page a reply belongs to.
	 */
	private  int pageIndex;

	public ManitoRequest(Context context, HttpMsg mHttpMsg, int type) {
		// Types outside 2001 to 2006 keep this URL, which carries no command name after cmd=.
		String url = "http://api.example/call.do?cmd=";
		switch (type) {
		case 2001:
			url = "http://api.example/call.do?cmd=god.getGodList";
			break;
		case 2002:
			url = "http://api.example/call.do?cmd=god.getCardList";
			break;
		case 2003:
			url = "http://api.example/call.do?cmd=god.getRewardUser";
			break;
		case 2004:
			url = "http://api.example/call.do?cmd=god.getPublishGodList";
			break;
		case 2005:
			url = "http://api.example/call.do?cmd=god.publishGod";
			break;
		case 2006:
			url = "http://api.example/call.do?cmd=god.takeReward";
			break;
		}
		this.mHttpMsg = mHttpMsg;
		this.type = type;
		// The connection is built once, so every request method on this instance posts to the URL
		// chosen here.
		conn = new HttpConnect(url, this, context);
	}

	public void requestMain(String uid, int pageIndex) {
		this.pageIndex = pageIndex;
		byte[] result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			jsonObject.put("pageIndex", pageIndex);
			// The POST body is the bytes of the encrypted JSON text, using the platform default
			// charset.
			result = DESencryption.getEncString(jsonObject.toString()).getBytes();

		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}

	
	public void requestCard(String uid, boolean isFreeSys) {
		byte[] result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			this.isFreeSys = isFreeSys;
			// The boolean maps to a numeric type field: true sends 0, false sends 1.
			if(isFreeSys)
			jsonObject.put("type",0);
			else
			jsonObject.put("type",1);
			result = DESencryption.getEncString(jsonObject.toString()).getBytes();

		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}
	
	public void requestVisitList(int id, int page, String lid) {
		byte[] result = null;
		try {
			pageIndex = page;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("pageIndex", page);
			jsonObject.put("lid", lid);
			result = DESencryption.getEncString(jsonObject.toString()).getBytes();

		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}
	
	public void requestType(String uid) {
		byte[] result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			result = DESencryption.getEncString(jsonObject.toString()).getBytes();

		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}
	public void requestPublish(String uid, int godCode, String loginKey,int index) {
		byte[] result = null;
		try {
			// index is only stored for the reply's despatch; the body carries uid, godCode and
			// loginKey.
			pageIndex = index;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			jsonObject.put("godCode", godCode);
			jsonObject.put("loginKey", loginKey);
			result = DESencryption.getEncString(jsonObject.toString()).getBytes();

		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}

	/**
	 * This type parameter goes into the body only; the type field, which picks the decode branch,
	 * is not changed.
	 */
	public void requestVisit(String uid, int type, int id) {
		byte[] result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			jsonObject.put("type", type);
			jsonObject.put("id", id);
			result = DESencryption.getEncString(jsonObject.toString()).getBytes();

		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}


	@Override
	public void handleError(String str) throws IOException {
		// Transport errors are reported with code -1, unlike decode failures, which go through
		// errInfo.
		mHttpMsg.handleErrorInfo(str, -1, type);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		// The raw reply text is logged in full before parsing.
		String temp = Tools.seekSep(in);
		Log.v(TAG, temp);
		try {
			// Used only as a decoder by the 2002, 2003 and 2004 branches.
			ManitoData data=new ManitoData();
			JSONObject ob = new JSONObject(temp);
			// A missing state key reads as false and so takes the error branch.
			boolean state = ob.optBoolean("state");
			if (state) {
				switch (type) {
				case 2001:
					decodeMain(ob);
					break;
				case 2002:
					mHttpMsg.despatch(data.decodeCard(ob),  isFreeSys, null,
							type, pageIndex, 0);
					break;
				case 2003:
					mHttpMsg.despatch(data.decodeVisitList(ob),  ob.optInt("receiveNum"), null,
							type, pageIndex, 0);
					break;
				case 2004:
					mHttpMsg.despatch(data.decodeTypeList(ob),  ob.optInt("diamond"), null,
							type, pageIndex, 0);
					break;	
				case 2005:
					mHttpMsg.despatch(ob.optString("result"),  ob.optInt("diamond"), null,
							type, pageIndex, 0);
					break;	
					
				case 2006:
					int id = ob.optInt("id");
					String name = ob.optString("name");
					String uid = ob.optString("uid");
					int rewardNum = ob.optInt("rewardNum");
					// When id is positive the second argument is the uid string, otherwise it is
					// the int id itself; for example id 0 sends 0, while id 5 with uid "42" sends
					// "42".
					mHttpMsg.despatch(rewardNum, id > 0 ? uid : id, name,
							type, pageIndex, 0);
					break;
				
				}
			} else {
				// result defaults to 0 and msg to an empty string when the reply lacks them.
				int result = ob.optInt("result");
				String msg = ob.optString("msg", "");
				errInfo(mHttpMsg, type, result, msg);
			}
		} catch (Exception e) {
			// Invalid JSON and any exception thrown while decoding or dispatching end here with
			// code 0 and a fixed retry message.
			errInfo(mHttpMsg, type, 0, "请求失败，请稍后再试...");
		}
	}
	
	/**
	 * Reads the "result" object, builds an optional system entry from systemGod and a list from
	 * userGod, then despatches both with the buyTips text; if "result" is absent, the null access
	 * throws and decode reports the fixed failure.
	 */
	private void decodeMain(JSONObject ob) throws Exception{
	    JSONObject  obj = ob.optJSONObject("result");
	    // Stays null when the reply has no systemGod object, and is passed on as null.
	    ManitoData sysData=null;
	    JSONObject ob2 = obj.optJSONObject("systemGod");
	    if(ob2 != null){
	    sysData = new ManitoData();
	    sysData.setIcon(ob2.optString("icon"));
	    sysData.setResetTime(ob2.optInt("resetTime"));
	    sysData.setStatus(ob2.optInt("status"));
	    }
	    List<ManitoData> userGods=new ArrayList<ManitoData>();
	    JSONArray array  = obj.optJSONArray("userGod");
	    // A missing userGod array leaves the list empty, so the receiver always gets a list, never
	    // null.
	    if(array != null){
	    for(int i = 0 ; i < array.length() ; i++){
	    	 ManitoData data=new ManitoData();
	    	 JSONObject o = array.optJSONObject(i);
	    	 data.decodeMain(o);
	    	 userGods.add(data);
	    }
	    }
	    mHttpMsg.despatch(userGods, sysData, obj.optString("buyTips"), type, pageIndex, 0);
	}

}
