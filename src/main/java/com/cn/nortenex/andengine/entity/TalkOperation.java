/*
 * Builds a JSON request from a parameter map, posts it over one HttpConnect, and turns the JSON
 * reply into model objects passed to HttpMsg. A caller picks a request code by calling one of the
 * requestNewActions variants. That method stores the code, and for the paged variant also a page
 * index, in fields. When decode or handleError runs, those stored values choose the parsing branch
 * and are echoed back through despatch or handleErrorInfo. Because the code and page index live in
 * fields, a second request on the same object replaces the values the pending reply will be
 * decoded with. The private helpers each turn one JSON array or object into model instances.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.AnonymousInfo;
import com.cn.nortenex.andengine.model.TalkAwardAccountInfo;
import com.cn.nortenex.andengine.model.TalkAwardInfo;
import com.cn.nortenex.andengine.model.TalkCommentNewInfo;
import com.cn.nortenex.andengine.model.TalkGiftInfo;
import com.cn.nortenex.andengine.model.TalkLabelInfo;
import com.cn.nortenex.andengine.model.TalkNewInfo;
import com.cn.nortenex.andengine.model.UserInfo;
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

public class TalkOperation extends BaseRequstClass implements IHttpUrl ,
IHttpListener{
	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private String TAG=getClass().getName();
	private HttpMsg mHttpMsg;
	private HttpConnect conn ;
	/**
	 * Request code set by the latest request method; decode switches on it and every callback
	 * reports it.
	 */
	private int type;
	/**
	 * Set only by requestNewActionsWithPageIndex; the other request methods keep the previous
	 * value, which starts at 0. Most despatch calls echo it back.
	 */
	private int pageIndex;
	/**
	 * cmd is the connection target and is only logged here. Each instance holds one connection, so
	 * every request from this object goes to the same cmd.
	 */
	public TalkOperation(Context context ,HttpMsg httpMsg,String cmd){
		mHttpMsg=httpMsg;
		Log.v(TAG, cmd);
		conn = new HttpConnect(cmd, this,context);
	}
    /**
     * Copies every non-null map entry into a JSON object, passes its text through
     * DESencryption.getEncString, and posts the resulting bytes. For example, {uid=7, key=null}
     * sends only uid. Any exception here, including a null params map, is printed, and sendBytes
     * stays null; that null is still handed to setPostData before start.
     */
    public void requestNewActions(final int type,Map<String,String> params) {
    	this.type=type;
    	byte[] sendBytes = null;
		try {
			JSONObject jsonObject=new JSONObject();
			Iterator<String> it = params.keySet().iterator();
			while(it.hasNext()){
				String key=it.next();
				Object value=params.get(key);
				if(value!=null){
					jsonObject.put(key,value);
				}
			}  
			Log.v(TAG, jsonObject.toString());
			// getBytes() without an argument uses the platform default charset.
			sendBytes =
				   		DESencryption.getEncString(jsonObject.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}     
		conn.setPostData(sendBytes);
		conn.start();
	}
	/**要传参数类型为object的参数*/
    public void requestNewActionsObject(final int type,Map<String,Object> params) {
    	// Same flow as requestNewActions, but the values are Objects. Numbers, booleans or nested
    	// JSONObject and JSONArray values therefore keep their JSON type instead of arriving as
    	// strings.
    	this.type=type;
    	byte[] sendBytes = null;
		try {
			JSONObject jsonObject=new JSONObject();
			Iterator<String> it = params.keySet().iterator();
			while(it.hasNext()){
				String key=it.next();
				Object value=params.get(key);
				if(value!=null){
					jsonObject.put(key,value);
				}
			}  
			Log.v(TAG, jsonObject.toString());
			sendBytes =
				   		DESencryption.getEncString(jsonObject.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}     
		conn.setPostData(sendBytes);
		conn.start();
	}
    public void requestNewActionsWithPageIndex(final int type,Map<String,String> params,final int pageIndex) {
    	this.type=type;
    	// decode echoes this value back for most codes; code 5064 instead reports the "pageIndex"
    	// field from the reply.
    	this.pageIndex=pageIndex;
    	byte[] sendBytes = null;
		try {
			JSONObject jsonObject=new JSONObject();
			Iterator<String> it = params.keySet().iterator();
			while(it.hasNext()){
				String key=it.next();
				Object value=params.get(key);
				if(value!=null){
					jsonObject.put(key,value);
				}
			}  
			Log.v(TAG, jsonObject.toString());
			sendBytes =
				   		DESencryption.getEncString(jsonObject.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}     
		conn.setPostData(sendBytes);
		conn.start();
	}
	@Override
	public void handleError(String error) throws IOException {
		// Transport errors carry result 0 together with the stored request code.
		mHttpMsg.handleErrorInfo(error, 0, type);
	}

	@Override
	public void decode(InputStream is) throws IOException {
		
		// The text must parse as one JSON object; otherwise the constructor throws and the final
		// catch reports the generic failure message.
		String info=Tools.seekSep(is);
		Log.v(TAG, info);
		try {
			JSONObject jsonObject=new JSONObject(info);
			// optBoolean gives false when "state" is missing or is not a boolean, so such replies
			// take the error branch.
			if(jsonObject.optBoolean("state")){
				// Each branch calls despatch(first, second, third, type, pageIndex, extra). A code
				// with no case, which is any code outside 5050 to 5080, gets no callback at all.
				switch(type){
				// Codes 5050, 5062 and 5077 share decodeTalkNew, which reads the "dts" array into
				// a list.
				case 5050:
					decodeTalkNew(jsonObject);
					break;
				case 5051:
					mHttpMsg.despatch(jsonObject.optString("id",""), null, null, type, pageIndex, 0);
					break;
				case 5052:
					// When "anonymous" exists, both "anonymous" and "userInfo" must be objects.
					// optJSONObject returns null for a missing key, and decodeAnoyousInfo would
					// then throw; the outer catch turns that into the generic failure.
					if (jsonObject.has("anonymous")) {
						AnonymousInfo anonymous = decodeAnoyousInfo(jsonObject.optJSONObject("anonymous"));
						AnonymousInfo trueInfo = decodeAnoyousInfo(jsonObject.optJSONObject("userInfo"));
						mHttpMsg.despatch(anonymous, trueInfo, null, type, pageIndex, 0);
					}else{
						mHttpMsg.despatch(jsonObject.optString("msg",""), null, null, type, pageIndex, 0);
					}
					break;
				case 5053:
					mHttpMsg.despatch(jsonObject.optString("id",""), null, null, type, pageIndex, 0);
					break;
				case 5054:
					// The second argument is the reply's "pageNum", or 0 when it is absent.
					List<TalkCommentNewInfo> comment1=decodeTalkCommentList(jsonObject, "dts");
					mHttpMsg.despatch(comment1, jsonObject.optInt("pageNum",0), null, type, pageIndex, 0);
					break;
				case 5055:
					mHttpMsg.despatch(jsonObject.optInt("num",0), null, null, type, pageIndex, 0);
					break;
				case 5056:
					mHttpMsg.despatch(jsonObject.optString("msg",""), null, null, type, pageIndex, 0);
					break;
				case 5057:
					TalkNewInfo talkinfo=decodeTalkInfo(jsonObject);
					// A missing "plsHost" or "plsNewest" array yields an empty list, not null. The
					// reply's "pageNum" goes in the last despatch slot.
					List<TalkCommentNewInfo> plsHost=decodeCommentNewInfos(jsonObject, "plsHost");
					List<TalkCommentNewInfo> plsNewest=decodeCommentNewInfos(jsonObject, "plsNewest");
					mHttpMsg.despatch(talkinfo, plsHost, plsNewest, type, pageIndex, jsonObject.optInt("pageNum", 0));

					break;
				case 5058:
					mHttpMsg.despatch(jsonObject.optString("msg",""), null, null, type, pageIndex, 0);
					break;
				case 5059:
					mHttpMsg.despatch(jsonObject.optString("msg",""), null, null, type, pageIndex, 0);
					break;
				case 5060:
					List<TalkCommentNewInfo> comment=decodeTalkCommentList(jsonObject, "dts");
					mHttpMsg.despatch(comment, jsonObject.optInt("pageNum",0), null, type, pageIndex, 0);

					break;
				case 5061:
					mHttpMsg.despatch(jsonObject.optBoolean("has",false), null, null, type, pageIndex, 0);
					break;
				case 5062:
					decodeTalkNew(jsonObject);
					break;
				case 5063:
					List<TalkNewInfo> talkInfosPl=decodeTalkList(jsonObject);
					mHttpMsg.despatch(talkInfosPl, jsonObject.optInt("pageEndId",0), null, type, pageIndex, 0);
					break;
				case 5064:
					// Unlike 5057, this case tolerates a missing detail. optString returns "" for
					// an absent key, so talkinfos stays null and plsHosts stays an empty list. The
					// page index comes from the reply, not from the field.
					TalkNewInfo talkinfos=null;
					if (!"".equals(jsonObject.optString("dtDeTail"))) 
						talkinfos=decodeTalkInfo(jsonObject);
					List<TalkCommentNewInfo> plsHosts=new ArrayList<TalkCommentNewInfo>();
					if (!"".equals(jsonObject.optString("plsHost"))) 
						plsHosts=decodeCommentNewInfos(jsonObject, "plsHost");
					List<TalkCommentNewInfo> plsNewest2=decodeCommentNewInfos(jsonObject, "plsNewest");
					mHttpMsg.despatch(talkinfos, plsHosts, plsNewest2, type, jsonObject.optInt("pageIndex",0), jsonObject.optInt("pageNum", 0));
					break;
				case 5065:
					mHttpMsg.despatch(jsonObject.optString("msg"), null, null, type, pageIndex, 0);
					break;
				case 5066:
					// One label object is decoded from "label"; the second and third despatch
					// slots are null.
					TalkLabelInfo labelInfo=new TalkLabelInfo();
					labelInfo.decodeLabel(jsonObject.optJSONObject("label"));
					mHttpMsg.despatch(labelInfo, null, null, type, pageIndex, 0);
					break;
				case 5067:
					mHttpMsg.despatch(decodeUsrLabels(jsonObject, "labels"),null, null, type, pageIndex, 0);
					break;
				case 5068:
					mHttpMsg.despatch(decodeUsrLabels(jsonObject, "labels"),null, null, type, pageIndex, 0);
					break;
				case 5069:
					// Despatches the gift list first, then the decoded account and the basic user
					// info.
					UserInfo user=new UserInfo();
					user.parseUserinfoBasic(jsonObject.optJSONObject("user"));
					TalkAwardAccountInfo account=new TalkAwardAccountInfo();
					account.decodeAccount(jsonObject.optJSONObject("account"));
					mHttpMsg.despatch(decodeTalkGift(jsonObject),account, user, type, pageIndex, 0);
					break;
				case 5070:
					mHttpMsg.despatch(jsonObject.optString("msg"),null, null, type, pageIndex, 0);
					break;
				case 5071:
					mHttpMsg.despatch(decodeAwardInfo(jsonObject),jsonObject.optString("rewardNum",""), null, type, pageIndex, 0);
					break;
				case 5072:
					// Sends the labels with "totalNum" and "num", each defaulting to 0.
					mHttpMsg.despatch(decodeUsrLabels(jsonObject, "labels"),jsonObject.
							optInt("totalNum",0), jsonObject.optInt("num",0), type, pageIndex, 0);
					break;
				case 5073:
					mHttpMsg.despatch(decodeUsrLabels(jsonObject, "hotLabels"),null, null, type, pageIndex, 0);
					break;
				case 5074:
					mHttpMsg.despatch(jsonObject.optString("dtNum"), jsonObject.optString("plNum"), null, type, pageIndex, 0);
					break;
				case 5075:
					mHttpMsg.despatch(jsonObject.optString("msg"), jsonObject.optString("dtId",""), null, type, pageIndex, 0);
					break;
				case 5076:
					mHttpMsg.despatch(jsonObject.optString("msg"), null, null, type, pageIndex, 0);
					break;
				case 5077:
					decodeTalkNew(jsonObject);
					break;
				case 5078:
					mHttpMsg.despatch(jsonObject.optString("msg"),null, null, type, pageIndex, 0);
					break;	
				case 5079:
					mHttpMsg.despatch(jsonObject.optString("msg"),null, null, type, pageIndex, 0);
					break;	
				case 5080:
					TalkNewInfo talkinfo2=decodeTalkInfo(jsonObject);
					List<TalkCommentNewInfo> plsHost2=decodeCommentNewInfos(jsonObject, "plsHost");
					mHttpMsg.despatch(talkinfo2, plsHost2, null, type, pageIndex, 0);
					break;
				default:
					break;
				}
			}else{
				// optInt and optString default to 0 and "". A non-empty msg goes through errInfo;
				// an empty one reaches handleErrorInfo directly with empty text and the server
				// result.
				int result=jsonObject.optInt("result");
				String msg=jsonObject.optString("msg");
				if (msg!=null&&!msg.equals("")) {
					// Only for code 5070 with result 601 is the message replaced by
					// "costBean;costJewel". For example, costBean 30 and costJewel 2 give "30;2",
					// and missing fields count as 0. This path is reached only when msg is
					// non-empty.
					if(type==5070){
						if (result==601) {
							errInfo(mHttpMsg, type, result, jsonObject.optInt("costBean", 0)+";"+jsonObject.optInt("costJewel", 0));
						}else if (result==600) {
							errInfo(mHttpMsg, type, result, msg);
						}else{
							errInfo(mHttpMsg, type, result, msg);
						}
					}else	
					errInfo(mHttpMsg, type, result, msg);
				}else{
					mHttpMsg.handleErrorInfo("", result, type);
				}
			}
		} catch (Exception e) {
			// Any exception from parsing, the helpers or a despatch call ends here. It is reported
			// with result 0 and a fixed retry message.
			e.printStackTrace();
			errInfo(mHttpMsg, type, 0, "请求失败，请稍后再试...");
		}
	}
	/**
	 * Each element of the named array becomes one TalkCommentNewInfo, kept in array order. A
	 * missing or non-array field returns an empty list.
	 */
	private List<TalkCommentNewInfo> decodeCommentNewInfos(JSONObject jsonObject,String filed){
		List<TalkCommentNewInfo> mListInfos=new ArrayList<TalkCommentNewInfo>();
	
		JSONArray jsonArr=jsonObject.optJSONArray(filed);
		if (jsonArr!=null) {
			for (int j = 0; j < jsonArr.length(); j++) {
				JSONObject json = jsonArr.optJSONObject(j);
				TalkCommentNewInfo mTalkCommentNewInfo=new TalkCommentNewInfo();
				mTalkCommentNewInfo.unmashalTalkCommentInfo(json);
				mListInfos.add(mTalkCommentNewInfo);
			}
		}
		return mListInfos;
	}
	/**
	 * Same pattern as the comment decoder, for label objects under the given key.
	 */
	private List<TalkLabelInfo> decodeUsrLabels(JSONObject jsonObject,String filed){
		List<TalkLabelInfo> mListInfos=new ArrayList<TalkLabelInfo>();
	
		JSONArray jsonArr=jsonObject.optJSONArray(filed);
			if (jsonArr!=null) {
			
			for (int j = 0; j < jsonArr.length(); j++) {
				JSONObject json = jsonArr.optJSONObject(j);
				TalkLabelInfo mTalkLabel=new TalkLabelInfo();
				mTalkLabel.decodeLabel(json);
				mListInfos.add(mTalkLabel);
			}
		}
		return mListInfos;
	}
	/**
	 * Reads the "gifts" array in order; returns an empty list when it is missing.
	 */
	private List<TalkGiftInfo> decodeTalkGift(JSONObject jsonObject){
		List<TalkGiftInfo> mListInfos=new ArrayList<TalkGiftInfo>();
	
		JSONArray jsonArr=jsonObject.optJSONArray("gifts");
			if (jsonArr!=null) {
			
			for (int j = 0; j < jsonArr.length(); j++) {
				JSONObject json = jsonArr.optJSONObject(j);
			    TalkGiftInfo talkGiftInfo=new TalkGiftInfo();
			    talkGiftInfo.decodeTalkGift(json);
			    mListInfos.add(talkGiftInfo);
			}
		}
		return mListInfos;
	}
	/**
	 * Reads the "rewards" array in order; returns an empty list when it is missing.
	 */
	private List<TalkAwardInfo> decodeAwardInfo(JSONObject jsonObject){
		List<TalkAwardInfo> mListInfos=new ArrayList<TalkAwardInfo>();
	
		JSONArray jsonArr=jsonObject.optJSONArray("rewards");
			if (jsonArr!=null) {
			
			for (int j = 0; j < jsonArr.length(); j++) {
				JSONObject json = jsonArr.optJSONObject(j);
				TalkAwardInfo  talkTalkAwardInfo=new TalkAwardInfo();
				talkTalkAwardInfo.decodeAwardInfo(json);
				mListInfos.add(talkTalkAwardInfo);
			}
		}
		return mListInfos;
	}
	/**
	 * object must be non-null. Absent fields become "" or false rather than failing.
	 */
	private AnonymousInfo decodeAnoyousInfo(JSONObject object){
		AnonymousInfo entity=new AnonymousInfo();
		entity.setId(object.optString("id", ""));
		entity.setName(object.optString("name", ""));
		entity.setImgurl(object.optString("imgurl", ""));
		entity.setSelf(object.optBoolean("self", false));
		entity.setStatus(object.optString("status", ""));
		return entity;
	}
	/**
	 * Reads "dts" into TalkNewInfo items, keeping array order.
	 */
	private List<TalkNewInfo> decodeTalkList(JSONObject jsonObject) throws Exception{
		List<TalkNewInfo> mListInfos=new ArrayList<TalkNewInfo>();
		JSONArray jsonArr=jsonObject.optJSONArray("dts");
			if (jsonArr!=null) {
			for (int j = 0; j < jsonArr.length(); j++) {
				JSONObject json = jsonArr.optJSONObject(j);
				TalkNewInfo mTalkInfo=new TalkNewInfo();
				mTalkInfo.unmashalTalkInfo(json);
				mListInfos.add(mTalkInfo);
			}
		}
		return mListInfos;
	}
	/**
	 * Passes the "dtDeTail" object as is, so when that key is absent the unmarshal call receives
	 * null.
	 */
	private TalkNewInfo decodeTalkInfo(JSONObject jsonObject) throws Exception{
		TalkNewInfo mTalkInfo=new TalkNewInfo();
		JSONObject json = jsonObject.optJSONObject("dtDeTail");
		mTalkInfo.unmashalTalkInfo(json);
		
		return mTalkInfo;
	}
	private List<TalkCommentNewInfo> decodeTalkCommentList(JSONObject jsonObject,String filed) throws Exception{
		List<TalkCommentNewInfo> mListInfos=new ArrayList<TalkCommentNewInfo>();
		JSONArray jsonArr=jsonObject.optJSONArray(filed);
			if (jsonArr!=null) {
			for (int j = 0; j < jsonArr.length(); j++) {
				JSONObject json = jsonArr.optJSONObject(j);
				TalkCommentNewInfo mTalkCommentNewInfo=new TalkCommentNewInfo();
				mTalkCommentNewInfo.unmashalTalkCommentInfo(json);
				mListInfos.add(mTalkCommentNewInfo);
			}
		}
		return mListInfos;
	}
	/**
	 * Reports the list with the stored code and page index, leaving the other slots null.
	 */
	private void decodeTalkNew(JSONObject jsonObject) throws Exception{
		List<TalkNewInfo> talkInfos=decodeTalkList(jsonObject);
		mHttpMsg.despatch(talkInfos, null, null, type, pageIndex, 0);
	}
}
