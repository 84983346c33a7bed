/*
 * Builds contact-related requests for one endpoint and turns the JSON replies into callbacks on an
 * HttpMsg. Each request method fills a JSONObject with uid, a request type and its own fields. It
 * passes the text through DESencryption.getEncString and posts the bytes on the single HttpConnect
 * made in the constructor. That connection gets this object as its listener, so replies come back
 * through decode, which switches on the type field to pick a parser and then calls despatch, or
 * handleErrorInfo on failure. Several request methods overwrite type and pageIndex, so decode
 * reads whatever the latest request left in them.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.AddContactMainInfo;
import com.cn.nortenex.andengine.model.MailInformation;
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
 * 联系人相关请求
 *	param type  	
Type=0  		 //个人最新统计   pram<uid>
Type=1  		 //好友列表       pram<uid> <PageIndex>
Type=2  		 //关注的人       pram<uid> <PageIndex>
Type=3  		 //关注我的人   pram<uid> <PageIndex>
Type=4  		 //添加好友/关注  
Type=5  		 //取消好友/关注  
Type=6  		 //通讯录个人基本信息查询    pram<uid> <type>
Type=7  		 //用户隐私详细信息查询既[人物卡片页个人信息]    pram<uid> <suid> <type>  uid=用户id suid=被查询人id 
Type=8  		 //通讯录个人基本信息查询  添加联系人显示卡片 pram<uid> <contactId> <phone email>任选一
Type=9  		 //判断是否添加过该人
Type=10         //解除绑定
Type=11        // 未绑定好友同步本地
Type=13      //未绑定邮箱信息
Type=14       //推荐好友列表
Type=15  //推荐好友添加 前关联用户信息
Type=16  //分页邀请联系人
 */
public class ContactsRequest extends BaseRequstClass implements IHttpListener,
		IHttpUrl {

	/**
	 * One connection per instance, bound to the contacts command; every request method sets its
	 * post data on it and starts it.
	 */
	private HttpConnect conn;
	private String TAG = "ContactsRequest";
	private HttpMsg mHttpMsg;
	/**
	 * This value is both sent to the server and used by decode to choose a branch. requestConcer,
	 * requestRecommendConcer, requestAddRecommendConcer and requestPersonInvite replace the value
	 * given to the constructor.
	 */
	private int type;// 0  个人最新统计,1  好友列表,2  关注人,3  关注我的人,4 加关注,5 取消关注,6通讯录好友,7 详细信息,8 验证添加好友
	/**
	 * Stored by the paged requests so decode can hand it back to despatch along with the result.
	 */
	private int pageIndex;

	public ContactsRequest(Context context, HttpMsg httpMsg, int typeTmp) {

		mHttpMsg = httpMsg;
		type = typeTmp;
		String requestUrl = "http://api.chatapp.example/call.do?cmd=mobile.getContacts";
		conn = new HttpConnect(requestUrl, this, context);
	}

	/**
	 * 
	 * @param myUid
	 * @param pageIndex
	 */
	public void requestContastInfo(String myUid, int pageIndex) {

		JSONObject obj;
		byte[] postdata = null;
		try {
			obj = new JSONObject();
			obj.put("uid", myUid);
			obj.put("type", type);
			this.pageIndex = pageIndex;
			// pageIndex is sent only for types 1, 2, 3 and 6. For example, type 0 sends just uid
			// and type, while type 2 with page 3 sends all three fields.
			boolean isDetail = type == 6 || (type > 0 && type < 4);
			if (isDetail) {
				obj.put("pageIndex", pageIndex);
			}

			String s = obj.toString();

			// The JSON text goes through DESencryption.getEncString, and its bytes in the platform
			// default charset become the POST body.
			s = DESencryption.getEncString(s);
			postdata = s.getBytes();

		} catch (Exception e) {

			// Any exception is only logged; control falls through to the send below with postdata
			// still null.
			Log.v(TAG, "create coon fail!");
		}
		conn.setPostData(postdata);
		conn.start();
	}

	/**
	 * Uses page 0, which matters only for the types that send pageIndex.
	 */
	public void requestContastInfo(String myUid) {
		requestContastInfo(myUid, 0);

	}

	/***
	 * 返回值是 true是存在 false 不存在
	 * @param myUid
	 * @param suid
	 */
	public void requestHasPerson(String myUid, String suid) {
		// Sends the constructor's type with the target as suid. With type 9, a successful reply
		// reaches the listener as despatch(true, ...).
		JSONObject obj;
		byte[] postdata = null;
		try {
			obj = new JSONObject();
			obj.put("uid", myUid);// 自己
			obj.put("type", type);
			obj.put("suid", suid);// 需要请求的人
			String s = obj.toString();

			s = DESencryption.getEncString(s);
			postdata = s.getBytes();

		} catch (Exception e) {

			Log.v(TAG, "create coon fail!");
		}
		conn.setPostData(postdata);
		conn.start();
	}

	/**
	 * 加关注，取消关注
	 * 
	 * @param myUid
	 * @param suid
	 * @param isAdd
	 * @param loginKey
	 */
	private void requestConcer(String myUid, String suid, boolean isAdd,
			String loginKey) {
		JSONObject obj;
		byte[] postdata = null;
		try {
			obj = new JSONObject();
			obj.put("uid", myUid);
			// The field is set as well as the JSON key, so the reply is decoded through the case 4
			// or 5 branch.
			if (isAdd)// 加好友/关注
			{
				type = 4;
				obj.put("type", 4);
			} else {
				type = 5;
				obj.put("type", 5);
			}
			// The target goes under the key tid here, not suid as in requestHasPerson.
			obj.put("tid", suid);
			obj.put("loginKey", loginKey);
			String s = obj.toString();

			s = DESencryption.getEncString(s);
			postdata = s.getBytes();

		} catch (Exception e) {

			Log.v(TAG, "create coon fail!");
		}
		conn.setPostData(postdata);
		conn.start();
	}

	/**
	 * 加关注
	 * 
	 * @param myUid
	 * @param suid
	 * @param loginKey
	 */
	public void requestAddConcer(String myUid, String suid, String loginKey) {
		requestConcer(myUid, suid, true, loginKey);
	}

	/**
	 * 取消关注
	 * 
	 * @param myUid
	 * @param suid
	 * @param loginKey
	 */
	public void requestCancelConcer(String myUid, String suid, String loginKey) {
		requestConcer(myUid, suid, false, loginKey);
	}

	public void requestLianaiUser(String uid, List<String> phoneNumber) {
		 
		JSONObject obj;
		byte[] postdata = null;
		try {
			obj = new JSONObject();
			obj.put("uid", uid);

			// Numbers are joined with commas in list order, so [a, b, c] becomes "a,b,c". A null
			// or empty list leaves the buffer empty, and then phoneNumbers is omitted.
			StringBuffer sb = new StringBuffer();

			if (phoneNumber != null && phoneNumber.size() > 0) {
				sb.append(phoneNumber.get(0));
				for (int i = 1; i < phoneNumber.size(); i++) {
					sb.append(",");
					sb.append(phoneNumber.get(i));
				}
			}

			if (sb.length() > 0) {
				obj.put("phoneNumbers", sb.toString());
			}

			obj.put("type", type);
			String s = obj.toString();
			s = DESencryption.getEncString(s);
			postdata = s.getBytes();
		} catch (Exception e) {
			Log.v(TAG, "create coon fail!");
		}
		conn.setPostData(postdata);
		conn.start();
	}

	/**
	 * 推荐好友请求
	 * @param uid
	 * @param loadKey
	 */
	public void requestRecommendConcer(String uid, String loadKey) 
	{
		JSONObject obj;
		byte[] postdata = null;
		try 
		{
			obj = new JSONObject();
			// Forcing type 14 makes decode build the recommended-user list from the result array.
			type = 14;
			obj.put("type", type);
			obj.put("uid", uid);
			obj.put("loginKey", loadKey);
			
			String s = obj.toString();
			
			s = DESencryption.getEncString(s);
			postdata = s.getBytes();
			
		} catch (Exception e) 
		{
			Log.v(TAG, "create coon fail!");
		}
		conn.setPostData(postdata);
		conn.start();
	}
	
	/**推荐好友添加**/
	public void requestAddRecommendConcer(String uid, String tid, String loginKey)
	{
		JSONObject obj;
		byte[] postdata = null;
		try {
			obj = new JSONObject();
			// With type 15, decode parses the result object through UserInfo.parsingVisit.
			type = 15;
			obj.put("type", type);
			obj.put("uid", uid);
			obj.put("tid", tid);
			obj.put("loginKey", loginKey);
			
			String s = obj.toString();
			
			s = DESencryption.getEncString(s);
			postdata = s.getBytes();
			
		} catch (Exception e) {
			Log.v(TAG, "create coon fail!");
		}
		conn.setPostData(postdata);
		conn.start();
	}

	public void requestPersonInvite(String uid, int pageIndex) 
	{
		JSONObject obj;
		byte[] postdata = null;
		try {
			obj = new JSONObject();
			// The type and page are stored before sending, so decode tags the invite list with
			// this page.
			type = 16;
			this.pageIndex = pageIndex;
			obj.put("type", type);
			obj.put("uid", uid);
			obj.put("pageIndex", pageIndex);
			
			String s = obj.toString();
			
			s = DESencryption.getEncString(s);
			postdata = s.getBytes();
			
		} catch (Exception e) {
			Log.v(TAG, "create coon fail!");
		}
		conn.setPostData(postdata);
		conn.start();
	}
	
	@Override
	public void handleError(String err) throws IOException {

		// Connection errors are reported with code 0 and the current type, so the listener can
		// tell which request failed.
		mHttpMsg.handleErrorInfo(err, 0, type);
	}

	@Override
	public void decode(InputStream in) throws IOException {

		String temp = Tools.seekSep(in);
		Log.v(TAG, temp);

		try {
			JSONObject ob = new JSONObject(temp);

			// A missing or non-boolean state reads as false and takes the error path below.
			boolean status = ob.optBoolean("state");

			if (status) {
				switch (type) {
				case 0:

					// In type 0, the three payload slots carry the friend, concern and follow
					// counts, and groupNum takes the place other cases give to pageIndex.
					mHttpMsg.despatch(ob.optInt("friendSize"),
							ob.optInt("concernSize"), ob.optInt("followSize"),
							type, ob.optInt("groupNum"), 0);
					break;

				case 1:
				case 2:
				case 3:
					// Types 1 to 3 share UserInfo.decodeContacts; the listener separates them by
					// the type argument.
					UserInfo myInfo = new UserInfo();

					Object object2 = myInfo.decodeContacts(ob);

					mHttpMsg.despatch(object2, null, null, type, pageIndex, 0);

					break;
				case 4:
				case 5:

					// optInt turns a missing result or relation into 0.
					mHttpMsg.despatch(ob.optInt("result"),
							ob.optInt("relation"), null, type, pageIndex, 0);
					break;
				// Type 6 despatches nothing on success.
				case 6:
					break;
				case 9:
					mHttpMsg.despatch(true, null, null, type, pageIndex, 0);
					break;
				
				case 10:
					mHttpMsg.despatch(true, null, null, type, pageIndex, 0);
					break;
				case 11:
					AddContactMainInfo mainInfo=new AddContactMainInfo();
					mainInfo.decode(ob);
					mHttpMsg.despatch(mainInfo, null, null, type, pageIndex, 0);
					break;
				case 13://未绑定好友
					MailInformation mailInformation=new MailInformation();
					Object myOb=mailInformation.decode(ob);
					mHttpMsg.despatch(myOb, null, null, type, pageIndex, 0);
					break;
				case 14://推荐好友列表
					List<UserInfo> userList= new ArrayList<UserInfo>();
					JSONArray array = ob.optJSONArray("result");
					
					// Without a result array, the listener receives null rather than an empty
					// list.
					if( null == array ) {
						mHttpMsg.despatch(null, null,null, type, pageIndex, 0);
						break;
					}
					for(int i=0;i<array.length();i++)
					{
						// A non-object element gives null here, so the next call throws and the
						// outer catch reports the generic message.
						JSONObject obj = array.optJSONObject(i);
						UserInfo userInfo = new UserInfo();
						userInfo.setName(obj.optString("name"));
						userInfo.setHead(obj.optString("head"));
						userInfo.setUid(obj.optString("uid"));
						userList.add(userInfo);
					}	
							
					mHttpMsg.despatch(userList, null,null, type, pageIndex, 0);
					break;
				case 15://推荐好友添加 前关联用户信息
					UserInfo userInfo1 = new UserInfo();
					
					userInfo1.parsingVisit(ob.optJSONObject("result"));
					
					mHttpMsg.despatch(userInfo1, null,null, type, pageIndex, 0);
					break;
				case 16:
					//邀请联系人
					UserInfo userInfo =  new UserInfo();
					mHttpMsg.despatch(userInfo.decodeInvitePerson(ob), null, null, type, pageIndex, 0);
					break;
				default:
					break;
				}

			} else {
				// The server's result code and msg (empty if absent) are forwarded as they are.
				int result = ob.optInt("result");
				String pt  = ob.optString("msg", "");
				mHttpMsg.handleErrorInfo(pt, result, type);

			}
		} catch (Exception e) {

			// Any parse exception becomes a fixed message with code 0.
			mHttpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/** 好友、关注、粉丝列表的一页（类型 1、2、3） */
	public void requestList(String myUid, int pageIndex) {
		// Sends pageIndex only when the constructor's type is 1, 2, 3 or 6.
		requestContastInfo(myUid, pageIndex);
	}

	/** 个人最新统计（类型 0） */
	public void requestSummary(String myUid) {
		// With type 0, the one-argument overload sends only uid and type.
		requestContastInfo(myUid);
	}
}
