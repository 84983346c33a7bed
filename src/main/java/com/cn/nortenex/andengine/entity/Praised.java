/*
 * Sends praise-related requests and decodes their replies, one kind per instance: praisedType,
 * fixed in the constructor, selects the endpoint through praiseUrl and later selects the decoder.
 * The caller invokes praised, userPraise or userPraised to build an encrypted JSON body for the
 * connection, and the connection calls back decode. praiseUnmashal then routes the stream to
 * praisedList, praise or praised, which report to the IPraiseListener. For list requests, iself
 * and page are saved at request time because they change how the reply is parsed.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.IPraiseListener;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 关于点赞的处理
 * 
 */
public class Praised implements IHttpUrl, IHttpListener {
	
	private static final String TAG = "Praised";
	
	private IPraiseListener listener = null;
	
	private HttpConnect conn = null;
	
	/**
	 * Holds one of the USER_ constants below; it picks both the URL and the reply branch in
	 * praiseUnmashal.
	 */
	private int praisedType;
	
	/**
	 * Saved by praised() so praisedList knows whether to read the "ipraised" or the "ypraised"
	 * layout of the reply.
	 */
	private boolean iself;
	
	private int page;  // 点赞列表页数
	
	/**
	 * Replaced with a new list on every successful list reply; the listener receives this same
	 * list object.
	 */
	private List<UserInfo> PraisedInfo;
	
	public static final int USER_PRAISElIST = 1; // 用户点赞列表
	public static final int USER_PRAISE = 2; // 用户自己点赞
	public static final int USER_PRAISED = 3; // 用户是否赞过
	
	public Praised(IPraiseListener listener, Context context, int praisedType){
		this.listener = listener;
		this.praisedType = praisedType;
		if(conn == null){
			conn = new HttpConnect(praiseUrl(praisedType), this, context);
			conn.start();
		}
	}
	
	/**
	 * Any value other than the three USER_ constants yields a null URL.
	 */
	private String praiseUrl(int praisedType){
		String url = null;
		switch (praisedType) {
		case USER_PRAISElIST:
			url = "http://www.socialapp.example/call.do?cmd=user.mobileUserPraiseQuery";
			break;
		case USER_PRAISE:
			url = "http://www.socialapp.example/call.do?cmd=user.mobileUserPraise";
			break;
		case USER_PRAISED:
			url = "http://www.socialapp.example/call.do?cmd=user.mobileUserPraised";
			break;
		default:
			break;
		}
		return url;
	}
	
	/**
	 * 点赞列表（自己赞过的用户列表，或者赞过自己的用户列表）
	 * @param _longit
	 * @param _latit
	 * @param uid
	 */
	public void praised(String _longit, String _latit, String uid, boolean iself, int pageIndex){
		this.iself = iself;
		this.page = pageIndex;  // 点赞列表页数
		byte[] data = null;
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("longitude", _longit);
			obj.put("latitude", _latit);
			obj.put("guid", uid);
			// The same flag is both sent to the server and kept in the field, so the request and
			// the reply parsing agree.
			obj.put("iself", iself);
			obj.put("pageIndex", pageIndex);
			
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
				e.printStackTrace();
		}

		conn.setPostData(data);
	}
	
	/**
	 * 用户点赞
	 * @param guid
	 * @param picid
	 * @param sex
	 */
	public void userPraise(String guid, String picid, int sex){
		byte[] data = null;
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("guid", guid);
			obj.put("picid", picid);
			obj.put("gender", sex);
			
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
				e.printStackTrace();
		}

		conn.setPostData(data);
	}
	
	
	/**
	 * 查询用户是否赞过
	 * @param uid
	 * @param guid
	 */
	public void userPraised(String uid, String guid){
		byte[] data = null;
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("guid", guid);
			
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
				e.printStackTrace();
		}

		conn.setPostData(data);
	}
	
	@Override
	public void handleError(String err) throws IOException {
		listener.onError(err);
	}
	
	@Override
	public void decode(InputStream in) throws IOException {
		praiseUnmashal(in);
	}
	
	private void praiseUnmashal(InputStream in){
		// A null stream is ignored without notifying the listener.
		if(in != null){
			switch (praisedType) {
			// These literals are the values of USER_PRAISElIST, USER_PRAISE and USER_PRAISED.
			case 1:
				praisedList(in);
				break;
			case 2:
				praise(in);
				break;
			case 3:
				praised(in);
				break;
			}
		}
	}
	
	/**
	 * 获得用户赞的数值
	 * @param in
	 */
	private void praise(InputStream in){
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if(state){
				// On success only the addGlamourVal number is read and passed to onCompletion.
				int addGlamourVal = ob.getInt("addGlamourVal");
				listener.onCompletion(addGlamourVal);
			}else {
				int result  = ob.getInt("result");
				userErrInfo(result);
			}
			if(temp.equals("")){
				listener.onError("[数据位空字符串 ]");
			}
		} catch (Exception e) {
			listener.onError("数据格式不正确");
			e.printStackTrace();
		}
	}
	
	/***
	 * 判断用户是否赞过
	 * @param in
	 */
	private void praised(InputStream in){
		try {
			String temp = Tools.seekSep(in);
			Log.v(TAG, "[是否赞过数据=]" + temp);
			// For an empty reply this reports the message, then the JSONObject parse below throws,
			// so the listener also gets the format error.
			if(temp.equals("")){
				listener.onError("[数据位空字符串 ]");
			}
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if(state){
				int result  = ob.getInt("result");
				// The result integer is forwarded unchanged to onisPraise.
				listener.onisPraise(result);
			} else {
				int result  = ob.getInt("result");
				userErrInfo(result);
			} 
		} catch (Exception e) {
			listener.onError("数据格式不正确");
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得用户赞的用户列表
	 * @param in
	 */
	private void praisedList(InputStream in){
		try {
			String temp = Tools.seekSep(in);
			Log.v(TAG, "[赞用户数据=]" + temp);
			if(temp.equals("")){
				listener.onError("[数据位空字符串 ]");
			}
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if(state){
				String ipraised;
				JSONObject node;
				// With iself, result is a JSON object string whose "ipraised" field holds the
				// array, and a result of "901" means an empty list is delivered.
				if(iself){
					String result = ob.getString("result");
					if(result.equals("901")){
						listener.onCompletion(new ArrayList<UserInfo>());
						return;
					}
					node = new JSONObject(result);
					ipraised = node.getString("ipraised");
				} else {
					String result = ob.getString("result");
					node = new JSONObject(result);
					// Only page 1 carries totals. For example, itotalCount 12 and ypraisedCnt 0
					// give onPraiseNum(12, 0) followed by onCompletion with an empty list. Later
					// pages go straight to the "ypraised" array.
					if(page == 1){
						int itotalCount = node.getInt("itotalCount");
						int praisedCnt = node.getInt("ypraisedCnt");
						listener.onPraiseNum(itotalCount, praisedCnt);
						if(praisedCnt == 0){
							listener.onCompletion(new ArrayList<UserInfo>());
							return;
						}
						ipraised = node.getString("ypraised");
					} else {
						ipraised = node.getString("ypraised");
					}
				}
				// The chosen field is itself a JSON array string, parsed again here; each element
				// fills one UserInfo through unmashalPraised.
				JSONArray arr = new JSONArray(ipraised);	
				int size = arr.length();
				PraisedInfo = new ArrayList<UserInfo>(size);
				for(int i = 0; i < arr.length(); i++){
					JSONObject obj = arr.getJSONObject(i);
					UserInfo userInfo = new UserInfo();
					userInfo.unmashalPraised(obj);
					PraisedInfo.add(userInfo);
				}
				listener.onCompletion(PraisedInfo);
			}else {
				int result  = ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.onError("数据格式不正确");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same code-to-message mapping as the other request classes, plus 125 and 149 for
	 * praise-specific failures.
	 */
	private void userErrInfo(int result){
		switch (result) {
		case 125:
			listener.onError("用户状态校验失败");
			break;
		case 149:
			listener.onError("你已赞过该照片");
			break;	
		case 150:
			listener.onError("账号已被禁止");
			break;
		case 250: 
			listener.onError("请求头为空");
			break;
		case 300:
			listener.onError("邮箱已被注册");
			break;	
		case 110:
			listener.onError("照片数据已经超过最大限制");
			break;
		case 308:
			listener.onError("账号和密码错误");
			break;
		case 309: 
			listener.onError("账号错误");
			break;
		case 400:
			listener.onError("旧密码错误");
			break;
		case 401:
			listener.onError("非法用户请求");
			break;
		case 500:
			listener.onError("连接服务器超时");
			break;
		case 501: 
			listener.onError("非法操作");
			break;
		default: // 其他情况
			listener.onError("操作返回错误");
			break;
		}
	}

	
}
