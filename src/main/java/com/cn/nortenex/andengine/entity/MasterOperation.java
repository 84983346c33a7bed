/*
 * Drives a family of requests for the mentor and apprentice feature, each instance bound to one
 * type code that selects a command URL in the constructor and the reply branch in decode. The send
 * methods build a JSON body, often with a numeric "type" sub-code of their own, DES-encrypt its
 * text, post it through the shared HttpConnect and start it. They also store tid, messageId,
 * position, pageIndex or requstType, which decode and its return helpers later echo into
 * HttpMsgMaster's despatch and despatchMaster calls. Successful replies are parsed into model
 * objects such as UserInfo, MasterInfo or MasterGiftInfo; failed ones are reported through
 * handleErrorInfo, with codes 600 and 601 receiving the raw reply text.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsgMaster;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.BeanTaskInfo;
import com.cn.nortenex.andengine.model.MasterGiftInfo;
import com.cn.nortenex.andengine.model.MasterInfo;
import com.cn.nortenex.andengine.model.MasterInfoNewType;
import com.cn.nortenex.andengine.model.MasterLevelInfo;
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

public class MasterOperation extends BaseRequstClass implements IHttpListener,
		IHttpUrl {
	/**
	 * One connection per instance, created in the constructor with this object as its listener.
	 */
	public HttpConnect conn = null;
	Context context;
	private HttpMsgMaster httpMsg;
	private int type;
	private String tid;// 被申请的师傅ID或者徒弟ID
	/**
	 * Last argument of despatchMaster; set to the body sub-type by getRecommdList and
	 * getPracticeData, or to the constructor type by sendMasterMainData.
	 */
	private int requstType;
	private String messageId; 
	/**
	 * Caller-supplied index echoed back as the last despatch argument so the receiver can find the
	 * item the reply concerns.
	 */
	private int position;
	/**
	 * Set by the paged requests and echoed in every despatch.
	 */
	private int pageIndex;
    public static final String TAG ="MasterOperation";
	// 申请类
	public MasterOperation(Context context, HttpMsgMaster mHttpMsg, int type) {
		this.context = context;
		httpMsg = mHttpMsg;
		this.type = type;
		// any type not listed below uses the info command
		String url = "http://api.example/call.do?cmd=mobileTeacher.info";
		// Cases 2104 to 2114, 2121 and 21106 post to handler; 2103, 2115 to 2120 and 2122 post to
		// list; every other type, including 2101, keeps the info URL.
		switch (type) {
		case 2104:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 2105:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 21106:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 2107:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 2108:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 2109:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 2110:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 2111:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 2112:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 2113:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 2114:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 2121:
			url = "http://api.example/call.do?cmd=mobileTeacher.handler";
			break;
		case 2115:
			url = "http://api.example/call.do?cmd=mobileTeacher.list";
			break;
		case 2103:
			url = "http://api.example/call.do?cmd=mobileTeacher.list";
			break;
		case 2116:
			url = "http://api.example/call.do?cmd=mobileTeacher.list";
			break;
		case 2117:
			url = "http://api.example/call.do?cmd=mobileTeacher.list";
			break;
		case 2118:
			url = "http://api.example/call.do?cmd=mobileTeacher.list";
			break;
		case 2119:
			url = "http://api.example/call.do?cmd=mobileTeacher.list";
			break;
		case 2120:
			url = "http://api.example/call.do?cmd=mobileTeacher.list";
			break;
		case 2122:
			url = "http://api.example/call.do?cmd=mobileTeacher.list";
			break;
		}
		conn = new HttpConnect(url, this, context);
	}
	
	//师父信息请求
	public void sendMasterMainData(String uid) {
		// Records the constructor type so a later despatchMaster reports it as the request kind.
		requstType = type;
		byte[] result = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", uid);
			result = DESencryption.getEncString(jsonObject.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}
	
	/**
	 * Copies each non-null map entry into the JSON body, so keys whose value is null are left out
	 * entirely; key order follows the map's own iteration order.
	 */
	public void sendMasterData(Map<String, Object> map,int postion){
		this.position=postion;
		byte[] result=null;
		 try {
			 JSONObject obj = new JSONObject();
			 Iterator<String> iter = map.keySet().iterator();
	         while (iter.hasNext()) {
	           String key = iter.next();
	           Object val = map.get(key);
	           if(val!= null){
	           obj.put(key, val); 
	           }
	           }
	         result=DESencryption.getEncString(obj.toString()).getBytes();
	         
			// The plain JSON body is logged before sending.
			Log.i(TAG, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		 conn.setPostData(result);
		 conn.start();
	}

	@Override
	public void handleError(String str) throws IOException {
		// Transport errors are reported with code 0.
		httpMsg.handleErrorInfo(str, 0, type);
	}

	// 获取推荐徒弟信息列表
	public void getRecommdList(int pageIndex, String uid, String loginKey,int type,List<Long> noUids) {
		this.pageIndex = pageIndex;
		this.requstType = type;
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("loginKey", loginKey);
			object.put("type", type);
			// noUids is sent as a JSON array of longs only when the list is non-null and
			// non-empty; otherwise the key is left out.
			if(noUids != null && noUids.size() != 0){
				JSONArray arr = new JSONArray();
				for(int i = 0 ; i < noUids.size() ; i ++ ){
					arr.put(noUids.get(i));
				}
				object.put("noUids", arr);
			}
			result = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}
	//获取练习生界面的数据
	public void getPracticeData(String uid, String loginKey,int type,String tid) {
		this.requstType = type;
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("loginKey", loginKey);
			object.put("type", type);
			object.put("tid", tid);
			result = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}
	
	
	public void getMainData(String uid, String loginKey) {
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("loginKey", loginKey);
			result = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}

	// 获取排行榜的信息列表
	public void getRankList(int pageIndex, String uid, String loginKey) {
		this.pageIndex = pageIndex;
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("loginKey", loginKey);
			object.put("page", pageIndex);
			// Rank requests use the key "page" rather than "pageIndex" and a fixed sub-type of 4.
			object.put("type", 4);
			result = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}

	// 获取徒弟信息列表的信息
	public void getDiscipleList(int pageIndex, String uid, String loginKey,
			String tempId, int state) {
		this.pageIndex = pageIndex;
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("loginKey", loginKey);
			object.put("page", pageIndex);
			// Apprentice lists use the fixed sub-type 5 with the other user's id as tid.
			object.put("type", 5);
			object.put("tid", tempId);
			// state is only sent when positive; 0 or a negative value omits the key.
			if (state > 0) {
				object.put("state", state);
			}
			result = DESencryption.getEncString(object.toString()).getBytes();
			Log.i(TAG, object.toString());
		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}

	// 徒弟实现任务的申请
	public void achieveTask(String loginKey, String uid, int code, int position) {
		this.position = position;
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("code", code);
			object.put("loginKey", loginKey);
			// Task completion sends a fixed tid of "0" and sub-type 11.
			object.put("tid", "0");
			object.put("type", 11);
			result = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}

	// 申请接口
	public void askOperation(String uid, String otherId, String loginKey,
			int position, int type,String messId) {
		// position, tid and messageId are kept so decode can echo them for types 2104 to 2109 and
		// 21106.
		this.position = position;
		this.tid = otherId;
		this.messageId = messId;
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("tid", otherId);
			object.put("loginKey", loginKey);
			object.put("type", type);
			result = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}

	// 逐出徒弟
	public void ExpulsionBemasterOperation(String uid, String tid,
			String loginKey, int type,int teacherApproveCost
			,int teacherRemoveFree,int teacherQuitFree,int costJewel) {
		this.tid = tid;
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("tid", tid);
			object.put("loginKey", loginKey);
			object.put("type", type);
			// Each sub-type adds its own optional field: 7 sends teacherApproveCost only when
			// positive, 8 sends teacherRemoveFree and 9 sends teacherQuitFree only when that value
			// is 0; for example type 8 with teacherRemoveFree 0 and costJewel -1 gives uid, tid,
			// loginKey, type and teacherRemoveFree but no costJewel.
			if(type == 7 ){
				if(teacherApproveCost > 0){
				object.put("teacherApproveCost", teacherApproveCost);
				}
			}else if( type == 8 ){
				if(teacherRemoveFree == 0){
				object.put("teacherRemoveFree",teacherRemoveFree);
				}
			}else if ( type == 9){
				if(teacherQuitFree == 0){
				object.put("teacherQuitFree",teacherQuitFree);
				}
			}
			// costJewel is sent for any value of 0 or more.
			if(costJewel > -1){
			object.put("costJewel", costJewel);
			}
			result = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(result);
		conn.start();
	}

	/**
	 * Parses the rank text as a JSON array of users, each read with parsingVisit plus a studentNum
	 * that defaults to 0; when MyTool.stringValid rejects the text, an empty list is despatched.
	 */
	private void returnRankList(String result) {
		try {
			List<UserInfo> list = new ArrayList<UserInfo>();
			if (MyTool.stringValid(result)) {
				JSONArray array = new JSONArray(result);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject lObj = array.getJSONObject(i);
					UserInfo tOrderTime = new UserInfo();
					tOrderTime.parsingVisit(lObj);
					tOrderTime.setStudentNum(lObj.optInt("studentNum", 0));
					list.add(tOrderTime);
				}
			}
			// Only this list reply echoes position; returnDisciple passes 0 instead.
			httpMsg.despatch(list, null, null, type, pageIndex, position);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}
	
	

	/**
	 * Builds one MasterInfo from the top-level fields, where a missing teacherApprove price
	 * defaults to 1000 and the other numbers to 0, and a task list from the "result" array text;
	 * any exception is reported as the fixed failure message.
	 */
	private void returnPracticeData(JSONObject object){
		try{
			MasterInfo masterInfo = new MasterInfo();
			masterInfo.parsingPractice(object);
	    	masterInfo.setProgress(object.optInt("progress", 0));
	    	masterInfo.setCostType(object.optInt("teacherRemoveCostType"));
	    	masterInfo.setPriceExpulsion(object.optInt("teacherRemove"));
	    	masterInfo.setPriceimmediately(object.optInt("teacherApprove", 1000));
	    	masterInfo.setTeacherApproveCostType(object.optInt("teacherApproveCostType"));
	    	String result = object.optString("result");
	    	List<BeanTaskInfo> taskInfos = new ArrayList<>();
	    	if (MyTool.stringValid(result)) {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject lObj = array.getJSONObject(i);
					BeanTaskInfo tOrderTime = new BeanTaskInfo();
					tOrderTime.parseMasterTask(lObj);
					taskInfos.add(tOrderTime);
				}
			}
	     // Passes requstType, recorded by getPracticeData, as the last argument.
	     httpMsg.despatchMaster(masterInfo, taskInfos, null, null,null, type, pageIndex, requstType);
		}catch(Exception e){
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}
	
	
	/**
	 * Picks the decoder from the "result" number: a negative value, including the default -1 for a
	 * missing key, means decodeNoMaster, 0 means decodeHasMaster and any positive value means
	 * decodeIsMaster. This helper has no try block of its own, so a runtime exception reaches
	 * decode's catch.
	 */
	private void returnMainData(JSONObject object){
		MasterInfoNewType masterInfoNewType = new MasterInfoNewType();
		int result=object.optInt("result", -1);
		if(result <0){
			masterInfoNewType.decodeNoMaster(object);
			
		}else if(result == 0 ){
			masterInfoNewType.decodeHasMaster(object);
			
		}else{
			masterInfoNewType.decodeIsMaster(object);
		
		}
		// Unlike the other despatchMaster calls, the last argument here is position, not
		// requstType.
		httpMsg.despatchMaster(masterInfoNewType, null, null, null, null, type, pageIndex, position);
	}
	
	
	/**
	 * Parses the reply's "result" text into users with parsingMasterInfo; used for types 2116 to
	 * 2118.
	 */
	private void returnDisciple(String result) {
		try {
			List<UserInfo> list = new ArrayList<UserInfo>();
			if (MyTool.stringValid(result)) {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject lObj = array.getJSONObject(i);
					UserInfo tOrderTime = new UserInfo();
					tOrderTime.parsingMasterInfo(lObj);
					list.add(tOrderTime);
				}
			}
			httpMsg.despatch(list, null, null, type, pageIndex, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * Despatches the recommended users together with the reply's noUids list, which stays null
	 * when that key is missing, rejected or an empty array.
	 */
	private void returnRecommendList(JSONObject object) {
		try {
			List<UserInfo> list = new ArrayList<UserInfo>();
			List<Long> ids = null;
			String result = object.optString("result");
			
			if (MyTool.stringValid(result)) {
				JSONArray array = new JSONArray(result);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject lObj = array.getJSONObject(i);
					UserInfo tOrderTime = new UserInfo();
					tOrderTime.parsingVisit(lObj);
					list.add(tOrderTime);
				}
			}
			// optString turns the noUids array back into JSON text, which is parsed again here.
			if(MyTool.stringValid(object.optString("noUids"))){
				JSONArray  tArray =new JSONArray(object.optString("noUids"));
				int length= tArray.length();
			if(length > 0){
				ids = new ArrayList<Long>();
				for(int  i=0 ; i< length ; i++){
					ids.add(tArray.getLong(i));	
				}
			  }
			}
			httpMsg.despatchMaster(list, null, null, null, ids, type, pageIndex, requstType);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	@Override
	public void decode(InputStream in) throws IOException {
		try {

			String temp = Tools.seekSep(in);
			Log.v(TAG, temp);
			// The reply text is logged in full, then parsed as one JSON object.
			JSONObject ob = new JSONObject(temp);
			// A missing state key reads as false and takes the error branch.
			boolean state = ob.optBoolean("state");
			if (state) {
				switch (type) {
				// 导师信息
				case 2101:
					returnMainData(ob);
				
					break;
				case 2103:
					returnPracticeData(ob);
					break;
				case 2104:
					// Types 2104 to 2109 and 21106 echo the tid and messageId stored by
					// askOperation.
					httpMsg.despatch(tid, messageId, null, type, pageIndex,
							position);
				
					break;
				case 2105:
					httpMsg.despatch(tid, messageId, null, type, pageIndex,
							position);
					
					break;
				case 2107:
					httpMsg.despatch(tid, messageId, null, type, pageIndex,
							position);
					
					break;
				case 2108:
					httpMsg.despatch(tid, messageId, null, type, pageIndex,
							position);
					
					break;
				case 2109:
					httpMsg.despatch(tid, messageId, null, type, pageIndex,
							position);
					
					break;
				case 2110:
					// Types 2110 to 2113 carry no payload, only type, pageIndex and position.
					httpMsg.despatch(null, null, null, type, pageIndex,
							position);
				
					break;
				case 2111:
					httpMsg.despatch(null, null, null, type, pageIndex,
							position);
					
					break;
				case 2112:
					httpMsg.despatch(null, null, null, type, pageIndex,
							position);
				
					break;
				case 2113:
					httpMsg.despatch(null, null, null, type, pageIndex,
							position);
				
					break;
					
				case 2114:
					// Uses the fixed success text when the reply has no "result" string.
					String msg = ob.optString("result", "领取成功");
					httpMsg.despatch(msg, null, null, type, pageIndex,
							position);
					break;
				// 排行榜
				case 2115:
					// The rank reply keeps its rows under "list", unlike the other list replies,
					// which use "result".
					returnRankList(ob.optString("list", ""));
					break;
				// 徒弟工会
				case 2116:
					returnDisciple(ob.optString("result", ""));
					break;
				// 徒弟邀请
				case 2117:
					returnDisciple(ob.optString("result", ""));
					break;
				case 2118:
					returnDisciple(ob.optString("result", ""));
					break;
				case 2119:
					returnRecommendList(ob);
					break;
				case 2120:
					returnRecommendList(ob);
					break;
				case 2121:
					returnMasterGift(ob);
					break;
				// 徒弟享受的特权
				case 2122:
					returnMasterLevel(ob);
					break;
				case 21106:
					httpMsg.despatch(tid, messageId, null, type, pageIndex,
							position);
					break;

				}
			} else {
				int result = ob.optInt("result");
				String info = ob.optString("msg", "");
				// For codes 600 and 601 the whole raw reply body is passed as the message, so the
				// handler can read its other fields.
				if(result == 601 || result == 600){
					httpMsg.handleErrorInfo(temp,result, type);
				}else {
					userErrInfo(result, info);
				}
			}
		} catch (Exception e) {
			// Invalid JSON or any exception from a helper or despatch is reported with code 0 and
			// the fixed retry message.
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}

	}
	
	/**
	 * Decodes the whole reply into a MasterLevelInfo and despatches it with the stored pageIndex
	 * and position.
	 */
	private void returnMasterLevel(JSONObject object){
		MasterLevelInfo masterLevelInfo = new MasterLevelInfo();
		masterLevelInfo.decodeMasterLevelInfo(object);
		httpMsg.despatch(masterLevelInfo, null, null, type, pageIndex,
				position);
	}
	
	
	/**
	 * Collects gift entries from the "result" array and despatches them with the bean and diamond
	 * counts, each defaulting to 0.
	 */
	private void returnMasterGift(JSONObject object){
		
		List<MasterGiftInfo> giftInfos = new ArrayList<>();
		// A missing "result" reads as an empty string here, so the list stays empty.
		if(!object.optString("result").equals("") && object.optString("result") != null){
		JSONArray tJSONArray = object.optJSONArray("result");
		for ( int i = 0 ; i < tJSONArray.length(); i++){
			MasterGiftInfo masterGiftInfo = new MasterGiftInfo();
		     masterGiftInfo.decodeMasterGift(tJSONArray.optJSONObject(i));
		     giftInfos.add(masterGiftInfo);
		}
		}
		httpMsg.despatch(giftInfos,object.optInt("bean", 0), object.optInt("diamond", 0), type, pageIndex,
				position);
	}
	
	
	/**
	 * Falls back to returnErrInfo's text for the code when the server message is null, empty or
	 * the literal "null"; both branches report the same code.
	 */
	private void userErrInfo(int code, String info) {
		if (info == null || info.equals("") || info.equals("null")) {
			info = returnErrInfo(code);
			httpMsg.handleErrorInfo(info, code,type);
		} else {
			httpMsg.handleErrorInfo(info, code,type);
		}
	}
}
