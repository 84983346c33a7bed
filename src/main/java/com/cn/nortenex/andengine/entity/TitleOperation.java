/*
 * Requests title data for one operation code that is fixed when the object is built, and decodes
 * the reply into TitleInfo lists or a single TitleInfo for HttpMsg. The constructor maps the code
 * to a command endpoint and creates the HttpConnect. The caller then invokes the request method
 * matching that code, which encodes a small JSON body and starts the connection.
 * getTitleDetailList, getTitleDetailListOther and changeTitleStatus keep state and position in
 * fields, and decode echoes these back for codes 1330, 1331 and 1332. Failures become
 * handleErrorInfo calls that carry the code.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.TitleInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TitleOperation extends BaseRequstClass  implements IHttpListener,IHttpUrl{
	
	public static final String TAG = "TitleOperation";
	public HttpConnect conn = null;
	Context context;
	private HttpMsg httpMsg;
	private int type;
	/**
	 * Set only by the two detail requests and echoed back unchanged in their despatch.
	 */
	private int position;
	/**
	 * Holds the category passed to a detail request or the status passed to changeTitleStatus.
	 * decode reports it back for codes 1330 to 1332.
	 */
	private int state;
	
	/**
	 * A code with no case here keeps the empty default url when the connection is created.
	 */
	public TitleOperation(Context context, HttpMsg httpMsg,int type){
		this.context = context;
		this.httpMsg = httpMsg;
		this.type = type;
		String url = "";
		switch (type) {
		case 1328:
			url = "http://api.example/call.do?cmd=title.getMyTitle";
			break;
		case 1329:
			url = "http://api.example/call.do?cmd=title.getOtherTitle";
			break;
		case 1330:
			url = "http://api.example/call.do?cmd=title.getTitleCode";
			break;
		case 1331:
			url = "http://api.example/call.do?cmd=title.getTitleInfo";
			break;
		case 1332:  //修改头衔状态
			url = "http://api.example/call.do?cmd=title.changeStatus";
			break;
		case 1338:
			url = "http://api.example/call.do?cmd=title.getUsingTitleInfo";
			break;
		}
		conn = new HttpConnect(url, this, context);
	}

	@Override
	public void handleError(String error) throws IOException {
		// Connection errors report result 0 with this object's fixed code.
		httpMsg.handleErrorInfo(error, 0, type);

	}

	/**
	 * loginKey is added only when it is non-null. A failure while encoding leaves sendBytes null
	 * with nothing logged, and that null is still posted.
	 */
	public void getTitleList(String uid,String loginKey){
		byte[] sendBytes = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			if(loginKey != null){
				jsonObject.put("loginKey", loginKey);
			}
			sendBytes =
					DESencryption.getEncString(jsonObject.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(sendBytes);
		conn.start();
	}
	/**
	 * 获取头衔详情
	 * @param uid  自己的uid
	 * @param type 当前类别
	 */
	public void getTitleDetailList(String uid,int type,int postion){
		// The parameter named type shadows the field, so the request code is unchanged; the
		// category value is kept in state instead.
		this.position = postion;
		this.state  = type;
		byte[] sendBytes = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			jsonObject.put("type", type);
			sendBytes = 
					DESencryption.getEncString(jsonObject.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(sendBytes);
		conn.start();
	}
	/**
	 * 获取其它人头衔详情
	 * @param uid  他人的id
	 * @param type  当前头衔的类别id
	 * @param postion  当前类别的逆序id
	 * @param titleCode  头衔id
	 */
	public void getTitleDetailListOther(String uid,int type,int postion,int titleCode){
		// type and postion are recorded only so the reply can report them; the body sends just uid
		// and titleCode.
		this.position = postion;
		this.state  = type;
		byte[] sendBytes = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			jsonObject.put("titleCode", titleCode);
			sendBytes = 
					DESencryption.getEncString(jsonObject.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(sendBytes);
		conn.start();
	}
	
	/**
	 * 改变头衔状态使用或不使用
	 * @param uid
	 * @param titleCode
	 * @param status
	 */
	public void changeTitleStatus(String uid,int titleCode,int status){
		byte[] sendBytes = null;
		// Kept so the 1332 reply can report the new status back to the caller.
		this.state = status;
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("uid", uid);
			jsonObject.put("status", status);
			jsonObject.put("titleCode", titleCode);
			sendBytes = 
					DESencryption.getEncString(jsonObject.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(sendBytes);
		conn.start();
	}
	
	public void getUsingTitle(String uid,String tid,String loginKey){
		byte[] sendBytes = null;
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("uid", uid);
			jsonObject.put("tid", tid);
			// With org.json, putting a null value removes the key, so null arguments are simply
			// absent from the body.
			jsonObject.put("loginKey", loginKey);
			sendBytes = 
					DESencryption.getEncString(jsonObject.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(sendBytes);
		conn.start();
	}

	@Override
	public void decode(InputStream is) throws IOException {
		
		try {
			String result = Tools.seekSep(is);
			Log.v("TitleOperation", result);
			JSONObject jsonObject = new JSONObject(result);
			// getBoolean throws when "state" is missing or not a boolean; the catch then reports
			// the generic failure.
			boolean state = jsonObject.getBoolean("state");
			if(state){
				switch (type) {
				case 1328://获取我的头衔列表
					// optString returns the text of "result" even when it holds an array, and
					// returnTitleList parses that text again.
					String resultString = jsonObject.optString("result","");
					returnTitleList(resultString);
					break;
				case 1329:
					String resultString2 = jsonObject.optString("result","");
					returnTitleList(resultString2);
					break;
				case 1330:
					String resultString3 = jsonObject.optString("result","");
					// Code 1330 stamps every item with the reply's "index"; code 1331 stamps 0.
					returnTitleDetailList(resultString3,jsonObject.optInt("index",0));
					break;
				case 1331:
					String resultString4 = jsonObject.optString("result","");
					returnTitleDetailList(resultString4,0);
					break;
				case 1332://改变头衔状态使用或不使用
					// No payload is read; only the stored status and position go back.
					httpMsg.despatch(null, null, null, type, this.state,
							this.position);
					break;
				case 1338:
					String resultString5 = jsonObject.optString("result","");
					// "result" must be an object's text here; an empty value makes the JSONObject
					// constructor throw, and that becomes the generic failure.
					JSONObject jsonObject5 = new JSONObject(resultString5);
					TitleInfo titleInfo = new TitleInfo();
					titleInfo.parsingTitleDetail(jsonObject5);
					httpMsg.despatch(titleInfo, null, null, type, 0,0);
					break;
				default:
					break;
				}
			}else{
				int result2=jsonObject.optInt("result");
				String resultInfo=jsonObject.optString("msg", "");
				// The server's numeric result goes with the message so the receiver can tell error
				// kinds apart.
				userErrInfo(result2,resultInfo);
			}
			
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	private void userErrInfo(int result,String msg){
		// Missing or empty messages, and the literal text "null", are replaced by returnErrInfo
		// for that result.
		if(msg==null||msg.equals("")||msg.equals("null"))
			msg=returnErrInfo(result);
		httpMsg.handleErrorInfo(msg, result,type);
	}
	//请求头衔列表时候处理
		private void returnTitleList(String info) {
			// When MyTool.stringValid rejects the text, an empty list is still despatched. An
			// element that is not an object makes getJSONObject throw, so the whole list is
			// dropped in favour of the generic error.
			try {
				List<TitleInfo> list = new  ArrayList<TitleInfo>();
				if(MyTool.stringValid(info)){
					JSONArray jsonArray = new JSONArray(info);
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						TitleInfo titleInfo = new TitleInfo();
						titleInfo.parsingTitleList(jsonObject);
						list.add(titleInfo);
					}
				}
				httpMsg.despatch(list, null, null, type, 0,0);
			} catch (Exception e) {
				httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
			}
		}
		//请求头衔详情列表时候处理
		private void returnTitleDetailList(String info,int index2) {
			// Same shape as returnTitleList. Each item is parsed as a detail and tagged with
			// index2, and the stored state and position accompany the list.
			try {
				List<TitleInfo> list = new ArrayList<TitleInfo>();
				if(MyTool.stringValid(info)){
					JSONArray jsonArray  = new JSONArray(info);
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						TitleInfo titleInfo = new TitleInfo();
						titleInfo.parsingTitleDetail(jsonObject);
						titleInfo.setIndex(index2);
						list.add(titleInfo);
					}
				}
				httpMsg.despatch(list, null, null, type, this.state, this.position);
			} catch (Exception e) {
				httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
			}
		}
}
