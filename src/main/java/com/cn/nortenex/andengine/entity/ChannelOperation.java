/*
 * Sends one kind of chat-channel request to the server and turns the reply into model objects for
 * a HttpMsg_Broadcast. The type given to the constructor fixes both the command URL and how decode
 * parses the reply, so each instance serves one command. A request method builds a JSON body,
 * encrypts it with DESencryption and posts it through conn. HttpConnect then calls back decode or
 * handleError on this listener. Fields such as position, which and friendDinamicInfo are set by
 * the request call and read again by the callbacks, so they must still hold that request's values
 * when the reply arrives.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.ChannelBannerInfo;
import com.cn.nortenex.andengine.model.ChannelCheckInfo;
import com.cn.nortenex.andengine.model.ChannelGodInfo;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.ChannelLiveInfo;
import com.cn.nortenex.andengine.model.ChannelMarrayInfo;
import com.cn.nortenex.andengine.model.ChannelUserStateInfo;
import com.cn.nortenex.andengine.model.ChannelUsrLabelInfo;
import com.cn.nortenex.andengine.model.ChannelVisitorInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelOperation extends BaseRequstClass implements
		IHttpListener, IHttpUrl {
	public static final String TAG = "ChannelOperation";

	Context context;

	/**
	 * Receives every parsed result through despatch and every failure through handleErrorInfo or
	 * sendErrorInfo.
	 */
	private HttpMsg_Broadcast httpMsg;

	public HttpConnect conn = null;

	/**
	 * Command code fixed at construction; it is compared against the same literals in the
	 * constructor, decode, handleError and userErrInfo.
	 */
	private int type;

	/**
	 * Echoed back unchanged in despatch and error callbacks so the receiver can match a reply to
	 * its request; getVisitor stores the page number here.
	 */
	private int position;

	/**
	 * The message being sent; error and success callbacks for type 6050 hand this same object
	 * back.
	 */
	FriendDinamicInfo friendDinamicInfo;

	public ChannelOperation(Context context, HttpMsg_Broadcast httpMsg,
			int type) {
		super();
		this.context = context;
		this.httpMsg = httpMsg;
		this.type = type;

		String url;
		// Only 6055, 6054, 6056 and 6050 get a full command; any other type gets a URL with an
		// empty command, and decode answers its successful replies with handleErrorInfo.
		switch (type) {
		case 6055:
			url = "http://mob3.chatroom.example/call.do?cmd=channel.message";
			break;
		case 6054:
			url = "http://mob3.chatroom.example/call.do?cmd=channel.entry";
			break;
		case 6056:
			url = "http://mob3.chatroom.example/call.do?cmd=channel.visitor";
			break;
		case 6050:
			url = "http://mob3.chatroom.example/call.do?cmd=channel.pushChannelMessage";
			break;
		default:
			url = "http://mob3.chatroom.example/call.do?cmd=";
			break;
		}
		// One connection per instance, registered with this object as listener so replies come
		// back to decode or handleError.
		conn = new HttpConnect(url, this, context);
	}

	/**
	 * 发布公屏消息
	 * */
	public void publishBroadcast(String uid, String loginKey, String channelid,
			FriendDinamicInfo friendDinamicInfo, int position, int costJewel) {
		byte[] bs = null;

		// Saved before posting because the reply callbacks need them after this method returns.
		this.position = position;
		this.friendDinamicInfo = friendDinamicInfo;

		try {
			JSONObject ob = new JSONObject();
			ob.put("channelId", channelid);
			ob.put("uid", uid);
			// Appending an empty string sends the code as a JSON string rather than a number.
			ob.put("code", friendDinamicInfo.getCode() + "");
			ob.put("loginKey", loginKey);
			ob.put("body", friendDinamicInfo.getBody());
			ob.put("color", friendDinamicInfo.getColor());

			// Optional fields are added only when set, so absent values are left out of the body
			// rather than sent as null.
			if (friendDinamicInfo.getUids() != null)
				ob.put("uids", friendDinamicInfo.getUids());

			if (friendDinamicInfo.getGifUid() != null)
				ob.put("gifUid", friendDinamicInfo.getGifUid());

			if (friendDinamicInfo.getImageBig() != null)
				ob.put("image", friendDinamicInfo.getImageBig());

			// A negative cost leaves the field out; for example -1 omits it while 0 sends
			// costJewel 0.
			if (costJewel > -1)
				ob.put("costJewel", costJewel);

			// If building or encrypting throws, the exception is swallowed and bs stays null, and
			// that null is still passed to setPostData below.
			bs = DESencryption.getEncString(ob.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(bs);
		conn.start();
	}

	/**
	 * Message-list kind from getChannelMsgList; returnBroadcastBefore reads it to pick the reply
	 * key, and it is passed on in despatch.
	 */
	private int which;

	public void publishDice(String uid, String loginKey, String channelid,
			FriendDinamicInfo friendDinamicInfo, int position) {
		byte[] bs = null;

		this.position = position;
		this.friendDinamicInfo = friendDinamicInfo;
		try {
			JSONObject ob = new JSONObject();
			ob.put("uid", uid);
			ob.put("loginKey", loginKey);
			ob.put("channelId", channelid);
			// The dice value comes from the message's price field.
			ob.put("point", friendDinamicInfo.getPrice());
			bs = DESencryption.getEncString(ob.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(bs);
		conn.start();
	}

	/***
	 * 获取公屏消息
	 */
	public void getChannelMsgList(int which, String uid, int position,
			String loginKey, String channelId) {
		this.which = which;
		this.position = position;
		byte[] bs = null;
		try {
			JSONObject ob = new JSONObject();
			ob.put("uid", uid);
			ob.put("loginKey", loginKey);
			ob.put("type", which);
			// Position is sent as a string id here, while getVisitor sends its page as a number.
			ob.put("id", String.valueOf(position));
			ob.put("channelId", channelId);
			bs = DESencryption.getEncString(ob.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(bs);
		conn.start();
	}

	/***
	 * 进入频道信息类
	 */
	public void getEnterChannel(String uid, String loginKey, String channelId) {
		byte[] bs = null;
		try {
			JSONObject ob = new JSONObject();
			ob.put("uid", uid);
			ob.put("loginKey", loginKey);
			ob.put("channelId", channelId);
			bs = DESencryption.getEncString(ob.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(bs);
		conn.start();
	}

	/**
	 * 获取频道访客信息
	 * 
	 * @param uid
	 * @param loginKey
	 * @param channelId
	 * @param page
	 */
	public void getVisitor(String uid, String loginKey, String channelId,
			int page) {
		byte[] bs = null;
		this.position = page;
		try {
			JSONObject ob = new JSONObject();
			ob.put("uid", uid);
			ob.put("loginKey", loginKey);
			ob.put("channelId", channelId);
			ob.put("page", page);
			bs = DESencryption.getEncString(ob.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(bs);
		conn.start();
	}

	@Override
	public void handleError(String error) throws IOException {
		// A failed 6050 send returns the pending message and its position with result 0 and both
		// costs as -1; every other type only reports the error text.
		if (type == 6050) {
			httpMsg.sendErrorInfo(friendDinamicInfo, 0, error, position, -1,
					-1);
		} else
			httpMsg.handleErrorInfo(error, 0, type);
	}

	private void returnBroadcastBefore(JSONObject ob) {
		String key = "msgs";

		// Any which other than 2, including 1 or an unset 0, reads the msgs array.
		if (which == 1)
			key = "msgs";
		else if (which == 2)
			key = "msgAts";
		try {
			String json = ob.optString(key);
			List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
			// optString gives an empty string for a missing key and the text null for a JSON null;
			// both dispatch an empty list so the receiver still gets a reply.
			if (json == null || json.equals("") || json.equals("null")) {
				httpMsg.despatch(friendDinamicInfos, null, null, type,
						position, which);
				return;
			}

			JSONArray array = new JSONArray(json);
			JSONObject jsonObject = null;
			FriendDinamicInfo friendDinamicInfo = null;

			for (int i = 0; i < array.length(); i++) {
				jsonObject = array.getJSONObject(i);
				friendDinamicInfo = new FriendDinamicInfo();
				friendDinamicInfo.unmashalBroadcast(jsonObject);
				// Entries whose type is not accepted by isMyChannelType are parsed but dropped
				// from the dispatched list.
				if (isMyChannelType(friendDinamicInfo))
					friendDinamicInfos.add(friendDinamicInfo);
			}
			httpMsg.despatch(friendDinamicInfos, null, null, type, position,
					which);
		} catch (Exception e) {
			// A malformed array is only logged; nothing is dispatched in that case.
			e.printStackTrace();
		}
	}

	private boolean isMyChannelType(FriendDinamicInfo info) {
		int myType = info.getType();

		// Accepts only types 1, 2, 4, 5, 10 and 20; a message of type 3, for example, returns
		// false.
		if (myType == 1 || myType == 2 || myType == 4 || myType == 5
				|| myType == 10 || myType == 20)
			return true;
		else
			return false;
	}

	private void decodeEnterChannelInfo(JSONObject ob) {
		ChannelUserStateInfo userStateInfo = new ChannelUserStateInfo();
		userStateInfo.setMicMater(ob.optBoolean("isMicMater", false));
		userStateInfo.setFollowed(ob.optBoolean("followed", false));
		userStateInfo.setLiked(ob.optBoolean("liked", false));
		userStateInfo.setColor(ob.optInt("color"));
		userStateInfo.setForbid(ob.optInt("relieveTime", 0));
		userStateInfo.setIdType(ob.optInt("idType", 0));
		userStateInfo.setMusicIdType(ob.optInt("liveUserIdType", 0));
		userStateInfo.setHasBeginnerGift(ob.optBoolean("hasBeginnerGift", false));

		// A non-empty optString serves as the presence test before optJSONObject is read; the same
		// pattern guards each nested object below.
		if (!ob.optString("queueInfo", "").equals("")) {
			userStateInfo.setClosedMsg(ob.optJSONObject("queueInfo").optString(
					"closedMsg"));
		}
		if (!ob.optString("channelInfo", "").equals("")) {
			ChannelInfo channelInfo = new ChannelInfo();
			channelInfo.decodeChannelInfo(ob.optJSONObject("channelInfo"));
			userStateInfo.setChannelInfo(channelInfo);
		}
		if (!ob.optString("live", "").equals("")) {
			ChannelLiveInfo liveInfo = new ChannelLiveInfo();
			liveInfo.decodeChannelLiveInfo(ob.optJSONObject("live"));
			userStateInfo.setLiveInfo(liveInfo);
		}
		if (!ob.optString("liveUser", "").equals("")) {
			UserInfo userInfo = new UserInfo();
			userInfo.parseUserinfoBasic(ob.optJSONObject("liveUser"));
			userStateInfo.setMusicer(userInfo);
		}
		FriendDinamicInfo friendDinamicInfo = null;
		if (!ob.optString("msgTopSys", "").equals("")) {
			friendDinamicInfo = new FriendDinamicInfo();
			friendDinamicInfo.unmashalBroadcast(ob
					.optJSONObject("msgTopSys"));
		}
		// Set to null when msgTopSys is absent; it is assigned before the msgs loop, which reuses
		// the same local variable for the list entries.
		userStateInfo.setGiftMsg(friendDinamicInfo);
		
		if (!ob.optString("god", "").equals("")) {
			ChannelGodInfo godInfo = new ChannelGodInfo();
			godInfo.decodeChannelGodInfo(ob.optJSONObject("god"));
			userStateInfo.setGodInfo(godInfo);
		}

		if (!ob.optString("marry", "").equals("")) {
			ChannelMarrayInfo marryInfo = new ChannelMarrayInfo();
			marryInfo.decodeChannelMarryInfo(ob.optJSONObject("marry"));
			userStateInfo.setMarryInfo(marryInfo);
		}

		// Channel messages go out as a separate list next to the state object and are filtered the
		// same way as returnBroadcastBefore.
		List<FriendDinamicInfo> myList = new ArrayList<FriendDinamicInfo>();
		if (!ob.optString("msgs", "").equals("")) {
			JSONArray msgsArray = ob.optJSONArray("msgs");
			JSONObject jsonObject = null;

			for (int i = 0; i < msgsArray.length(); i++) {
				jsonObject = msgsArray.optJSONObject(i);
				friendDinamicInfo = new FriendDinamicInfo();
				friendDinamicInfo.unmashalBroadcast(jsonObject);
				
				if (isMyChannelType(friendDinamicInfo))
					myList.add(friendDinamicInfo);
			}
		}
		
		
		ChannelCheckInfo checkInfo = null;
		if (!ob.optString("check", "").equals("")) {
			checkInfo = new ChannelCheckInfo();
			checkInfo.decodeCheckInfo(ob.optJSONObject("check"));
		} 
		// Check, banner and label are set explicitly, null when absent, so the state object never
		// keeps an unset value ambiguous.
		userStateInfo.setCheckInfo(checkInfo);
		
		ChannelBannerInfo bannerInfo = null;
		if (!ob.optString("banner", "").equals("")) {
			bannerInfo = new ChannelBannerInfo();
			bannerInfo.decodeChannelBanner(ob.optJSONObject("banner"));
		} 
		userStateInfo.setBannerInfo(bannerInfo);
		
		ChannelUsrLabelInfo labelInfo = null;
		if (!ob.optString("msgLabel", "").equals("")) {
			labelInfo = new ChannelUsrLabelInfo();
			labelInfo.decodeLabel(ob.optJSONObject("msgLabel"));
		} 
		userStateInfo.setLabelInfo(labelInfo);
		
		
		
		// Position is whatever the last request stored, and which is always 0 for this reply.
		httpMsg.despatch(userStateInfo, myList, null, type, position, 0);
	}

	private void returnChannelVisitor(JSONObject ob) {
		List<ChannelVisitorInfo> visitorInfos = new ArrayList<ChannelVisitorInfo>();
		// A missing visitors array dispatches an empty list.
		if (ob.optJSONArray("visitors") != null) {
			JSONArray jsonArray = ob.optJSONArray("visitors");
			JSONObject jsonObject = null;
			ChannelVisitorInfo visitorInfo = null;

			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				visitorInfo = new ChannelVisitorInfo();
				visitorInfo.decodeChannelVisitor(jsonObject);
				visitorInfos.add(visitorInfo);
			}
		}
		httpMsg.despatch(visitorInfos, null, null, type, position, 0);
	}

	@Override
	public void decode(InputStream input) throws IOException {
		try {
			String str = Tools.seekSep(input);
			Log.i(TAG, "type" + type + ":" + str);
			JSONObject ob = new JSONObject(str);
			// getBoolean throws if state is missing or not a boolean, which sends the reply to the
			// catch branch as a general failure.
			boolean state = ob.getBoolean("state");
			int result = 0;

			if (state) {
				switch (type) {
				case 6055:
					returnBroadcastBefore(ob);
					break;
				case 6054:
					decodeEnterChannelInfo(ob);
					break;
				case 6056:
					returnChannelVisitor(ob);
					break;
				case 6050:
					// A successful send passes the pending message back with the server's result
					// text.
					String resultStr = ob.optString("result");
					httpMsg.despatch(friendDinamicInfo, resultStr, null, type,
							position, 0);
					break;

				default:
					httpMsg.handleErrorInfo("请求错误", 0, type);
					break;
				}
			} else {
				result = ob.optInt("result");
				// Result 601 goes straight to sendErrorInfo with the pending message and the costs
				// from the reply, defaulting to -1, whatever the type.
				if (result == 601)
					httpMsg.sendErrorInfo(friendDinamicInfo, result, ob
							.optString("msg", ""), position, ob.optInt(
							"costJewel", -1), ob.optInt("costBean", -1));
				else
					userErrInfo(result, ob.optString("msg", ""), ob.optInt(
							"costJewel", -1), ob.optInt("costBean", -1));

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or dispatch exception is reported with the same routing as handleError:
			// the pending message for 6050, a plain error for the rest.
			if (type == 6050)
				httpMsg.sendErrorInfo(friendDinamicInfo, 0, "请求失败，请稍后再试...",
						position, -1, -1);
			else
				httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	private void userErrInfo(int result, String msg, int costJewel, int costBean) {
		if (type == 6050)
			httpMsg.sendErrorInfo(friendDinamicInfo, result, msg, position,
					costJewel, costBean);
		else {
			// An empty, missing or null message is replaced by the text returnErrInfo gives for
			// the result code.
			if (msg == null || msg.equals("") || msg.equals("null"))
				httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
			else
				httpMsg.handleErrorInfo(msg, result, type);
		}
	}

}
