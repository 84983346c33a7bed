/*
 * Wraps the user-profile server calls. The constructor maps a numeric type code to a command name
 * and builds one HttpConnect with this object as its listener. Each request method turns its
 * arguments into JSON, encrypts it with DESencryption, posts it and starts the connection. The
 * reply comes back through decode, which switches on the same type code to parse the body and hand
 * results to httpMsg.despatch, or sends failures to handleErrorInfo. Fields such as position,
 * remak, accostType and accostLevel are set when a request is sent and read back in decode, so a
 * second request on one instance before the reply overwrites them.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.AccostedIndexInfo;
import com.cn.nortenex.andengine.model.BackgroundInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserinfoLableInfo;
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

/**
 * 用户信息-个人资料返回结果：
 * handleError()方法中错误，表示服务器或网络问题；
 * userErrInfo()方法中错误表示逻辑错误;
 * httpMsg.despatch回调中，只有正常返回才传数据
 */
public class UserinfoOperation extends BaseRequstClass implements IHttpListener,IHttpUrl {

	public static final String TAG = "UserinfoOperation";

	/**
	 * 用来提交请求的类
	 * */
	public HttpConnect conn = null;
	/**
	 * Fixed at construction. It picks both the command appended to the URL and the branch decode
	 * uses to parse the reply, so a request method has to be called on an instance built with the
	 * matching type.
	 */
	private int type;// 当前报错所属接口类型
	Context context;
	private HttpMsg httpMsg;
	/**
	 * Remark text kept from remarkUser and echoed back to httpMsg when a type 1308 reply succeeds.
	 */
	private String remak;
	/**
	 * Echoed to httpMsg.despatch by several decode branches. Depending on the request it holds a
	 * caller position, a page number (getVisitList) or a hide flag (updateOnline).
	 */
	private int position;//辅助字段，用来告诉调用者，是第几次提交
	/**
	 * Set by setAccosted and also by getVipInfo; decode reads it only for type 1321, together with
	 * accostType.
	 */
	private int accostLevel;//礼物等级
	private int accostType;//礼物类型

	public UserinfoOperation(Context context, HttpMsg httpMsg, int type) {
		this.context = context;
		this.httpMsg = httpMsg;
		this.type = type;
		// The command name is appended after cmd=; for example, type 1302 yields the
		// mobileUser.update command. A type not listed below leaves the command empty. Several
		// codes share one command (1318 to 1321 all use mobileUser.update) and differ only in the
		// JSON type field the request methods send and in how decode reads the reply.
		String url = "http://api.chatapp.example/call.do?cmd=";
		// 按接口类型选择请求地址
		switch (this.type) {
		case 1301:// 个人资料
			url += "mobileUser.info";
			break;
		case 1302:
			url += "mobileUser.update";
			break;
		case 1303:
			url += "mobileUser.infoFree";
			break;
		case 1307:// 获取备注信息
			url += "mobile.getContactsMark";
			break;
		case 1308:// 设置备注信息
			url += "mobile.getContactsMark";
			break;
		case 1317:
			url += "mobileUser.infoSelf";
			break;
		case 1318:
			url += "mobileUser.update";
			break;
		case 1319:
			url += "mobileUser.update";
			break;
		case 1320:
			url += "mobileUser.update";
			break;
		case 1321:
			url += "mobileUser.update";
			break;
		case 1322:
			url += "mobileUser.infoSelf";
			break;
		case 1323:
			url += "mobileUser.infoSelf";
			break;
		case 1324:
			url += "mobileUser.infoSelf";
			break;
		case 1325:
			url += "vip.getVipInfo";
			break;
		case 1333:
			url += "mobileUser.update";
			break;
		case 1336:
			url += "mobileUser.update";
			break;
		case 1337:
			url += "mobileUser.update";
			break;
		case 1339:
			url += "mobileUser.infoSelf";
			break;
		case 1340:
			url += "mobileUser.update";
			break;
		case 1345:
			url += "mobileUser.infoFree";
			break;
		case 1346:
			url += "mobileUser.update";
			break;
		case 1347:
			url += "mobileUser.update";
			break;
		case 1348:// 标签数据
			url += "label.getList";
			break;
		case 1408:// 访客
			url += "mobileUser.infoSelf";
			break;
		case 1409:
			url += "mobileUser.update";
			break;
		case 6038:
			url += "mobileUser.photo";
			break;
		case 6039:// 上传头像
			url += "mobileUser.photo";
			break;
		case 6079:// 标签数据
			url += "label.getListEdit";
			break;
		}

		// The single connection that every request method reuses, except getLevelDetailSelf, which
		// replaces it.
		conn = new HttpConnect(url, this, context);
	}

	/**
	 * 修改聊天背景
	 * */
	public void changeChatBackground( String uid,String loginKey,String chatBackground,int position,int type ){
		// Stored so decode can pass it back with the reply.
		this.position = position;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("loginKey", loginKey);
			o.put("type", type);
			o.put("chatBackground", chatBackground);
			// Request body used by every method: JSON text encrypted by
			// DESencryption.getEncString, then turned into bytes with the platform default
			// charset. If anything in the try block throws, data stays null and that null is what
			// gets posted.
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 获取用户基础信息
	 * 
	 * @param uid
	 *            本人的uid
	 * @param tid
	 *            获取用户的ID
	 * @param updateTime
	 *            数据版本号
	 * @param position
	 * 			      位置
	 * @param mainpage
	 *           是否主页入口
	 * */
	public void getUserinfo(String uid, String tid, String updateTime,
			int position,int mainpage) {
		this.position = position;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("tid", tid);
			o.put("mainpage", mainpage);
			// updateTime is sent only when MyTool.stringValid accepts it; otherwise the key is
			// left out of the JSON.
			if (MyTool.stringValid(updateTime)) {// 可以不用传updateTime字段
				o.put("updateTime", updateTime);
			}
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 获取「等级详情」
	 * */
	public void getLevelDetail(String tid, String uid, int type,String loginKey) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("tid", tid);
			o.put("uid", uid);
			o.put("type", type);
			o.put("loginKey", loginKey);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 获取「等级详情」(自己的)
	 * */
	public void getLevelDetailSelf(String uid, int type) {
		byte[] data = null;
		// Replaces the connection built in the constructor with one for the mobileUser.infoFree
		// command, whatever this instance's type is, so later calls on this object also go there.
		// decode still parses by the original type.
		conn = new HttpConnect( "http://api.chatapp.example/call.do?cmd=mobileUser.infoFree", this, context);
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("type", type);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}


	/**
	 * 更新标签
	 * */
	public void saveLabel(String uid, String loginKey, int label) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("type", 1);
			o.put("uid", uid);
			o.put("loginKey", loginKey);
            o.put("label", label);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 设置头衔
	 * */
	public void setLevelTitle( int titleType, String uid, String loginKey) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("type", 13);
			o.put("loginKey", loginKey);
			o.put("titleType", titleType);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 取消认证
	 * */
	public void cancelAuth(String uid, String loginKey) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("loginKey", loginKey);
			o.put("type", 9);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 修改个人资料
	 * 
	 * @param uid
	 *            用户uid
	 * @param loginKey
	 *            登陆key
	 * @param map
	 *            修改个人资料需要的参数集合
	 */
	public void updateUserinof(String uid, String loginKey,
			HashMap<String, Object> map) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("loginKey", loginKey);
			o.put("type", 1);
			// Copies each non-null entry into the request and renames key background to
			// backgroundUrl. For example, {background: a.jpg, nick: null} yields
			// backgroundUrl=a.jpg and no nick key. Entries are put after uid, loginKey and type,
			// so a map key with one of those names replaces it. A null map throws inside the try,
			// leaving data null.
			Iterator<String> iter = map.keySet().iterator();
			String key;
			while (iter.hasNext()) {
				key = iter.next();
				Object val = map.get(key);
				if (val != null) {
					if (key.equals("background")) {
						key = "backgroundUrl";
					}
					o.put(key, val);
				}
			}
			data = DESencryption.getEncString(o.toString()).getBytes();
			 // Logs only the key names, not the values.
			 Log.i(TAG, "update keys: " + map.keySet());
		} catch (Exception e) {
		}
		conn.setPostData(data);
		 conn.start();
	}

	/***
	 * 设置隐身
	 * @param uid 
	 * @param loginKey
	 * @param online 
	 */
	public void updateOnline(String uid, String loginKey, int online,int hideUser,int hideMore,boolean dis) {
		// The value echoed back through position depends on dis: hideMore when true, online
		// otherwise. For example, online=1, hideMore=0, dis=true echoes 0.
		if (dis) {
			this.position = hideMore;
		} else {
			this.position = online;
		}
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("loginKey", loginKey);
			o.put("type", 2);
			// The online argument is sent under the key hide.
			o.put("hide", online);
			o.put("hideUser", hideUser);
			o.put("hideMore", hideMore);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 添加隐身防侦测
	 * @param uid
	 * @param loginKey
	 * @param tids 用户id数组
	 * */
	public void addStealthDection (String uid,String loginKey,List<Long> tids){
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", 3);
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			JSONArray arr = new JSONArray();
			// Each id goes into a JSON array under tids. An empty list sends an empty array; a
			// null list throws inside the try, so data stays null.
			for (int i = 0; i < tids.size(); i++) {
				arr.put(tids.get(i));
			}
			obj.put("tids", arr);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 移除隐身防侦测
	 * @param uid
	 * @param loginKey
	 * @param tid 用户id
	 * */
	public void removeStealthDection (String uid,String loginKey,String tid,int position){
		this.position = position;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", 4);
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			obj.put("tid", tid);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {}
		conn.setPostData(data);
		conn.start();
	} 
	/**
	 * 清理我的访客列表
	 * @param uid 用户id
	 * */
	public void clearVisitList (String uid,String loginKey){
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("type", 5);
			obj.put("loginKey", loginKey);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 获取备注名列表
	 * @param uid 
	 * @param imei imei号
	 * @param device 终端类型
	 */
	public void getRemarkList( String uid, String imei, int device) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("type", 2);
			o.put("imei", imei);
			o.put("device", device);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 保存「备注名」
	 * @param uid
	 * @param fid
	 * @param remark
	 */
	public void remarkUser(String uid, String fid, String remark,String imei) {
		// Kept so the type 1308 branch of decode can hand the saved remark back without reading it
		// from the reply.
		this.remak = remark;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("type", 1);
			o.put("tid", fid);
			o.put("markName", remark);
			o.put("imei", imei);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 获得主页背景列表
	 **/
	public void GetBackgroundList(int type) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", type);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * Shared body for requests that need only type, uid and loginKey. getStealthMode sends 3 and
	 * getStealthDectionList sends 4.
	 */
	private void getData(int type, String uid, String loginKey){
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", type);
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * Same body shape as getData, but public, with the caller choosing the type value.
	 */
	public void getAccostedIndexList(String uid,String loginKey,int type){
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", type);
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 获取 个人资料
	 * @param uid 本人uid
	 * */
	public void getMeData(String uid, String loginKey, int talkId, String nearbyId, String guessId){
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", 1);
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			obj.put("nearbyId", nearbyId);
			obj.put("guessId", guessId);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 1408 ： 「我的访客列表获取」
	 * @param uid 本人uid
	 * @param pageNum 页数
	 * @param loginKey 
	 * */
	public void getVisitList(String uid,  int pageNum, String loginKey){
		// The page number doubles as position, which returnVisitList checks: only page 1 gets the
		// extra isVisit and visitNum fields.
		this.position = pageNum;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			obj.put("type", 2);
			obj.put("pageNum", pageNum);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * key:7 恋爱宣言相关
	 * @param uid 本人uid
	 * @param loginKey
	 * @param key 要修改的字段名
	 * @param value 字段值
	 * */
	public void updateMeLiananState(String uid, String loginKey, String key,int value){
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", 7);
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			// The caller names the field. key and value are put as they are after type, so a key
			// of "type" would replace the 7.
			obj.put(key, value);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 获取「隐身模式」
	 * @param uid
	 * @param loginKey
	 * */
	public void getStealthMode(String uid,String loginKey) {
		getData(3, uid, loginKey);
	}
	
	/**
	 * 获取「隐身防侦测」列表
	 * @param uid
	 * @param loginKey
	 * */
	public void getStealthDectionList(String uid,String loginKey) {
		getData(4, uid, loginKey);
	}
	/**
	 * 提交礼物等级
	 * */
	public void setAccosted(String uid,String loginKey,int accostType,int accostLevel){
		// Both are stored so a type 1321 reply can report them back.
		this.accostLevel=accostLevel;
		this.accostType=accostType;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			obj.put("type", 6);
			obj.put("accostLevel", accostLevel);
			obj.put("accostType", accostType);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 获取VIP依赖信息
	 * */
	public void getVipInfo(String uid,int vipLevel,int position){
		this.position = position;
		// vipLevel is kept in accostLevel; decode reads that field only for type 1321.
		this.accostLevel=vipLevel;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			// Sent as a string of five times the level; for example, vipLevel 3 becomes "15".
			obj.put("vipLevel", vipLevel*5+"");
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	public void deleteVoice(String uid,String loginKey){
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			obj.put("type", 12);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 获取标签列表
	 * */
	public void getLabelList(String uid, String loginKey) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 身份验证-验证
	 * */
	public void indentityAuth(String loginKey, String uid, String url,String idCard,String name) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			obj.put("url", url);
			obj.put("idCard", idCard);
			obj.put("name", name);
			obj.put("type", 7);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 身份验证-获取信息
	 * */
	public void indentityInfo(String loginKey, String uid) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			obj.put("type", 8);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 请求出错时，展现出错信息页面(有字串)
	 * 
	 * @param err
	 * @throws IOException
	 */
	@Override
	public void handleError(String err) throws IOException {
		// Passes the connection's error text on with code 0 and this instance's type, with no
		// parsing.
		httpMsg.handleErrorInfo(err, 0,type);
	}


	/**
	 * 返回获取标签列表
	 * */
	private void returnLabelList(String result){
		try {
			// Returns an empty list, not null, when result is blank. A malformed array or entry
			// falls to the catch and reports a generic error instead of despatching.
			List<UserinfoLableInfo> lableInfos = new ArrayList<UserinfoLableInfo>();
			UserinfoLableInfo userinfoLableInfo;
			if (MyTool.stringValid(result)){
				JSONArray jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				for( int i=0; i<size; i++ ){
					userinfoLableInfo = new UserinfoLableInfo();
					userinfoLableInfo.parsingInfo(jsonArray.getJSONObject(i));
					lableInfos.add(userinfoLableInfo);
				}
			}
			httpMsg.despatch(lableInfos, null, null, type,0,0);
		}catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0,type);
		}
	}
	
	/**
	 * 解析 「访客列表获取」
	 * **/
	private void returnVisitList(JSONObject ob){
		try {
			// Only the first page carries isVisit and visitNum. For example, position 1, isVisit
			// 0, visitNum 5 despatches a null list with 0 and 5. Later pages despatch a list,
			// possibly empty, with 0 and 0.
			if (position == 1) {
				int isVisit = ob.optInt("isVisit");
				int visitNum = ob.optInt("visitNum");
				if (isVisit == 1) {
					String visits = ob.optString("visits");
					List<UserInfo> userInfos = new ArrayList<UserInfo>();
					if(MyTool.stringValid(visits)){
						JSONArray jsonArray = new JSONArray(visits);
						JSONObject jsonObject;
						UserInfo userInfo;
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							jsonObject = jsonArray.getJSONObject(i);
							userInfo = new UserInfo();
							userInfo.parsingVisit(jsonObject);
							userInfos.add(userInfo);
						}
					}		
					httpMsg.despatch(userInfos, null, position, type,isVisit,visitNum);
				} else {
					httpMsg.despatch(null, null, position, type,isVisit,visitNum);
				}
			}else{
				String visits = ob.optString("visits");
				List<UserInfo> userInfos = new ArrayList<UserInfo>();
				if(MyTool.stringValid(visits)){
					JSONArray jsonArray = new JSONArray(visits);
					JSONObject jsonObject;
					UserInfo userInfo;
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						jsonObject = jsonArray.getJSONObject(i);
						userInfo = new UserInfo();
						userInfo.parsingVisit(jsonObject);
						userInfos.add(userInfo);
					}
				}		
				httpMsg.despatch(userInfos, null, position, type,0,0);
			}
		}catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0,type);
		}
	}
	
	/**
	 * Parses each entry with parsingVisit, the same parser as the visitor list; the fifth despatch
	 * argument is fixed at 1.
	 */
	private void returnStealthList(String result){
		try {
			List<UserInfo> userInfos = new ArrayList<UserInfo>();
			if(MyTool.stringValid(result)){
				JSONArray jsonArray = new JSONArray(result);
				int length = jsonArray.length();
				JSONObject jsonObject;
				UserInfo userInfo;
				for (int i = 0; i < length; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					userInfo = new UserInfo();
					userInfo.parsingVisit(jsonObject);
					userInfos.add(userInfo);
				}
			}
			httpMsg.despatch(userInfos, null, null, type,1,0);
		}catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0,type);
		}
	}
	/**
	 * Parses accostExpList into AccostedIndexInfo items and passes accostExp, 0 when absent, as
	 * the fifth despatch argument.
	 */
	private void returnAccostedIndexList(JSONObject jsonObject){
		try {
			List<AccostedIndexInfo> accostedIndexInfos = new ArrayList<AccostedIndexInfo>();
			if(MyTool.stringValid(jsonObject.optString("accostExpList", ""))){
				JSONArray jsonArray = new JSONArray(jsonObject.optString("accostExpList", ""));
				int length = jsonArray.length();
				JSONObject object;
				AccostedIndexInfo accostedIndexInfo;
				for (int i = 0; i < length; i++) {
					object = jsonArray.getJSONObject(i);
					accostedIndexInfo = new AccostedIndexInfo();
					accostedIndexInfo.parsingInfo(object);
					accostedIndexInfos.add(accostedIndexInfo);
				}
			}
			httpMsg.despatch(accostedIndexInfos, null, null, type,jsonObject.optInt("accostExp"),0);
			
		} catch (Exception e) {
			
		}
	}
	/**
	 * Shared by types 1303 and 1345; a blank result gives an empty list.
	 */
	private void returnbackgroundList(String result){
		
		try {
			List<BackgroundInfo> backgroundInfos = new ArrayList<BackgroundInfo>();
			BackgroundInfo backgroundInfo;
			if (MyTool.stringValid(result)){
				JSONArray jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				for( int i=0; i<size; i++ ){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					backgroundInfo = new BackgroundInfo();
					backgroundInfo.parseBackgroundList(jsonObject);
					backgroundInfos.add(backgroundInfo);
				}
			}
			httpMsg.despatch(backgroundInfos, null, null, type,0,0);
		}catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0,type);
		}
	}

	/** 解析使用方法 */
	@Override
	public void decode(InputStream in) throws IOException {
		try {
			// The reply text obtained from the stream by Tools.seekSep is logged with the type
			// before parsing, and it is the same text handed on raw for codes 780 and 1322.
			String temp = Tools.seekSep(in);
			Log.v(TAG, "类型+" + type + ":" + temp);
			JSONObject ob = new JSONObject(temp);
			// A true state means success and leads to the parsing switch; false leads to the error
			// branch. A missing or non-boolean state throws and ends in the generic error at the
			// bottom.
			boolean iserr = ob.getBoolean("state");
			if (iserr) {
				switch (type) {
				case 1301:// 个人资料
					// The dynamic and static parts are each optional. A UserInfo is created as
					// soon as either is present, and the hasDynamic and hasStatic flags record
					// which. If neither is present, null is despatched together with the channel
					// text.
					String userDynamic = ob.optString("userDynamic", "");
					String userStatic = ob.optString("userStatic", "");
					String albums = ob.optString("albums", "");
					String channelJsStr = ob.optString("channel");
					
					UserInfo myUserInfo = null;
					
					if(MyTool.stringValid(userDynamic)){
						myUserInfo = new UserInfo();
						myUserInfo.parseUserinfoDynamic(new JSONObject(userDynamic));
						myUserInfo.setHasDynamic(true);
					}
					
					if(MyTool.stringValid(userStatic)){
						if(myUserInfo == null){
							myUserInfo = new UserInfo();
						}
						JSONObject jsonObject = new JSONObject(userStatic);
						myUserInfo.parseUserinfoBasic(jsonObject);
						myUserInfo.setHasStatic(true);
					}
					
					if(myUserInfo != null){
						myUserInfo.parseUserphotos(albums);
						myUserInfo.setTalkInfo(ob.optString("talk", ""));
						myUserInfo.setRelation(ob.optInt("relation", 0));
						myUserInfo.setBlackRelation(ob.optInt("blackRelation", 0));
						myUserInfo.setTitleType(ob.optInt("titleType", 0));
						myUserInfo.setStarIcons(ob.optString("starIcons", ""));
						myUserInfo.setTreeLevel(ob.optInt("tree", 0));
						myUserInfo.setFanCount(ob.optInt("fanNum", 0));
						myUserInfo.setTreeName(ob.optString("treeName", ""));
						myUserInfo.setGodIcon(ob.optInt("godIcon", 0));
						myUserInfo.setCarAnimation(ob.optString("carAnimation", ""));
										
						// The marriage fields are collected into one JSON string before storing;
						// marryDays defaults to -1 when absent, singleDays to 0.
						JSONObject marryJsonObject = new JSONObject();
						marryJsonObject.put("marryName", ob.optString("marryName", ""));
						marryJsonObject.put("marryHead", ob.optString("marryHead", ""));
						marryJsonObject.put("marryDays", ob.optInt("marryDays", -1));
						marryJsonObject.put("singleDays", ob.optInt("singleDays", 0));
						myUserInfo.setMarryInfo(marryJsonObject.toString());
						myUserInfo.setInfoComplete(ob.optInt("infoComplete", 0));
						myUserInfo.setCoinContributors(ob.optString("coinContributors", ""));
						myUserInfo.setCardState(ob.optInt("cardState", 0));
					}
					httpMsg.despatch(myUserInfo, channelJsStr, null, type,position,0);
					break;
				case 1302:
					// Reports infoComplete from the reply, 0 if absent, together with the position
					// saved at request time.
					httpMsg.despatch(null, null, null, type,position,ob.optInt("infoComplete", 0));
					break;
				case 1303:
					returnbackgroundList(ob.optString("result", ""));
					break;
				case 1307:// 用户id，备注名称
					// getString throws when result is absent, which lands in the generic error. A
					// non-empty result gives a list and a uid-keyed map of the same entries; a
					// repeated uid keeps both in the list but only the later one in the map.
					String resString = ob.getString("result");
					if (MyTool.stringValid(resString)) {
						JSONArray arr = new JSONArray(resString);
						HashMap<String, UserInfo> map = new HashMap<String, UserInfo>();
						UserInfo userInfo;
						List<UserInfo> userInfos = new ArrayList<UserInfo>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							userInfo = new UserInfo();
							userInfo.unmashalalRemark(obj);
							map.put(userInfo.getUid(), userInfo);
							userInfos.add(userInfo);
						}
						httpMsg.despatch( userInfos,map, null, type,0,0);
					}
					// isEqual为true时名单数据无变化，返回空列表
					else if (ob.optBoolean("isEqual",false)){
						HashMap<String, UserInfo> map = new HashMap<String, UserInfo>();
						List<UserInfo> userInfos = new ArrayList<UserInfo>();
						httpMsg.despatch(userInfos,map, null, type,0,0);
					}else {
						httpMsg.despatch(null, null, null, type,0,0);
					}
					break;
				case 1308:// 保存备注名
					httpMsg.despatch(remak, null, null, type,0,0);
					break;
				case 1317:
					returnStealthList(ob.optString("result", ""));
					break;
				case 1318:
					httpMsg.despatch(null, null, null, type,position,0);
					break;
				case 1319:
					httpMsg.despatch(null, null, null, type,position,0);
					break;
				case 1320:
					httpMsg.despatch(null, null, null, type,position,0);
					break;
				case 1321:
					// Reports the accostType and accostLevel fields stored by setAccosted, or by
					// getVipInfo, which sets only accostLevel.
					httpMsg.despatch(null, null, null, type,accostType,accostLevel);
					break;
				case 1322:
					// Hands on the whole reply text rather than a parsed object.
					httpMsg.despatch(temp, null, null, type,position,0);
					break;
				case 1323:
					// The hide flags come from the reply, not from saved fields, each 0 when
					// absent.
					httpMsg.despatch(null, null, null, type,ob.optInt("hideUser", 0),ob.optInt("hideMore", 0));
					break;
				case 1324:
					returnAccostedIndexList(ob);
					break;
				case 1333:
					httpMsg.despatch(0, null, null, type,position,0);
					break;
				case 1336:
					httpMsg.despatch(0, null, null, type,position,0);
					break;
				case 1337:
					httpMsg.despatch(0, null, null, type,position,0);
					break;
				case 1339:
					returnLevelInfo(ob);
					break;
				case 1340:
					// canTitle defaults to false when absent.
					httpMsg.despatch(ob.optBoolean("canTitle",false), null, null, type,position,0);
					break;
				case 1345:
					returnbackgroundList(ob.optString("result", ""));
					break;
				case 1346:
					httpMsg.despatch(null, null, null, type,position,position);
					break;
				case 1347:
					httpMsg.despatch(0, null, null, type,position,0);
					break;
				case 1348: //标签列表
				case 6079: //标签列表
					returnLabelList(ob.optString("result", ""));
					break;
				case 1408:
					returnVisitList(ob);
					break;
				case 1409:
					httpMsg.despatch(null, null, null, type,position,0);
					break;
				case 6038:
					httpMsg.despatch(null, null, null, type,position,position);
					break;
				case 6039: // 上传个人头像
					String cardUrl = ob.optString("userCard","");
					// userCard URL from the reply, an empty string when absent; position fills
					// both trailing slots.
					httpMsg.despatch(cardUrl, null, null, type,position,position);
					break;
				default:
					// A type with no branch here still reports an error, even though the server
					// reported success.
					httpMsg.handleErrorInfo("请求错误", 0,type);
					break;
				}
			} else {
				int result = ob.optInt("result");
				// Code 780 passes the raw reply text itself as the message; every other code goes
				// through userErrInfo.
				if (result == 780) {
					httpMsg.handleErrorInfo(temp, result, type);
				} else {// 逻辑错误
					userErrInfo(result, ob.optString("msg", ""));
				}
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0,type);
		}
	}
	
	/**
	 * Fields missing from the reply become 0 or an empty string through optInt and optString.
	 * There is no try block here, so an exception propagates to the catch in decode.
	 */
	private void returnLevelInfo(JSONObject jsonObject){
		UserInfo userInfo = new UserInfo();
		userInfo.setGlamourRank(jsonObject.optString("glamourRanking"));
		userInfo.setGlamourLevel(jsonObject.optInt("glamourLevel"));
		userInfo.setGlamourValueCurrent(jsonObject.optInt("glamourValue"));
		userInfo.setGlamourValueNext(jsonObject.optInt("glamourValueNext"));
		userInfo.setRichRank(jsonObject.optString("richRanking"));
		userInfo.setRichLevel(jsonObject.optInt("richLevel"));
		userInfo.setRichCurrent(jsonObject.optInt("richValue"));
		userInfo.setRichNext(jsonObject.optInt("richValueNext"));
		
		// The ranking changes are stored in the generic valueCurrent and valueNext slots, glamour
		// first, then rich.
		userInfo.setValueCurrent(jsonObject.optInt("glamourRankingChange", 0));
		userInfo.setValueNext(jsonObject.optInt("richRankingChange", 0));
		httpMsg.despatch(userInfo, null, null, type, 0,0);
	}

	/**
	 * 用户相关接口--逻辑错误
	 * 
	 * @param result
	 *            错误状态码
	 * @param msg
	 *            错误信息（可能为null或空串）
	 */
	private void userErrInfo(int result, String msg) {
		// The literal text "null" is treated like a missing message, and returnErrInfo from the
		// base class supplies text for the code instead; for example, result 5 with msg "null"
		// reports returnErrInfo(5) with code 5.
		if (msg != null && !msg.equals("") && !msg.equals("null")) {
			httpMsg.handleErrorInfo(msg, result,type);
		} else {
			httpMsg.handleErrorInfo(returnErrInfo(result), result,type);
		}
	}

}
