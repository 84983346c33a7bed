/*
 * Sends encrypted JSON requests for one server command and turns the JSON reply into calls on an
 * HttpMsg callback. The constructor picks the command from an int type and builds an HttpConnect
 * with this object as its listener. Each send method fills a JSON body, DES-encrypts it, sets it
 * as post data and starts the connection. The reply arrives in decode, or a failure in
 * handleError; decode branches on the same type to build model objects and hand them to
 * httpMsg.despatch, or reports text through handleErrorInfo. Because the command is fixed at
 * construction, a caller must pair each send method with the matching type.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.AdvInfo;
import com.cn.nortenex.andengine.model.ChatQuickInfo;
import com.cn.nortenex.andengine.model.ChatStateInfo;
import com.cn.nortenex.andengine.model.CheckinInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.LoginAwardInfo;
import com.cn.nortenex.andengine.model.PerdayPictureInfo;
import com.cn.nortenex.andengine.model.VersionInfo;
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

public class MainPageOperation extends BaseRequstClass implements IHttpListener,IHttpUrl
{
	public static final String TAG = "MainPageOperation";
	/**
	 * Created once per instance in the constructor and reused by every send method, so all
	 * requests from one instance go to the same command.
	 */
	public HttpConnect conn = null;
	Context context;
	/**
	 * Receives every result and error; the int type passed alongside lets it tell which request
	 * answered.
	 */
	private HttpMsg httpMsg;
	/**
	 * Chosen at construction and never changed; it selects both the command appended to the URL
	 * and the branch decode takes on the reply.
	 */
	private int type;
	/**
	 * Set only by chatStateOperation and echoed back unchanged in despatch for types 1215, 1216,
	 * 1217, 1716, 1717 and 1718; otherwise they keep their default 0.
	 */
	int pageIndex;
	int position;
	public MainPageOperation(Context context,HttpMsg httpMsg,int type)
	{
		this.context = context;
		this.httpMsg = httpMsg;
		this.type= type;
		// The switch appends a command name to this base; for an unlisted type nothing is appended
		// and the URL ends at "cmd=".
		String url = "http://api.app.example/call.do?cmd=";
		switch (type) {
		case 5308:
			url += "task.redoCheckinReward";
			break;
		case 1204:
			url += "task.getCheckinList";
			break;
		case 1205:
			url += "task.doCheckinReward";
			break;
		case 1206:
			url += "mobileMsg.check";
			break;	
		case 1207:
			url += "mobileMsg.server";
			break;	
		case 1208:
			url += "mobileMsg.info";
			break;	
		case 1209:
			url += "mobileversion.check";
			break;	
		case 1210:
			url += "mobileversion.ignore";
			break;	
		case 1211:
			url += "share.getBanner";
			break;
		case 1212:
			url += "logs.ShareInfo";
			break;
		case 1213:
			url += "mobileUser.infoFree";
			break;
		case 1214:
			url += "share.share430Reward";
			break;
		// Types 1215, 1216 and 1217 share one command; they differ only in how decode reads the
		// reply, so the request body must carry whatever the server needs to tell them apart.
		case 1215:
			url += "mobileMarry.action";
			break;
		case 1216:
			url += "mobileMarry.action";
			break;
		case 1217:
			url += "mobileMarry.action";
			break;
		case 1716:
			url += "game.authPage";
			break;
		case 1717:
			url += "game.getToken";
			break;
		case 1718:
			url += "game.getGameInfo";
			break;
		case 5404:
			url += "game.getBoonReward";
			break;
		case 1202:
			url += "mobile.cmdTopBanner";
			break;
		case 1713:
			url += "nearby.check";
			break;
		case 1706:
			url += "broadcast.getNow";
			break;
		default:
			break;
		}
		conn = new HttpConnect(url, this, context);
	}
	//获取当前用户所在经纬地址的聊天室
	public void sendChatRoom(String uid,double lon,double lat)
	{
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("longitude", lon);
			json.put("latitude", lat);
			// getBytes() without a charset uses the platform default encoding on the encrypted
			// string; if building or encrypting throws, the trace is printed and dataString stays
			// null when handed to the connection.
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Post data must be set before start, since start sends what the connection holds at that
		// moment; every send method follows this order.
		conn.setPostData(dataString);
		conn.start();
	}
	//获取聊天室信息
	public void sendChatRoomInfo(String uid,String loginKey)
	{
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("loginKey", loginKey);
			// Unlike sendChatRoomCheck, the type here is always 11 rather than taken from the
			// caller.
			json.put("type", 11);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}
	public void sendChatRoomCheck(String uid,String loginKey,int type,String chatroomId)
	{
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("loginKey", loginKey);
			json.put("type", type);
			// An empty or null room id leaves the key out of the body entirely instead of sending
			// an empty value.
			if(chatroomId != null && !chatroomId.equals("")){
				json.put("chatroomId", chatroomId);	
			}
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}
	//补填资料
	public void sendFillUpData(String uid,String loginKey)
	{
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("loginKey", loginKey);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}
	
	public void sendBoonReward(String uid, int gameCode, int boonId)
	{
		byte[] dataString = null;
		try 
		{
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("gameCode", gameCode);
			json.put("boonId", boonId);
 			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	public void getTopicName(String uid,String loginKey,String id)
	{
		byte[] dataString = null;
		// Stores the topic id on the instance before the request is built.
		this.id = id;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("loginKey", loginKey);
			json.put("opt", "topicInfo");
			json.put("topicId", id);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}
	
	/**
	 * Generic sender: the caller supplies the whole body as a map, and pageIndex and position are
	 * kept so decode can return them with the result to locate the item that triggered the call.
	 */
	public void chatStateOperation(HashMap<String, Object> map,int pageIndex,int position)
	{
		this.pageIndex = pageIndex;
		this.position = position;
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			Iterator<String> iter = map.keySet().iterator();
			String key = null;
			while (iter.hasNext()) {
				key = iter.next();
				Object obj = map.get(key);
				// Null values are skipped, so a key mapped to null never reaches the server; for
				// example {uid="5", tid=null} sends only uid.
				if (obj != null)
					json.put(key, obj);
			}
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	
	// 分享回复
	public void updateShareAward(String uid, String loginKey, String imei,
			int from) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("loginKey", loginKey);
			json.put("imei", imei);
			json.put("from", from);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	public void getNearBroadcastUnreadCount(String uid, String id,
			double latitude, double longitude) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			// The fixed type value 3 is written into the body, separate from the instance type
			// that picked the command.
			json.put("type", 3);
			json.put("id", id);
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	public void alarmRequest(String uid) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("type", 5);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	/**
	 * Builds the body from string pairs, converting only the "tid" value to an integer.
	 */
	public void uploadShareLog(HashMap<String, String> map) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			Iterator<String> iter = map.keySet().iterator();
			String key = null, value = null;
			while (iter.hasNext()) {
				key = iter.next();
				value = map.get(key);
				if (value != null) {
					if (key.equals("tid")) {
						// Integer.valueOf throws NumberFormatException on a non-numeric tid such
						// as "abc"; the catch below then leaves dataString null.
						json.put(key, Integer.valueOf(value));
					} else
						json.put(key, value);
				}
			}
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	public void getPerdayPicture(int type) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}
	
	/**
	 * Same request as the single-argument overload plus a "need" flag: true sends "2", false sends
	 * "1".
	 */
	public void getPerdayPicture(int type, boolean huodong)
	{
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("need", huodong ? "2" : "1");
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}
	
	// 获取登录奖励列表
	public void LoginAwardOperation(String uid, String loginKey) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("loginKey", loginKey);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}
	String id;
	
	public void getFirstBroadcast(String uid, String loginKey) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("type", 0);
			json.put("uid", uid);
			json.put("loginKey", loginKey);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}
	
	public void judeChatType(int tag,String uid,String tid)
	{
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("from", tag);
			json.put("tid",tid);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
		
	}
	public void getServerConfig(String loginKey, String uid) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("loginKey", loginKey);
			json.put("uid", uid);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	// 版本更新
	public void checkVersion(String versionCode, String from, String uid,
			String channel, String dpi) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("from", from);
			// uid is optional: when null the key is omitted, so the check can be made before a
			// user is known.
			if (uid != null)
				json.put("uid", uid);
			json.put("versionCode", versionCode);
			json.put("channel", channel);
			json.put("dpi", dpi);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	/**
	 * 忽略版本更新
	 * 
	 * @param versionCode
	 *            要忽略的版本号
	 * 
	 */
	public void checkVersionIgnore(String versionCode, String uid,
			String channel) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("versionCode", versionCode);
			if (uid != null)
				json.put("uid", uid);
			json.put("channel", channel);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	// 获得当前的聊天状态
	public void getChatMarryValue(String uid, String tid, boolean love) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			// The "love" key is only present when love is true; false sends no key at all rather
			// than a false value.
			if (love)
				json.put("love", "love");
			json.put("tid", tid);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	public void getShareInfo(String uid, String url) {
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("url", url);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	public void getTokenInfo(String uid,int gameCode) 
	{
		byte[] dataString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("gameCode", gameCode);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	public void Auth(String uid, int gameCode, String pwd)
	{
		byte[] dataString = null;
		try 
		{
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("gameCode", gameCode);
			json.put("pwd", pwd);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}
	
	public void getWebGameInfo(String uid, int gameCode)
	{
		byte[] dataString = null;
		try 
		{
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("gameCode", gameCode);
			dataString = DESencryption.getEncString(json.toString()).getBytes();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		conn.setPostData(dataString);
		conn.start();
	}

	/**
	 * Transport failures are reported with result code 0, the same code decode uses for parse
	 * failures.
	 */
	@Override
	public void handleError(String error) throws IOException {
		httpMsg.handleErrorInfo(error,
				0, type);
	}

	/**
	 * Builds the check-in reward list from a successful reply: CheckinInfo is decoded from the
	 * whole object, then the "checkinList" string is parsed as an array whose entries each hold a
	 * nested "list" array of detail rows.
	 */
	private void returnAwardList(JSONObject ob) {
		try {
			String check_info = ob
					.optString("checkinList", "");
			List<LoginAwardInfo> al = new ArrayList<LoginAwardInfo>();
			CheckinInfo info = new CheckinInfo();
			info.decodeCheckInfo(ob);
			// A missing or empty checkinList still dispatches an empty list together with the
			// decoded CheckinInfo.
			if (MyTool.stringValid(check_info)) {
				JSONArray arr = new JSONArray(check_info);
				int size = arr.length();
				for (int i = 0; i < size; i++) {
					JSONObject object = arr.getJSONObject(i);
					LoginAwardInfo la_info = new LoginAwardInfo();
					la_info.parseAwardInfo(object);
					String detaillist = object.optString(
							"list", "");
					// Each entry always gets a list, empty when its "list" field is absent, so
					// consumers can read getList without a null check if setList stores it as
					// given.
					List<LoginAwardInfo> nextarr = new ArrayList<LoginAwardInfo>();
					if (MyTool.stringValid(detaillist)) {
						JSONArray array = new JSONArray(detaillist);
						for (int y = 0; y < array.length(); y++) {
							JSONObject deta_objet = array.getJSONObject(y);
							LoginAwardInfo deta_info = new LoginAwardInfo();
							deta_info.parseAwardDetail(deta_objet);
							nextarr.add(deta_info);
						}
					}
					la_info.setList(nextarr);
					al.add(la_info);
				}
			}
			httpMsg.despatch(al, info,null,type, 0, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo(
					"请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * Parses the broadcast held in the reply's "result" string; on any parse failure it dispatches
	 * all nulls instead of an error, so the receiver sees "no broadcast" rather than a failure.
	 */
	private void returnBroadcast(String result) {
		try {
			JSONObject ob = new JSONObject(result);
			FriendDinamicInfo info = new FriendDinamicInfo();
			info.unmashalBroadcast(ob);
			httpMsg.despatch(info,
					null,null, type, 0, 0);
		} catch (Exception e) {
			httpMsg.despatch(
					null,null,null, type, 0, 0);
		}
	}

	/**
	 * Turns the "result" string into ChatQuickInfo items and returns them with the pageIndex and
	 * position saved by chatStateOperation.
	 */
	private void returnStateList(String result) {
		try {
			if (MyTool.stringValid(result)) {
				JSONArray arr = new JSONArray(result);
				int size = arr.length();
				// Presizing to the array length avoids regrowth; an array of 3 objects yields a
				// list of 3 items in server order.
				List<ChatQuickInfo> list = new ArrayList<ChatQuickInfo>(size);
				for (int i = 0; i < size; i++) {
					JSONObject json = arr.getJSONObject(i);
					ChatQuickInfo info = new ChatQuickInfo();
					info.parsingInfo(json);
					list.add(info);
				}
				httpMsg.despatch(list,
						null,null, type, pageIndex, position);
			} else {
				List<ChatQuickInfo> list = new ArrayList<ChatQuickInfo>();
				httpMsg.despatch(list,
						null,null, type, pageIndex, position);
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo(
					"请求失败，请稍后再试...", 0, type);
		}
	}

	@Override
	public void decode(InputStream fiStream) throws IOException {

		try {
			// The whole stream is read into one string first, logged verbosely, then parsed; a
			// body that is not a JSON object throws and lands in the final catch.
			String json = Tools.seekSep(fiStream);
			Log.v(TAG, json);
			JSONObject ob = new JSONObject(json);
			
			// version check answers carry no "state" flag
			if (type == 1209) {
				// A missing needUpdate counts as false.
				boolean update = ob.optBoolean("needUpdate", false);
				VersionInfo info = null;
				// Advertising data is parsed from every version reply, whether or not an update is
				// needed.
				AdvInfo adAdvInfo = new AdvInfo();
				adAdvInfo.paresingInfo(ob);
				if (update) {
					info = new VersionInfo();
					info.unmashalVersionInfo(ob);
					httpMsg.despatch(info, adAdvInfo,null,
							type, 0, 0);
					// The return keeps the update case from reaching the second despatch below,
					// which would otherwise report the same reply twice.
					return;
				}
				// No update needed: VersionInfo stays null, so the receiver gets (null,
				// adAdvInfo).
				httpMsg.despatch(info, adAdvInfo,null, type, 0, 0);
			} else {
				// getBoolean throws when "state" is absent, which sends the reply to the generic
				// failure message.
				boolean ret = ob.getBoolean("state");
				if (ret) {
					switch (type) {
					case 1205://领取奖励
						// Returns today's and tomorrow's reward text as two strings, each empty
						// when the key is missing.
						httpMsg.despatch(
								ob.optString("today", ""),
								ob.optString("tomorrow", ""),null, type, 0, 0);		
						
						break;
					case 1204://任务
						returnAwardList(ob);
						break;
						
					case 1202:
						// getString throws if "result" is absent, so a success reply without it is
						// reported as a failure; an empty string instead dispatches all nulls.
						String perdaystr = ob.getString("result");
						if (MyTool.stringValid(perdaystr)) {
							JSONArray arr = new JSONArray(perdaystr);
							int size = arr.length();
							List<PerdayPictureInfo> photo = new ArrayList<PerdayPictureInfo>(
									size);
							for (int i = 0; i < size; i++) {
								JSONObject obj = arr.getJSONObject(i);
								PerdayPictureInfo perdaypicture = new PerdayPictureInfo();
								perdaypicture.unmalPerdaypic(obj);
								photo.add(perdaypicture);
							}
							httpMsg.despatch(photo,
									null,null, type, 0, 0);
						} else
							httpMsg.despatch(
									null,null,null, type, 0, 0);
						break;
					case 1211:
						// The three banner fields fill all three despatch slots, each defaulting
						// to an empty string.
						httpMsg.despatch(
								ob.optString("name", ""),
								ob.optString("photoUrl", ""),
								ob.optString("linkUrl", ""), type, 0, 0);	
						break;
					case 1212:
						httpMsg.despatch(
								null,null,null, type, 0, 0);
						break;
					// 补填资料
					case 1213:
						httpMsg.despatch(
								ob.optString("result", ""),null,null, type, 0, 0);
						break;
					case 1214:
						httpMsg.despatch(
								ob.optString("result", ""),null,null, type, 0, 0);
						break;
					case 1216:
						// A missing result becomes -1, distinct from any count or code of 0 the
						// server might send.
						httpMsg.despatch(
								ob.optInt("result", -1),null,null, type, pageIndex, position);
						break;
					case 1217:
						httpMsg.despatch(
								ob.optString("result", ""),null,null, type, pageIndex, position);
						break;
					case 1716:
						httpMsg.despatch(
								ob.optString("info", ""),null,null, type, pageIndex, position);
						break;
					case 1215:
						returnStateList(ob.optString("result", ""));
						break;
					case 1206:
						ChatStateInfo stateInfo = new ChatStateInfo();
						stateInfo.parsingChatState(ob);
						httpMsg.despatch(
								stateInfo,null,null, type, 0, 0);
						break;
					case 1208:
						ChatStateInfo info1 = new ChatStateInfo();
						info1.parsingChatMarryValue(ob);
						httpMsg.despatch(
								info1,null,null, type, 0, 0);
						break;
					case 5308:
						httpMsg.despatch(
								ob.optString("result", ""),null,null, type, 0, 0);
						break;
					case 1207:
						httpMsg.despatch(
								ob.optString("ip", ""),
								ob.optString("port", ""),null, type, 0, 0);
						break;
					case 1706:
						returnBroadcast(ob.optString("result", ""));
						break;
					case 5404:
						// Types 5404, 1717 and 1718 pass the raw reply text unparsed, leaving
						// field extraction to the receiver.
						httpMsg.despatch(json,null,null, type, 0, 0);
						break;
					case 1717:
						httpMsg.despatch(json,null,null, type, pageIndex, position);
						break;
					case 1718:
						httpMsg.despatch(json,null,null, type, pageIndex, position);
						break;
					case 1210:
						httpMsg.despatch(
								null,null,null, type, 0, 0);
						break;
					case 1713:
						// Here the server's "result" integer travels in the pageIndex slot of
						// despatch, defaulting to 0, not the value stored by chatStateOperation.
						httpMsg.despatch(
								null,null,null, type, ob.optInt("result", 0), 0);
						break;
					// Reached only for a type outside the constructor's list, since every listed
					// type except 1209 has its own case.
					default:
						httpMsg.handleErrorInfo(
								"请求错误", 0, type);
						break;
					}

				} else {
					// A false state for type 1206 is not treated as an error: it dispatches all
					// nulls just like an empty answer.
					if (type == 1206) {
						httpMsg.despatch(
								null,null,null, type, 0, 0);
					} else {
						// optInt defaults to 0 when "result" is missing, so an unexplained failure
						// arrives with code 0.
						int result = ob.optInt("result");
						String	msg = ob.optString("msg","");
						userErrInfo(result, msg);
					}

				}
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo(
			"请求失败，请稍后再试...", 0, type);
		}
	}
	/**
	 * Prefers the server's own message; the literal text "null" is treated like an empty one, and
	 * only then is the code turned into text with returnErrInfo. For example (7, "") and (7,
	 * "null") both use returnErrInfo(7).
	 */
	private void userErrInfo(int result, String msg) {
		if(msg!=null&&!msg.equals("")&&!msg.equals("null"))
		{
			httpMsg.handleErrorInfo(msg, result, type);
		}else{
			String error = returnErrInfo(result);
			httpMsg.handleErrorInfo(error, result, type);
		}
	}


}
