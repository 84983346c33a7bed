/*
 * Builds encrypted JSON requests for the gift and mobile-ball endpoints and turns the JSON replies
 * into calls on an HttpMsg_Gift_Trade listener. The type code given to init picks the endpoint
 * once, and decode later uses the same code to choose how to parse the reply, so one instance
 * serves one kind of request. Each send method copies fields into a JSONObject, encrypts its text
 * with DESencryption, attaches the bytes to the HttpConnect and starts it. The connection is built
 * with this object as its listener, so the outcome reaches decode or handleError. sendHydrangea
 * keeps the chosen item and sendDataCommWithPage keeps the page number so the reply handlers can
 * pass them back.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.HydrangeaFreeInfo;
import com.cn.nortenex.andengine.model.HydrangeaListInfo;
import com.cn.nortenex.andengine.model.MobileBallRecord;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送阳光操作
 * */
public class HydrangeaOperation extends BaseRequstClass implements
		IHttpListener, IHttpUrl {

	public static final String TAG = "HydrangeaOperation";

	// 创建连接
	public HttpConnect conn = null;

	/**
	 * Receives parsed results and error messages from decode, handleError and the private helpers
	 * below.
	 */
	private HttpMsg_Gift_Trade httpMsg; // 回调接口

	/**
	 * Set only in init; it chooses both the endpoint URL and the branch decode takes, so the reply
	 * is parsed by the handler that matches the request.
	 */
	private int type; // 请求的类别

	Context context;

	/**
	 * Kept by sendHydrangea so that a reply with result 601 can tell handlerTradeError which item
	 * the user tried to send.
	 */
	private HydrangeaListInfo hydrangeaListInfo; // 当前送出的手机球

	/** 请求的页码数*/
	private int pageIndex;

	private int position = 0;

	/**
	 * Delegates to init, which is public, so the same setup can be rerun later on an existing
	 * instance.
	 */
	public HydrangeaOperation(Context context, HttpMsg_Gift_Trade httpMsg,
							  int types) {
		init(context, httpMsg, types);
	}

	/**
	 * Stores the listener and type, then maps the type to an endpoint and builds a new HttpConnect
	 * bound to this object. Type codes other than the four listed leave urlString null when the
	 * connection is built.
	 */
	public void init(Context context, HttpMsg_Gift_Trade httpMsg, int types) {
		this.context = context;
		this.httpMsg = httpMsg;
		this.type = types;
		String urlString = null;
		switch (type) {
			case 6032:
				// 获得手机球记录
				urlString = "http://api.server.example/call.do?cmd=mobileBall.list";
				break;
			case 6030:
				// 礼物列表
				urlString = "http://api.server.example/call.do?cmd=gift.ballGift";

				break;
			case 6031:
				// 送阳光
				urlString = "http://api.server.example/call.do?cmd=gift.sendBall";
				break;
			case 6036:
				// 发送手机球
				urlString = "http://api.server.example/call.do?cmd=mobileBall.send";
				break;
			default:
				break;
		}
		// Overwrites any earlier connection, so calling init again replaces it.
		conn = new HttpConnect(urlString, this, context);
	}

	/** 发送普通的参数，返回data */
	public void sendDataComm(Map<String, Object> map) {
		// Copies only non-null map entries, so a key mapped to null is left out of the body rather
		// than sent as a JSON null. The cast assumes every key is a String.
		byte[] sendDataInfo = null;
		try {
			JSONObject sendInfo = new JSONObject();
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String keyString = (String) iter.next();
				Object value = map.get(keyString);
				if (value != null) {
					sendInfo.put(keyString, value);
				}
			}
			Log.v(TAG, sendInfo.toString());
			String encode = DESencryption.getEncString(sendInfo.toString());
			// When building or encrypting throws, the trace is printed and the connection below is
			// still started, with a null body.
			sendDataInfo = encode.getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The body is attached before start, so the request that start launches carries it.
		conn.setPostData(sendDataInfo);
		conn.start();
	}

	/** 发送普通的参数，返回data */
	public void sendDataCommWithPage(Map<String, Object> map, int nextpage) {
		byte[] sendDataInfo = null;
		// Records the page before sending so that decode can hand the same page number back with
		// the reply. The rest matches sendDataComm.
		pageIndex = nextpage;
		try {
			JSONObject sendInfo = new JSONObject();
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String keyString = (String) iter.next();
				Object value = map.get(keyString);
				if (value != null) {
					sendInfo.put(keyString, value);
				}
			}
			Log.v(TAG, sendInfo.toString());
			String encode = DESencryption.getEncString(sendInfo.toString());
			sendDataInfo = encode.getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(sendDataInfo);
		conn.start();
	}

	public void getHydrangeaList(String key, String loginKey) {
		// Sends only uid and loginKey. Any exception is dropped without a log, and the request
		// then starts with a null body.
		byte[] sendDataInfo = null;
		try {
			JSONObject sendInfo = new JSONObject();
			sendInfo.put("uid", key);
			sendInfo.put("loginKey", loginKey);
			String encode = DESencryption.getEncString(sendInfo.toString());
			sendDataInfo = encode.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(sendDataInfo);
		conn.start();
	}


	/**
	 * @param key
	 *            用户id
	 * @param giftCode
	 *            礼物的编号
	 * @param isBoardcast
	 *            是否是广播
	 * @param listInfo
	 *            列表对象
	 * @param costJewel
	 *            花掉的钻石，小于0时不发送
	 * */
	public void sendHydrangea(String key, int giftCode, String loginKey, Boolean isBoardcast, HydrangeaListInfo listInfo, int costJewel) {
		// Example: with isBoardcast true and costJewel 0, the body holds fromUid, giftCode,
		// loginKey, broadcast and costJewel 0. With costJewel -1, the costJewel key is omitted. A
		// null isBoardcast throws on unboxing inside the try; that exception is dropped and the
		// body stays null.
		byte[] sendDataInfo = null;

		// Stored before the request goes out, so a 601 reply can report this item.
		hydrangeaListInfo = listInfo;

		try {
			JSONObject sendInfo = new JSONObject();
			sendInfo.put("fromUid", key);
			sendInfo.put("giftCode", giftCode);
			sendInfo.put("loginKey", loginKey);
			if (isBoardcast) {
				sendInfo.put("broadcast", "broadcast");
			}
			if (costJewel > -1) {
				sendInfo.put("costJewel", costJewel);  //钻石花掉的.
			}

			Log.v(TAG, sendInfo + "");

			String encode = DESencryption.getEncString(sendInfo.toString());
			sendDataInfo = encode.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(sendDataInfo);
		conn.start();
	}

	@Override
	public void handleError(String responseinfo) throws IOException {
		// Transport errors are reported with error code 0 and the current type.
		httpMsg.handleErrorInfo(responseinfo, 0, type);
	}

	@Override
	public void decode(InputStream responseInfo) throws IOException {
		// Reads the reply text with Tools.seekSep. getBoolean throws when state is missing, and
		// that lands in the catch. Any exception here, including one thrown from a listener call,
		// is turned into the generic retry message.
		try {
			String str = Tools.seekSep(responseInfo);
			Log.v(TAG, str);
			JSONObject jsonRate = new JSONObject(str);
			boolean state = jsonRate.getBoolean("state");
			Log.v(TAG, state + "" + type);
			if (state) {
				switch (type) {
					case 6032: // 获得手机球记录
						returnHydrangeaHistory(jsonRate);
						break;
					case 6030: // 获得新手机球列表
						returnHydrangeaList(jsonRate);
						break;
					case 6031: // 送阳光
						// Passes the server's result text, or the default text when it is absent,
						// together with pageIndex and position.
						httpMsg.despatch(
								jsonRate.optString("result", "操作成功"),
								null, null, type, pageIndex, position);
						break;
					case 6036: // 发送手机球成功
						returnMobileBallSendSuccess(jsonRate);
						break;
					case 6037: //获得送到用户的信息
						returnReciverInfo(jsonRate);
						break;
					default:
						break;
				}
			} else {
				// Result 601 goes to handlerTradeError with the stored item and the server's
				// costJewel and costBean, each -1 when missing. Every other code goes through
				// userErrInfo.
				int result = jsonRate.optInt("result");
				if (result == 601) { //表示是钻石或者星豆不足
					httpMsg.handlerTradeError(hydrangeaListInfo, result, type, jsonRate.optInt("costJewel", -1), jsonRate.optInt("costBean", -1));
				} else {
					userErrInfo(result, jsonRate.optString("msg", ""));
				}
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * 获得送到接收用户的消息
	 * */
	private void returnReciverInfo(JSONObject jsonRate){
		// Builds a UserInfo from the nested user object plus the top-level city, which defaults to
		// empty.
		UserInfo temp = new UserInfo();
		temp.decodeFslData(jsonRate.optJSONObject("user"));
		temp.setCity(jsonRate.optString("city", ""));
		httpMsg.despatch(temp, null, null, type, pageIndex, 0);
	}

	private void userErrInfo(int errType, String msg) {
		// Uses the server's msg unless it is null, empty or the literal text null. Otherwise it
		// falls back to returnErrInfo for the code.
		if (msg != null && !msg.equals("") && !msg.equals("null")) {
			httpMsg.handleErrorInfo(msg, errType, type);
		} else {
			httpMsg.handleErrorInfo(returnErrInfo(errType), errType, type);
		}
	}

	/**
	 * 解析手机球发送成功的信息
	 * */
	private void returnMobileBallSendSuccess(JSONObject jsonRate) {
		// Parses the user and city the same way as returnReciverInfo, and also passes the bean and
		// diamond counts, each 0 when absent.
		UserInfo nearByUserData = new UserInfo();
		nearByUserData.decodeFslData(jsonRate.optJSONObject("user"));
		nearByUserData.setCity(jsonRate.optString("city", ""));
		httpMsg.despatch(nearByUserData, jsonRate.optInt("bean", 0), jsonRate.optInt("diamond", 0), type, pageIndex, 0);
	}

	/**
	 * 解析手机球历史记录
	 * */
	private void returnHydrangeaHistory(JSONObject jsonRate) {
		// result holds a JSON array as text. When MyTool.stringValid rejects it, or new JSONArray
		// throws, an empty list is still sent to the listener.
		String result = jsonRate.optString("result");
		List<MobileBallRecord> mobileBallInfos = new ArrayList<MobileBallRecord>();
		if (MyTool.stringValid(result)) {
			JSONArray array;
			try {
				array = new JSONArray(result);
				int len = array.length();
				for (int j = 0; j < len; j++) {
					MobileBallRecord info = new MobileBallRecord();
					info.decodeBallRecord(array
							.optJSONObject(j));
					mobileBallInfos.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		httpMsg.despatch(mobileBallInfos, null, null, type, pageIndex, 0);
	}

	/**
	 * 解析手机球列表
	 * */
	private void returnHydrangeaList(JSONObject jsonRate) throws Exception {
		// Parse errors here are not caught locally, so they reach decode's catch. The free-gift
		// info is decoded from the whole reply before the list.
		String result = jsonRate.optString("result");
		List<HydrangeaListInfo> mobileBallInfos = new ArrayList<HydrangeaListInfo>();
		HydrangeaFreeInfo freeInfos = new HydrangeaFreeInfo();

		freeInfos.decodeFreeInfo(jsonRate);  //解析免费信息

		if (MyTool.stringValid(result)) {
			JSONArray array;

			array = new JSONArray(result);
			int len = array.length();
			if(len == 0){
				// An empty array sends the same arguments as the end of the method and returns
				// early. Diamond and bean sit in the last two positions, where other replies put
				// page and position.
				httpMsg.despatch(mobileBallInfos, freeInfos, jsonRate.optInt("giftFreeNext", 0), type, jsonRate.optInt("diamond", 0), jsonRate.optInt("bean", 0));
				return;
			}
			for (int j = 0; j < len; j++) {
				JSONObject jsonObject = array.getJSONObject(j);
				HydrangeaListInfo info = new HydrangeaListInfo();
				info.setName(jsonObject.optString("name"));
				info.setIcon(jsonObject.optString("icon"));
				info.setMobileGlamour(jsonObject.optInt("mobileGlamour"));
				info.setMobileMarry(jsonObject.optInt("mobileMarry"));
				info.setDetail(jsonObject.optString("detail"));
				info.setMobilePoint(jsonObject.optInt("mobilePoint"));
				info.setPrice(jsonObject.optInt("price"));
				info.setGiftCode(jsonObject.optInt("giftCode"));//礼物的编号 GiftCode
				info.setVipLevel(jsonObject.optInt("vipLevel"));
				// discount defaults to 1 when the key is missing; the other numeric fields default
				// to 0 through optInt.
				info.setDiscount(jsonObject.optInt("discount", 1));
				info.setPriceUnit(jsonObject.optInt("priceUnit"));
				info.setIsBroadcast(jsonObject.optInt("isBroadcast"));
				info.setMobileCoin(jsonObject.optInt("mobileCoin"));

				mobileBallInfos.add(info);
			}
		}

		httpMsg.despatch(mobileBallInfos, freeInfos, jsonRate.optInt("giftFreeNext", 0), type, jsonRate.optInt("diamond", 0), jsonRate.optInt("bean", 0));

	}
}
