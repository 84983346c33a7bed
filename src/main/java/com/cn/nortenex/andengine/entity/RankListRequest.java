/*
 * Fetches ranking lists from the server. The constructor picks a command from the type code and
 * builds one HttpConnect with this object as its callback. Each request method encrypts a JSON
 * body with DESencryption and starts the connection, which later calls decode or handleError.
 * decode parses the reply and routes it by type: 5309 goes to decodeTopFamous, 2404 goes to
 * decodeData, and any other type goes to the generic list parser in unmashal. requestFamous and
 * the four-argument requestData store pageIndex, tab and changeSelect in fields, so the parsers
 * can pass them back to the HttpMsg listener with the results.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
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

/**
 * 类名： RankListRequest.java 
 *
 * 描述：排行榜数据  
 *
 */
public class RankListRequest extends BaseRequstClass implements IHttpUrl,IHttpListener{
	private static final String TAG = "RankListRequest";
	public RankListRequest (HttpMsg listener,Context context,int type){
		this.listener = listener;
		this.type = type;
		String url = "http://service.example/call.do?cmd=";
		// A type outside the five listed keeps the base address with an empty command. For
		// example, type 1000 posts with nothing after cmd=.
		if(type == 2403){
			url = "http://service.example/call.do?cmd=top.totalTop";
		}else if(type == 2402){
			url = "http://service.example/call.do?cmd=top.freshTop";
		}else if(type == 2401){
			url = "http://service.example/call.do?cmd=top.get24Top";
		}else if(type == 2404){
			url = "http://service.example/call.do?cmd=top.allTop";
		}else if(type == 5309){
			url = "http://service.example/call.do?cmd=top.famousList";
		}
		// Field initializers have already run by this point, so conn is null and a connection is
		// always created here.
		if(conn == null){
			conn = new HttpConnect(url, this, context);
		}
	}
	
	private HttpMsg listener = null;
	private HttpConnect conn = null;
	/**
	 * Holds the page asked for by the last requestFamous or four-argument requestData call. It is
	 * handed back with every result so the listener knows which page arrived.
	 */
	private int pageIndex;
	private boolean changeSelect;
	/**
	 * Set only by the generic branch of unmashal; decodeTopFamous and decodeData build their own
	 * lists.
	 */
	private List<RankInfo> rankInfos;
	/**
	 * Stays 0 until the four-argument requestData sets it. Tab 3 switches the generic parser to
	 * unmashalCloseRank, and the value is returned to the listener with the results.
	 */
	private int tab;
	private int type;
	
	public void requestFamous(String uid ,int page_index){
		byte[] data = null;
		pageIndex = page_index;
		// If building or encrypting the body throws, the exception is ignored and data stays null,
		// but the connection is still started.
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("pageIndex", page_index);
			data = DESencryption.getEncString(object.toString()).getBytes();
			Log.i(TAG, object.toString());
		} catch (Exception e) {
		}
		conn.start();
		conn.setPostData(data);
	}
	
	/**
	 * 
	 * 方法的描述：获取排名的数据
	 */
	public void requestData(int page_index,String uid,int in_tab,boolean change_indicator){
		byte[] data = null;
		try {
			JSONObject object = new JSONObject();
			pageIndex = page_index;
			tab = in_tab;
			changeSelect = change_indicator;
			// The server field named type carries the tab value, not this object's type code.
			object.put("pageIndex", page_index);
			object.put("uid", uid);
			object.put("type", in_tab);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.start();
		conn.setPostData(data);
	}
	
	/**
	 * Sends only uid and leaves pageIndex, tab and changeSelect as earlier calls set them (0 and
	 * false on a fresh object).
	 */
	public void requestData(String uid){
		byte[] data = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.start();
		conn.setPostData(data);
	}
	/**
	 * Connection failures are forwarded with code 0 and this request's type, so the listener can
	 * tell which ranking failed.
	 */
	@Override
	public void handleError(String errorMessage) throws IOException {
		listener.handleErrorInfo(errorMessage,0,type);
	}

	@Override
	public void decode(InputStream is) throws IOException {
		unmashal(is);
	}

	/**
	 * 方法的描述：解析json数据
	 */
	private void decodeTopFamous(JSONObject object){
		// Missing name or pic become empty strings, and a missing uid becomes "0". If parsing
		// fails partway, the entries already added are still dispatched.
		List<RankInfo> rankInfos = new ArrayList<RankInfo>();
		try {
			String param = object.getString("result");
			// An empty result or the literal text null gives an empty list, which is dispatched
			// rather than reported as an error.
			if(param != null && !param.equals("") && !param.equals("null")){
				JSONArray array = new JSONArray(param);
				int size = array.length();
				for (int i = 0; i < size; i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					RankInfo rankInfo = new RankInfo();
					rankInfo.settName(jsonObject.optString("name", ""));
					rankInfo.setImageUrl(jsonObject.optString("pic", ""));
					rankInfo.setUid(String.valueOf(jsonObject.optLong("uid", 0)));
					rankInfos.add(rankInfo);
				}
			}
		} catch (Exception e) {
		}
		listener.despatch(rankInfos, null, null, type, pageIndex,0);
	}
	
	/**
	 * 方法的描述：解析json数据
	 */
	private void unmashal(InputStream is){
		try {
			String json = Tools.seekSep(is);
			Log.v(TAG, json);
			JSONObject object = new JSONObject(json);
			// When state is false, the error code is read from result and the text from msg.
			boolean hasNext = object.getBoolean("state");
			if(hasNext){
				if(type == 5309){
					decodeTopFamous(object);
				}else if(type == 2404){
					decodeData(object);
				}else{
					String param = object.getString("result");
					if(param != null && !param.equals("") && !param.equals("null")){
						JSONArray array = new JSONArray(param);
						int size = array.length();
						rankInfos = new ArrayList<RankInfo>();
						// Rows for tab 3 use the close-rank layout; every other tab uses the
						// common layout.
						if(tab != 3){
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								RankInfo rankInfo = new RankInfo();
								rankInfo.unmashalCommonRank(jsonObject);
								rankInfos.add(rankInfo);
							}
						}else{
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								RankInfo rankInfo = new RankInfo();
								rankInfo.unmashalCloseRank(jsonObject);
								rankInfos.add(rankInfo);
							}
						}
						listener.despatch(rankInfos, null, changeSelect, type, pageIndex,tab);
					}else{
						// An empty result here dispatches a null list rather than an empty one.
						listener.despatch(null, null, changeSelect, type, pageIndex,tab);
					}
				}
			}else{
				int errCode = object.optInt("result");
				String msg = object.optString("msg","");
				userErrInfo(errCode, msg);
			}
		} catch (Exception e) {
			// Any parse failure, including a missing state key, ends in the same fixed failure
			// message with code 0.
			listener.handleErrorInfo("请求失败，请稍后再试...", 0,type);
			e.printStackTrace();
		}
	}
	
	private void decodeData(JSONObject object){
		// Builds five lists in a fixed order (sendGift, glamour, fortune, marry, topFamous), so
		// the listener reads them at indexes 0 to 4. A missing key leaves an empty list in its
		// slot. A key whose value is not an array reports an error and dispatches nothing.
		List<List<RankInfo>> allDatas = new ArrayList<List<RankInfo>>();
		List<RankInfo> datas = new ArrayList<RankInfo>();
		JSONArray array;
		if(!"".equals(object.optString("sendGift", ""))){
			array = object.optJSONArray("sendGift");
			if(array==null){
				listener.handleErrorInfo("请求失败，请稍后再试...", 0,type);
				return;
			}
			RankInfo info = new RankInfo();
			for(int i=0;i<array.length();i++){
				info = new RankInfo();
				JSONObject temp = array.optJSONObject(i);
				info.unmashalCommonRank(temp);
				datas.add(info);
			}
		}
		allDatas.add(datas);
		datas = new ArrayList<RankInfo>();
		if(!"".equals(object.optString("glamour", ""))){
			array = object.optJSONArray("glamour");
			if(array==null){
				listener.handleErrorInfo("请求失败，请稍后再试...", 0,type);
				return;
			}
			RankInfo info = new RankInfo();
			for(int i=0;i<array.length();i++){
				info = new RankInfo();
				JSONObject temp = array.optJSONObject(i);
				info.unmashalCommonRank(temp);
				datas.add(info);
			}
		}
		allDatas.add(datas);
		datas = new ArrayList<RankInfo>();
		if(!"".equals(object.optString("fortune", ""))){
			array = object.optJSONArray("fortune");
			if(array==null){
				listener.handleErrorInfo("请求失败，请稍后再试...", 0,type);
				return;
			}
			RankInfo info = new RankInfo();
			for(int i=0;i<array.length();i++){
				info = new RankInfo();
				JSONObject temp = array.optJSONObject(i);
				info.unmashalCommonRank(temp);
				datas.add(info);
			}
		}
		allDatas.add(datas);
		datas = new ArrayList<RankInfo>();
		if(!"".equals(object.optString("marry", ""))){
			array = object.optJSONArray("marry");
			if(array==null){
				listener.handleErrorInfo("请求失败，请稍后再试...", 0,type);
				return;
			}
			RankInfo info = new RankInfo();
			for(int i=0;i<array.length();i++){
				info = new RankInfo();
				JSONObject temp = array.optJSONObject(i);
				// Only the marry list is parsed with the close-rank layout.
				info.unmashalCloseRank(temp);
				datas.add(info);
			}
			// Both branches add the list, so the marry slot is always present, even when it is
			// empty.
			allDatas.add(datas);
		}else{
			allDatas.add(datas);
		}
		datas = new ArrayList<RankInfo>();
		if(!"".equals(object.optString("topFamous", ""))){
			array = object.optJSONArray("topFamous");
			if(array==null){
				listener.handleErrorInfo("请求失败，请稍后再试...", 0,type);
				return;
			}
			RankInfo info = new RankInfo();
			for(int i=0;i<array.length();i++){
				info = new RankInfo();
				JSONObject temp = array.optJSONObject(i);
				info.unmashalCommonRank(temp);
				datas.add(info);
			}
		}
		allDatas.add(datas);
		listener.despatch(allDatas, null, null, type, pageIndex, tab);
	}
	/**
	 * 方法的描述：用户错误信息
	 */
	private void userErrInfo(int errCode, String msg){
		// The code is translated through returnErrInfo only when the server sent no message. A
		// non-empty server message is replaced by the fixed failure text. Either way, the listener
		// receives code 0.
		if(msg == null || msg.equals("") || msg.equals("null")){
			listener.handleErrorInfo(returnErrInfo(errCode),0,type);
		}else{
			listener.handleErrorInfo("请求失败，请稍后再试...",0,type);
		}
	}
}
