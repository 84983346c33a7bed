/*
 * Fetches one page of gift data for one of three lists: trade records, the gift-sending rank or
 * gift-package records. The constructor picks the list by type, picks the endpoint to match, and
 * starts an HttpConnect that is given this object as its listener. A caller then supplies the
 * encrypted uid/page body through one of the query methods. The response comes back through decode
 * into unmashal, which builds GiftInfo objects and despatches them with which to the HttpMsg_Rank
 * listener, or maps a failure code to an error message.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_Rank;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftRank implements IHttpUrl,IHttpListener{
	private static final String TAG="GiftRank";
	private HttpMsg_Rank listener;
	private HttpConnect conn;
	private int type;//1,2,3 分别对应：交易记录、送礼排行、礼包记录
	/**
	 * Passed back unchanged as the second argument of every despatch call; nothing else in this
	 * class reads it.
	 */
	private int which;
	private Context context;
	public GiftRank(HttpMsg_Rank listener,Context context,int type,int which){
		this.listener=listener;
		this.type=type;
		this.which=which;
		this.context=context;
		String url=null;
		// conn is always null at this point in the constructor, so each instance creates and
		// starts its own connection; a type other than 1, 2 or 3 leaves url null when it is handed
		// to HttpConnect.
		if(conn==null){
			if(type==1){
				url="http://www.service.example/call.do?cmd=record.getGiftTradeRecord";
			}else if(type==2){
				url="http://www.service.example/call.do?cmd=mobileGift.sendGiftRankQuey";
			}else if(type==3){
				url="http://www.service.example/call.do?cmd=mobileGift.recordGiftPackageQuery";
			}
			conn=new HttpConnect(url, this, context);
			conn.start();
		}
	}
	/**
	 * Builds a JSON body with uid and pageIndex, DES-encrypts its string form and hands the bytes
	 * to conn. The endpoint was fixed by type in the constructor, so calling this on an instance
	 * built with type 1 still posts to the trade-record endpoint.
	 */
	public void recordGiftPackageQuery(String uid,int page){
		byte []postData=null;
		try {
			JSONObject o=new JSONObject();
			o.put("uid", uid);
			o.put("pageIndex",page);
			// If building or encrypting throws, the exception is swallowed and postData is still
			// null when it reaches setPostData.
			postData=DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(postData);
	}
	/**
	 * Builds the same body as recordGiftPackageQuery; only the constructor's type decides where it
	 * goes.
	 */
	public void sendGiftRankQuey(String uid,int page){
		byte []postData=null;
		try {
			JSONObject o=new JSONObject();
			o.put("uid", uid);
			o.put("pageIndex",page);
			postData=DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(postData);
	}
	/**
	 * Builds the same body as the other two query methods.
	 */
	public void getGiftTradeRecord(String uid,int page){
		byte []postData=null;
		try {
			JSONObject o=new JSONObject();
			o.put("uid", uid);
			o.put("pageIndex",page);
			postData=DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(postData);
	}
	/**
	 * Converts each element with unmashalTradeRecord and despatches the whole list at once. If any
	 * element fails to parse, the loop stops and the listener gets only the format error, never a
	 * partial list.
	 */
	public void returnTradeRecord(JSONArray jsonArray){
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
        		JSONObject obj  = jsonArray.getJSONObject(i);
        		GiftInfo giftInfo = new GiftInfo();
        		giftInfo.unmashalTradeRecord(obj);
        		giftInfos.add(giftInfo);
			}
			listener.despatch(giftInfos, which, null);
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as returnTradeRecord, but each element goes through unmashalGiftRank.
	 */
	public void returnGiftRank(JSONArray jsonArray){
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
        		JSONObject obj  = jsonArray.getJSONObject(i);
        		GiftInfo giftInfo = new GiftInfo();
        		giftInfo.unmashalGiftRank(obj);
        		giftInfos.add(giftInfo);
			}
			listener.despatch(giftInfos, which, null);
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as returnTradeRecord, but each element goes through unmashalGiftPackage.
	 */
	public void returnGiftPackage(JSONArray jsonArray){
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
        		JSONObject obj  = jsonArray.getJSONObject(i);
        		GiftInfo giftInfo = new GiftInfo();
        		giftInfo.unmashalGiftPackage(obj);
        		giftInfos.add(giftInfo);
			}
			listener.despatch(giftInfos, which, null);
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	/**
	 * Expects an object with a boolean state. When state is true, result is read as text holding a
	 * JSON array. When state is false, result is read as an integer error code. Any parse failure,
	 * including a missing key, reports the format-error message.
	 */
	private void unmashal(InputStream in){
		try {
			String temp=Tools.seekSep(in);
			JSONObject ob=new JSONObject(temp);
			boolean state=ob.getBoolean("state");
			if (state) {
				String result=ob.getString("result");
				// The texts "901" and "null" are treated as no data, so the listener gets an empty
				// list instead of an error. For example, result "901" leads to despatch([], which,
				// null).
				if(result!=null && !result.equals("901") && !result.equals("null")){
					JSONArray arr=new JSONArray(result);
					// type chooses how each element is unmarshalled; for any other value nothing
					// is despatched at all.
					switch (type) {
					case 1:
						returnTradeRecord(arr);
						break;
					case 2:
						returnGiftRank(arr);
						break;
					case 3:
						returnGiftPackage(arr);
						break;
					default:
						break;
					}
				}else{
					List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
					listener.despatch(giftInfos, which, null);
				}
			}else{
				int result=ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	/**
	 * Forwards the error text unchanged to the listener.
	 */
	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err);
	}
	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	
	/**
	 * Maps a server error code to one fixed user-facing message, with exactly one handleErrorInfo
	 * call per code. A code not listed, such as 999, gets the generic operation-returned-error
	 * message.
	 */
	private void userErrInfo(int result)
	{
		switch (result)
		{
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		case 149:
			listener.handleErrorInfo("你已赞过该照片");
			break;
		case 125:
			listener.handleErrorInfo("用户状态校验失败");
			break;
		case 150:
			listener.handleErrorInfo("账号已被禁止");
			break;
		case 250:
			listener.handleErrorInfo("请求头为空");
			break;
		case 300:
			listener.handleErrorInfo("邮箱已被注册");
			break;
		case 308:
			listener.handleErrorInfo("账号和密码错误");
			break;
		case 309:
			listener.handleErrorInfo("账号错误");
			break;
		case 400:
			listener.handleErrorInfo("旧密码错误");
			break;
		case 401:
			listener.handleErrorInfo("非法用户请求");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		case 601:
			listener.handleErrorInfo("没有足够金币");
			break;
		case 602:
			listener.handleErrorInfo("交易被禁止");
			break;
		case 603:
			listener.handleErrorInfo("交易连接错误,请重试");
			break;
		default:
			listener.handleErrorInfo("操作返回错误");
		}
	}
}
