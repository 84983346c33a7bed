/*
 * Fetches a ranking list from the server and passes parsed RankInfo entries to an HttpMsg_Rank
 * listener. The constructor binds one HttpConnect to the given url, and myRankInfoList or
 * ranksInfoList then encrypts a small JSON request and starts it. The reply comes back through
 * decode. unmashal compares url with the one endpoint string it checks: that endpoint gives
 * entries split around a separator plus the caller's own rank, and any other url gives a flat
 * list. type chooses how each entry is parsed, and which and gender are echoed back to the
 * listener.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg_Rank;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.RankInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankList implements IHttpUrl, IHttpListener {
	
	
	private HttpMsg_Rank listener = null;
	private HttpConnect conn = null;
	private List<RankInfo> rankInfos;
	/**
	 * Caller-supplied tag passed back unchanged in listener.despatch, so the receiver can tell
	 * which request a flat list answers.
	 */
	private int which;
	private int type; //type判断类型，1代表是土豪榜，2代表是魅力榜
	/**
	 * Set by the last myRankInfoList or ranksInfoList call and echoed in despatch. A second
	 * request on the same instance overwrites it before the first reply is handled.
	 */
	private int gender;
	private String url;
	
	private static final String TAG = "RankList";
	
	
	public RankList(HttpMsg_Rank listener, Context context, String url, int type, int which) {
		this.listener = listener;
		this.type = type;
		this.which = which;
		this.url = url;
		if(conn == null){
			conn = new HttpConnect(url, this, context);
		}
		
	}
	
	/**
	 * Sends gender and uid. The reply is read by the separator branch of unmashal only when url
	 * equals the endpoint compared there.
	 */
	public void myRankInfoList(int gender, String uid) {
		this.gender = gender;
		byte[] data = null;
		// If building or encrypting the JSON throws, the exception is swallowed and data stays
		// null, which is still passed to setPostData.
		try {
			JSONObject o = new JSONObject();
			o.put("gender", gender);
			o.put("uid", uid);
			String sendData = o.toString();
			data = DESencryption.getEncString(sendData).getBytes();
		} catch (Exception e) {
		}
		conn.start();
		conn.setPostData(data);
	
	}
	
	/**
	 * Requests one page of the ranking, with pageNum sent as-is alongside gender.
	 */
	public void ranksInfoList(int gender, int pageNum) {
		
		this.gender = gender;
		
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("gender", gender);
			o.put("pageNum", pageNum);
			String sendData = o.toString();
			data = DESencryption.getEncString(sendData).getBytes();
		} catch (Exception e) {
		}
		conn.start();
		conn.setPostData(data);
	}
	
	
	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err);
	}
	

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	
	private void unmashal(InputStream in){
		
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				String result = ob.getString("result");
				if(url.equals("http://www.appserver.example/call.do?cmd=mobile.nearTopUser")){
					// A missing list (empty text or the literal "null") is reported as three nulls
					// rather than as empty lists.
					if (result == null || result.equals("") || result.equals("null")) {
						listener.despatchMyrank(null, null, null);
					}else{
						
						JSONArray arr = new JSONArray(result);
						int size = arr.length();
						Log.v(TAG, "[size=]" + size);
						List<RankInfo> frontInfos = new ArrayList<RankInfo>();//存放uid为"0"的分隔项之前的排行信息
						List<RankInfo> behindiInfos = new ArrayList<RankInfo>();//存放分隔项之后的排行信息
						// Entries before the first uid "0" go to frontInfos and later ones go to
						// behindiInfos; only that first "0" is dropped. For example, uids a, b, 0,
						// c give front [a, b] and behind [c]. With no "0", every entry lands in
						// front and behind stays empty.
						boolean isfrong = true;
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							RankInfo rankInfo = new RankInfo();
							// Types 1 and 2 select the parser; any other type leaves the RankInfo
							// unfilled.
							if(type == 1){
								rankInfo.unmashalRichRank(obj);
							}
							else if(type == 2){
								rankInfo.unmashalGalmourRank(obj);
							}
							if(isfrong){
									if(!rankInfo.getUid().equals("0")){
									frontInfos.add(rankInfo);
								}else{
									isfrong = false;
								}
							}else{
								behindiInfos.add(rankInfo);
							}
							
							
						}
						
						RankInfo myrInfo = new RankInfo();
						
						
						// The caller's own rank is read from the top-level reply object, not from
						// the result array.
						myrInfo.unmashalMyRank(ob);
						
						listener.despatchMyrank(frontInfos, behindiInfos, myrInfo);
					}
					
				}else{
					// An empty result still produces a despatch call with zero entries rather than
					// an error.
					if (result == null || result.equals("") || result.equals("null")) {
						rankInfos = new ArrayList<RankInfo>();
						listener.despatch(rankInfos,which, gender);
					}else{
						
						JSONArray arr = new JSONArray(result);
						int size = arr.length();
						Log.v(TAG, "[size=]" + size);
						rankInfos = new ArrayList<RankInfo>(size);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							RankInfo rankInfo = new RankInfo();
							if(type == 1){
								rankInfo.unmashalRichRank(obj);
							}
							else if(type == 2){
								rankInfo.unmashalGalmourRank(obj);
							}
							rankInfos.add(rankInfo);
							
							
						}
						listener.despatch(rankInfos,which, gender);
					}
				}
				
			} else {
				int result = ob.getInt("result");
				userErrInfo(result);
			}
			
			
		} catch (Exception e) {
			// Any exception in the try, including one thrown by a listener callback, ends here and
			// is reported with one fixed format message.
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
		
		
		
	}
	/**
	 * Maps the server's numeric result code to a fixed message for handleErrorInfo. Ten codes are
	 * listed, and any other code gets the default message.
	 */
	private void userErrInfo(int result){
		switch(result){
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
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
		default: 
			listener.handleErrorInfo("操作返回错误");
		}
	}
	
}
