/*
 * Builds encrypted JSON requests for account operations such as login, registration, phone checks
 * and password checks, and parses the replies for an HttpMsg. The type given to the constructor is
 * fixed for the object's life: it picks the endpoint address once and later selects which branch
 * of decode handles a successful reply. Each public request method fills a JSONObject, encrypts
 * its text with DESencryption, sets it as post data and starts the shared connection.
 * modifyPassword also stores the new password, which decode hands back for type 1012.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginRegistOperation extends BaseRequstClass implements
		IHttpListener, IHttpUrl {

	/**
	 * Set once in the constructor and used both to pick the address and to route replies and
	 * errors.
	 */
	private int type;
	private HttpMsg httpMsg;
	/** modifyPassword 设置的新密码 */
	private String password;

	public LoginRegistOperation(Context context, HttpMsg msg, int type) {
		this.context = context;
		this.httpMsg = msg;
		this.type = type;
		String url;

		// 根据不同业务设置不同地址
		switch (this.type) {
		case 1001:
		case 1002:
		case 1013:
		case 6035:
			url = "http://server.example/call.do?cmd=mobileUser.login";
			break;
		case 1003:
		case 1004:
		case 1009:
		case 1019:
		case 1020:
		case 1021:
		case 1022:
			url = "http://server.example/call.do?cmd=mobileUser.phone";
			break;
		case 1005:
		case 1007:
		case 1012:
		case 1014:
		case 1015:
		case 1016:
			url = "http://server.example/call.do?cmd=mobileUser.password";
			break;
		case 1008:
			url = "http://server.example/call.do?cmd=mobileUser.infoFree";
			break;
		case 1010:
		case 6034:
			url = "http://server.example/call.do?cmd=mobileUser.register";
			break;
		case 1017:
			url = "http://server.example/call.do?cmd=mobileUser.check";
			break;
		case 1018:
			url = "http://server.example/call.do?cmd=sys.logoshow";
			break;

		default:
			url = "http://server.example/call.do?cmd=";
			break;
		}
		// Passing this as the listener ties the connection's callbacks to decode and handleError
		// below. The connection is created once, so every request method on one instance posts to
		// the same address.
		conn = new HttpConnect(url, this, context);
	}

	/**
	 * Created in the constructor; every request method except getLoginShow replaces its post data
	 * before starting it.
	 */
	public HttpConnect conn = null;
	public static final String TAG = "LoginRegistOperation";

	Context context;

	/**
	 * 获取第一次登录显示列表
	 */
	public void getLoginShow() {
		conn.start();
	}

	/**
	 * 验证账号
	 * 
	 * @param uid
	 *            用户id
	 * @param loginKey
	 *            用户登录Key
	 */
	public void checkAccount(String uid, String loginKey) {

		// As in every request method below, an exception while building or encrypting is
		// swallowed, data stays null, and the connection is still started with it.
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("loginKey", loginKey);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();

	}

	/**
	 * (终端用户名片)密码校验，请求中的类型固定为4
	 * 
	 * @param uid
	 *            （名片）用户id
	 * @param type
	 *            类型（未使用）
	 * @param checkCode
	 *            验证码
	 * @param pwd
	 *            密码
	 */
	public void checkPassword(String uid, int type, String checkCode, String pwd) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("type", 4);
			// A null pwd or checkCode is left out of the payload rather than sent empty.
			if (pwd != null) {
				o.put("pwd", pwd);
			}
			if (checkCode != null) {
				o.put("checkCode", checkCode);
			}
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * (终端用户名片) 修改密码
	 */
	public void modifyPassword(String uid, String loginKey, String pwdOld,
			String pwd) {
		byte[] data = null;
		// Stored before sending so that decode's 1012 branch can hand the new password back. It
		// stays set, so a 1012 reply on this instance returns the last value stored, or null if
		// this method was never called.
		password = pwd;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("loginKey", loginKey);
			o.put("pwdOld", pwdOld);
			o.put("pwd", pwd);
			o.put("type", 3);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 邮箱找回密码
	 * 
	 * @param email
	 */
	public void findPasswordByEmail(String email) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("mail", email);
			o.put("type", 2);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 手机找回密码
	 * 
	 * @param pwd
	 *            : 输入密码 type:1 找回密码 uid: 用户id checkCode： 验证码 code: 国家代码 number: 手机号
	 */
	public void findPasswordByPhone(String pwd, String uid, String code,
			String number, String checkCode) {

		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			if (pwd != null) {
				o.put("pwd", pwd);
			}
			o.put("type", 1);
			o.put("uid", uid);
			// Integer.valueOf drops leading zeros and throws on non-numeric text. A checkCode of
			// "0123" is sent as 123, while "12a" throws NumberFormatException, which the catch
			// swallows, leaving data null.
			o.put("checkCode", Integer.valueOf(checkCode));
			o.put("code", Integer.valueOf(code));
			o.put("number", number);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 登录
	 * 
	 * @param account
	 *            手机号
	 * @param password
	 *            密码
	 * @param code
	 *            国家代码
	 */
	public void loginComm(String account, String password, String code,
			int srcType, String loginCode) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();

			o.put("number", account);

			if (srcType != -1) {
				o.put("srcType", srcType);
			}

			// The same password value goes out under both "token" and "pwd". A srcType of -1 means
			// that field is omitted.
			if (password != null) {
				o.put("token", password);
			}

			if (password != null) {
				o.put("pwd", password);
			}

			if (loginCode != null) {
				o.put("loginCode", loginCode);
			}

			// The country code is added only when MyTool.isNumeric accepts it, so a non-numeric
			// code is dropped instead of aborting the whole payload as Integer.valueOf would.
			if (MyTool.isNumeric(code)) {
				o.put("code", Integer.valueOf(code));
			}

			data = DESencryption.getEncString(o.toString()).getBytes();

		} catch (Exception e) {

		}
		conn.setPostData(data);
		conn.start();

	}

	/**
	 * 校验手机号
	 * 
	 * @param uid
	 *            用户id
	 * @param code
	 *            国家代码
	 * @param type
	 *            类型
	 * @param imei
	 *            dev_uuid
	 * @param loginKey
	 * @param inviteCode
	 */
	public void checkPhone(String uid, String code, String number, int type,
			String imei, String loginKey, String inviteCode) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			if (uid != null) {
				o.put("uid", uid);
			}

			if (loginKey != null) {
				o.put("loginKey", loginKey);
			}
			if (loginKey != null) {
				o.put("loginKey", loginKey);
			}

			if (imei != null) {
				o.put("imei", imei);
			}

			// In org.json, put with a null value removes the key, so a null number or inviteCode
			// is simply absent. The code, however, must parse as an integer or the whole payload
			// is lost.
			o.put("number", number);
			o.put("type", type);
			o.put("code", Integer.valueOf(code));
			o.put("inviteCode", inviteCode);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 验证手机验证码
	 * 
	 * @param checkCode
	 *            验证码
	 * @param code
	 *            国家代码
	 * @param number
	 *            号码
	 * @param type
	 *            类型
	 * @param loginKey
	 *            用户登录钥匙
	 * @param uid
	 *            用户id
	 * @param passwd
	 *            密码
	 */
	public void checkVerificationCode(String checkCode, String code,
			String number, int type, String loginKey,
			String uid, String passwd) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			if (passwd != null) {
				o.put("pwd", passwd);
			}
			if (uid != null) {
				o.put("uid", uid);
			}

			if (loginKey != null) {
				o.put("loginKey", loginKey);
			}

			// Both values go through Integer.valueOf, so a null or non-numeric checkCode or code
			// leaves data null.
			o.put("checkCode", Integer.valueOf(checkCode));
			o.put("code", Integer.valueOf(code));
			o.put("number", number);
			o.put("type", type);
			
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 手机号设置密码
	 * 
	 * @param password
	 *            密码
	 * @param countryCode
	 *            国家代码
	 * @param phone
	 *            手机号
	 * @param uid
	 *            用户id
	 */
	public void phoneSetPassword(String password, String countryCode,
			String phone, String uid) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			// Unlike the other methods, the country code is sent as text under "countryCode"
			// rather than as a number under "code".
			o.put("password", password);
			o.put("countryCode", countryCode);
			o.put("phone", phone);
			if (uid != null)
				o.put("uid", uid);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 获取登录验证码
	 * 
	 * @param number
	 *            : 手机号
	 * @param code
	 *            : 国家代码
	 */
	public void getLoginVertifyCode(String number, String code) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();

			o.put("number", number);
			if (MyTool.isNumeric(code)) {
				o.put("code", Integer.valueOf(code));
			}
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 检验验证码
	 * 
	 * @param phone
	 *            : 手机号
	 */
	public void checkLoginVertifyCode(String phone) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("phone", phone);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 手机号注册获取短信
	 * 
	 * @param number
	 *            号码
	 * @param type
	 *            类型
	 */
	public void getRegistMessageInfo(String number, int type) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();

			// No country code is sent here; type is passed through unchanged.
			o.put("number", number);
			o.put("type", type);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 手机号注册验证验证码
	 * 
	 * @param number
	 *            号码
	 * @param code
	 *            国家代码
	 * @param type
	 *            类型
	 * @param uid
	 *            用户id，可为空
	 */
	public void CheckRegistMessageInfo(String number, String code,
			String imei, int type, String inviteCode, String uid) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("number", number);
			o.put("code", Integer.valueOf(code));
			o.put("type", type);
			o.put("imei", imei);
			if (uid != null)
				o.put("uid", uid);
			o.put("inviteCode", inviteCode);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 注册
	 * 
	 * @param userInfo
	 * @param channel
	 * @param inviteCode
	 */
	public void regist(UserInfo userInfo, String channel, String checkCode,
			String inviteCode) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("number", userInfo.getPhone());
			o.put("code", Integer.valueOf(userInfo.getCountryCode()));
			o.put("pwd", userInfo.getPassWord());
			o.put("name", userInfo.getName());
			o.put("gender", userInfo.getGender());
			o.put("age", userInfo.getAge());
			o.put("starSign", userInfo.getConstellation());
			o.put("birday", userInfo.getBirday());
			o.put("osType", 0);
			o.put("channel", channel);
			o.put("inviteCode", inviteCode);
			// A null checkCode is sent as 0. A non-null one must parse as an integer, as must the
			// user's country code.
			o.put("checkCode",
					checkCode != null ? Integer.valueOf(checkCode) : 0);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	public void rquestData(HashMap<String, Object> data) {
		byte[] postdata = null;
		try {
			JSONObject obj = new JSONObject();
			Iterator<String> iter = data.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object val = data.get(key);
				// Null values are skipped, so only the parameters actually supplied reach the
				// server.
				if (val != null) {
					obj.put(key, val);
				}
			}
			postdata = DESencryption.getEncString(obj.toString()).getBytes();
			Log.i(TAG, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(postdata);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		// Connection errors are reported with result code 0 and this object's type.
		httpMsg.handleErrorInfo(err, 0, type);
	}

	/**
	 * A UserInfo is created only when "userDynamic" or "userStatic" holds valid text. If both are
	 * invalid, the caller receives null together with the isBind and needBind flags. A JSON parse
	 * failure in either section sends the generic failure message with result 0 instead of a
	 * dispatch.
	 */
	public void returnInfo(JSONObject ob) {

		try {
			String userDynamic = ob.optString("userDynamic", "");
			String userStatic = ob.optString("userStatic", "");
			String album = ob.optString("albums", "");

			UserInfo myUserInfo = null;

			if (MyTool.stringValid(userDynamic)) {
				myUserInfo = new UserInfo();
				myUserInfo.parseUserinfoDynamic(new JSONObject(userDynamic));
				myUserInfo.setHasDynamic(true);
			}

			if (MyTool.stringValid(userStatic)) {
				if (myUserInfo == null) {
					myUserInfo = new UserInfo();
				}

				myUserInfo.parseUserinfoBasic(new JSONObject(userStatic));
				myUserInfo.setHasStatic(true);
			}

			if (myUserInfo != null) {
				myUserInfo.setTalkInfo(ob.optString("talk", ""));
				myUserInfo.parseUserphotos(album);
				myUserInfo.setLoginCode(ob.optString("loginKey"));
				myUserInfo.setTitleType(ob.optInt("titleType", 0));
				myUserInfo.setRelation(ob.optInt("relation", 0));
				myUserInfo.setPhone(ob.optString("number", ""));
				// A missing "infoComplete" counts as 1, while the other missing flags count as 0.
				int infoComplete = ob.optInt("infoComplete", 1);
				myUserInfo.setInfoComplete(infoComplete);
				myUserInfo.setCardState(ob.optInt("cardState", 0));
			}

			System.out.println(ob.optInt("needBind", 0) + "--------");
			httpMsg.despatch(myUserInfo, null, null, type,
					ob.optInt("isBind", 0), ob.optInt("needBind", 0));
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * The "result" text is parsed as a JSON array of show-list entries. Text rejected by
	 * MyTool.stringValid yields an empty list, which is still dispatched.
	 */
	private void returnShowList(String result) {
		try {
			List<UserInfo> userInfos = new ArrayList<UserInfo>();
			if (MyTool.stringValid(result)) {
				JSONArray jsonArray = new JSONArray(result);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					UserInfo userInfo = new UserInfo();
					userInfo.parsingShowList(jsonObject);
					userInfos.add(userInfo);
				}
			}
			httpMsg.despatch(userInfos, null, null, type, 0, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	@Override
	public void decode(InputStream in) throws IOException {
		String temp;
		try {
			temp = Tools.seekSep(in);
			Log.v(TAG, "type" + type + "--------" + temp);
			JSONObject ob = new JSONObject(temp);
			// getBoolean throws when "state" is missing or not boolean, so such a reply ends in
			// the catch block and reports the generic failure message.
			boolean state = ob.getBoolean("state");
			if (state) {
				switch (type) {
				case 1001:
					returnInfo(ob);
					break;
				case 1002:
					returnInfo(ob);
					break;
				case 1003:
					httpMsg.despatch(null, null, null, type, 0, 0);
					break;
				case 1004:
					httpMsg.despatch(null, null, null, type, 0, 0);
					break;
				case 1005:
					httpMsg.despatch(null, null, null, type, 0, 0);
					break;
				case 1007:
					httpMsg.despatch(null, null, null, type, 0, 0);
					break;
				case 1008:
					httpMsg.despatch(temp, null, null, type, 0, 0);
					break;
				case 1009:
					// With no break, a 1009 reply is dispatched twice. The first dispatch carries
					// the result code, with inviteCode (default 1) as the fifth argument; the
					// second carries the checkCodeUrl string, as for 1015.
					httpMsg.despatch(ob.optInt("result", 0), null, null,
							type, ob.optInt("inviteCode", 1), 0);
					// falls through
				case 1015:
					httpMsg.despatch(ob.optString("checkCodeUrl", ""), null,
							null, type, 0, 0);
					break;
				case 1010:
					returnInfo(ob);
					break;
				case 1012:
					// Returns the value stored by modifyPassword rather than anything read from
					// the reply.
					httpMsg.despatch(password, null, null, type, 0, 0);
					break;
				case 1013:
					httpMsg.despatch(ob.optString("loginCodeUrl", ""), null,
							null, type, 0, 0);
					break;
				case 1014:
					httpMsg.despatch(null, null, null, type, 0, 0);
					break;
				case 1016:
					httpMsg.despatch(ob.optString("checkCodeUrl", ""), null,
							null, type, 0, 0);
					break;
				case 1017:
					// Passes loginTime, number and needBind in the three object slots. isBind
					// defaults to -1 here, unlike the 0 used in returnInfo.
					httpMsg.despatch(
							ob.optString("loginTime", ""),
							ob.optString("number", ""),
							ob.optInt("needBind", 0),
							type,
							ob.optInt("isBind", -1),
							ob.optInt("infoComplete", 0));
					break;
				case 1018:
					returnShowList(ob.optString("result", ""));
					break;
				case 1019:
					httpMsg.despatch(ob.optInt("result", 0), null, null, type,
							0, 0);
					break;
				case 1020:
					httpMsg.despatch(ob.optInt("result", 0), null, null, type,
							0, 0);
					break;
				case 1021:
					httpMsg.despatch(null, null, null, type, 0, 0);
					break;
				case 1022:
					httpMsg.despatch(null, null, null, type, 0, 0);
					break;
				case 6034:
					returnInfo(ob);
					break;
				case 6035:
					returnInfo(ob);
					break;
				default:
					// A successful reply for a type with no branch is reported as a request error
					// with result 0.
					httpMsg.handleErrorInfo("请求错误", 0, type);
					break;
				}
			} else {
				int result = ob.optInt("result", 0);
				// Results 730, 725 and 5000 pass the whole raw reply text as the error message, so
				// the receiver can read further fields from it. Other codes go through
				// userErrInfo.
				if (result == 730) {
					httpMsg.handleErrorInfo(temp, result, type);
				} else if (result == 725) {
					httpMsg.handleErrorInfo(temp, result, type);
				} else if (result == 5000) {
					httpMsg.handleErrorInfo(temp, result, type);
				} else {
					userErrInfo(result, ob.optString("msg", ""));
					// For a failed 1001 login that carries a "loginCodeUrl", the error is followed
					// by a second dispatch tagged 1013, the same type a successful 1013 request
					// uses for that URL.
					if (type == 1001
							&& MyTool.stringValid(ob.optString("loginCodeUrl"))) {
						httpMsg.despatch(ob.optString("loginCodeUrl"), null,
								null, 1013, 0, 0);
					}
				}
			}

		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}

	}

	private void userErrInfo(int result, String msg) {
		// The server message is used unless it is empty or the literal text "null". Otherwise
		// returnErrInfo supplies text for the code; for example, result 700 with msg "null"
		// reports returnErrInfo(700).
		if (msg != null && !msg.equals("") && !msg.equals("null")) {
			httpMsg.handleErrorInfo(msg, result, type);
		} else {
			httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
		}
	}

}
