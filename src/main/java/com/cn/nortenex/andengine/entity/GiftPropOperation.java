/*
 * Sends one gift, prop or charm-point request to a server and hands the parsed reply to an
 * HttpMsg_Gift_Trade. init fixes a request code and a command, and opens an HttpConnect that
 * reports back to this object. Each request method builds a JSON body, encrypts it with
 * DESencryption and starts the connection. The reply comes to decode or handleError, which branch
 * on the same code to build GiftInfo or CharmPointInfo lists and pass them on through despatch. An
 * object must be constructed before any request method is called, and its command cannot change
 * afterwards.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.CharmPointInfo;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.GiftInfoExtra;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftPropOperation extends BaseRequstClass implements
		IHttpListener, IHttpUrl {

	public static final String TAG = "GiftPropOperation";

	/**
	 * Created once in init. Each request method sets its post data and starts it, and the reply
	 * comes back to decode or handleError on this object.
	 */
	public HttpConnect conn = null;

	Context context;

	/**
	 * Receives every parsed result and every error message produced by this class.
	 */
	private HttpMsg_Gift_Trade httpMsg;

	/**
	 * Request code set at construction. It picks both the command appended in init and the branch
	 * taken in decode.
	 */
	private int type;
	/**
	 * Stays 0 for the regular gift commands and becomes 1 when built for the hand market. It is
	 * forwarded with most despatch calls.
	 */
	private int position = 0;

	/**
	 * Only getCharmPointList sets this, so other requests echo 0 in their despatch calls.
	 */
	private int pageIndex;

	/**
	 * Gift from the last sendGift call. It is passed back to handlerTradeError when a reply
	 * carries result 601, and is null if sendGift was never called.
	 */
	private GiftInfo giftInfo;

	/**
	 * Same as the four-argument constructor with isHandMarket false.
	 */
	public GiftPropOperation(Context con, HttpMsg_Gift_Trade msg, int type) {
		init(con, msg, type, false);

	}

	public GiftPropOperation(Context con, HttpMsg_Gift_Trade msg, int type,
			boolean isHandMarket) {

		init(con, msg, type, isHandMarket);

	}

	/**
	 * Appends one command to the base URL, looked up from the request code in one of two tables. A
	 * code that appears only in the other table appends nothing: 1604 with isHandMarket false adds
	 * gift.sendGift, but with true it matches no case.
	 */
	public void init(Context con, HttpMsg_Gift_Trade msg, int type,
			boolean isHandMarket) {

		context = con;
		httpMsg = msg;
		this.type = type;

		String url = "http://api.sample.example/call.do?cmd=";

		if (isHandMarket) {

			position = 1;
			switch (type) {
			case 2103:
				url += "hand.sceneShopList";
				break;
			case 2104:
				url += "hand.sceneShopDetail";
				break;
			case 2105:
				url += "hand.myScene";
				break;
			case 2106:
				url += "hand.updateScene";
				break;
			case 2107:
				url += "hand.buyScene";
				break;
			case 2108:
				url += "hand.getUrl";
				break;
			}

		} else {

			switch (type) {
			case 1601:
				url += "gift.getMobileGiftList";
				break;
			case 1602:

				url += "gift.getSuperGiftList";
				break;
			case 1603:

				url += "gift.getMobileSceneList";
				break;
			case 1604:
				url += "gift.sendGift";
				break;
			case 1605:
				url += "gift.getLastGift";
				break;
			case 1606:
				url += "gift.getRecvGiftList";
				break;
			case 1607:
				url += "gift.getTopSenderList";
				break;
			case 1608:
				url += "gift.sceneShopList";
				break;
			case 1609:
				url += "gift.sceneShopDetail";
				break;
			case 1610:
				url += "gift.myScene";
				break;
			case 1611:
				url += "gift.updateScene";
				break;
			case 1612:
				url += "gift.buyScene";
				break;
			case 6033:
				url += "gift.getGiftCoinList";
				break;
			case 1614:
				url += "gift.sendTalkGift";
				break;
			}
		}

		// The URL is fixed here for the object's lifetime, so a different command needs a new
		// instance.
		conn = new HttpConnect(url, this, context);
	}

	/**
	 * The type parameter hides the field and only goes into the body. Types 1 and 2 send
	 * versionCode, and any other value sends direction: type 3 with direction 1 gives uid,
	 * direction 1 and type 3.
	 */
	public void getGiftList(String uid, String versionCode,
			int type, int direction) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			if(type ==1||type==2){
				o.put("versionCode", versionCode);
			}else{
				o.put("direction", direction);
			}
			o.put("type", type);
			// The encrypted string is sent as bytes in the platform default charset. If anything
			// in the try throws, data stays null, and that null is what setPostData receives.
			data =  DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {

		}

		// The body has to be attached before start so that the request carries it.
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * Some fields are optional. groupId is sent only when it is non-null, giftFree "1" only when
	 * isFree is true, and broadcast only when talkRoom is true. costJewel is sent only when it is
	 * 0 or more, so -1 leaves it out.
	 */
	public void sendGift(String uid, String toUid, int giftCode, String loginKey,
			boolean talkRoom, int giftType, int costJewel, GiftInfo info, String groupId, boolean isFree) {
		byte[] data = null;
		giftInfo = info;
		try {
			JSONObject o = new JSONObject();
			o.put("fromUid", uid);
			o.put("toUid", toUid);
			o.put("giftType", giftType);
			o.put("giftCode", giftCode);
			o.put("loginKey", loginKey);
			if (groupId != null) {
				o.put("groupId", groupId);
			}
			if (isFree) {
				o.put("giftFree", "1");
			}
			if(talkRoom){
				o.put("broadcast", "broadcast");
			}
			if (costJewel > -1) {
				o.put("costJewel", costJewel);
			}
			data =  DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {

		}

		conn.setPostData(data);
		conn.start();
	}

	/**
	 * The body holds only the uid.
	 */
	public void getGiftReceive(String uid) {
		byte[] data = null;
		try {

			JSONObject o = new JSONObject();
			o.put("uid", uid);
			data =  DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {

		}

		conn.setPostData(data);
		conn.start();
	}

	// 道具商城列表
	public void getPropMarket(String uid) {
		// The body holds only the uid.
		byte[] data = null;
		try {

			JSONObject o = new JSONObject();
			o.put("uid", uid);
			data =  DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {

		}

		conn.setPostData(data);
		conn.start();
	}
	
	// tid 为空时不传
	public void getCharmPointList(String uid, String tid, int page) {
		// The page is stored in pageIndex so that returnCharmPoint can echo it back with the
		// results.
		byte[] data = null;
		pageIndex = page;
		try {

			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("page", page);
			if(tid != null && !tid.equals("")){
				o.put("tid", tid);
			}
			data =  DESencryption.getEncString(o.toString()).getBytes();
			Log.i(TAG, o.toString());
		} catch (Exception e) {

		}

		conn.setPostData(data);
		conn.start();
	}
	
	
	/**
	 * The type argument is sent as parentCode and is unrelated to the type field.
	 */
	public void getPropDetail(String uid, int type) {
		byte[] data = null;
		try {

			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("parentCode", type);
			data =  DESencryption.getEncString(o.toString()).getBytes();
			Log.i(TAG, o.toString());
		} catch (Exception e) {

		}

		conn.setPostData(data);
		conn.start();
	}

	// 我的道具
	public void getMyProp(String uid) {
		// The body holds only the uid.
		byte[] data = null;
		try {

			JSONObject o = new JSONObject();
			o.put("uid", uid);
			data =  DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {

		}

		conn.setPostData(data);
		conn.start();
	}

	// 修改道具状态
	public void getModifyPropStatus(String uid, int status, int sceneCode) {
		// Sends status and sceneCode together with the uid.
		byte[] data = null;
		try {

			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("status", status);
			o.put("sceneCode", sceneCode);
			data =  DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {

		}

		conn.setPostData(data);
		conn.start();
	}

	// 购买道具
	public void getBuyProp(String uid, int giftCode, String  loginKey) {
		// giftCode goes out under the key sceneCode.
		byte[] data = null;
		try {

			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("sceneCode", giftCode);
			o.put("loginKey", loginKey);
			data =  DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {

		}

		conn.setPostData(data);
		conn.start();
	}
	
	// 获取道具URL
	public void getPropUrl(int parentcode) {
		// The body holds only parentCode, with no uid.
		byte[] data = null;
		try {

			JSONObject o = new JSONObject();
			o.put("parentCode", parentcode);
			data =  DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {

		}

		conn.setPostData(data);
		conn.start();
	}

	/**
	 * Two despatches, both skipped if the result array is empty. First the diamond and bean
	 * balances, then the list with giftCodeFree, giftCodeNum and giftFreeNext. Code 1603 parses
	 * items with unmashalProps, the others with unmashalGift. A missing result sends an empty
	 * list. A JSONException is printed, and the items parsed so far are still sent.
	 */
	private void returnGiftList(JSONObject ob) {
		String str = ob.optString("result");
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		if (MyTool.stringValid(str)) {

			try {
				JSONArray as = new JSONArray(str);
				int size = as.length();
				if (0 == size) {
					return;
				}

				httpMsg.despatch(ob.optInt("diamond", 0),
								ob.optInt("bean", 0), type, position);
				if (type == 1603) {
					for (int i = 0; i < size; i++) {
						JSONObject obj = as.getJSONObject(i);
						GiftInfo giftInfo = new GiftInfo();
						giftInfo.unmashalProps(obj);
						giftInfos.add(giftInfo);

					}

				} else {
					for (int i = 0; i < size; i++) {
						JSONObject obj = as.getJSONObject(i);
						GiftInfo giftInfo = new GiftInfo();
						giftInfo.unmashalGift(obj);
						giftInfos.add(giftInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
		
		
		httpMsg.despatch(giftInfos, ob.optInt("giftCodeFree", 0) , ob.optInt("giftCodeNum", 0),type, ob.optInt("giftFreeNext", 0),position);
	}

	/**
	 * The total count goes out first, then the list. A parse exception is not caught here and
	 * reaches the catch in decode, which reports a generic error instead of the list.
	 */
	private void returnGiftNew(JSONObject ob) throws Exception {
		String str = ob.optString("result");
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		if (MyTool.stringValid(str)) {

			httpMsg.despatch(ob.optInt("totalGiftNum", 0), type, 0, position);
			JSONArray as = new JSONArray(str);
			int size = as.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = as.getJSONObject(i);
				GiftInfo giftInfo = new GiftInfo();
				giftInfo.unmashalGiftNew(obj);
				giftInfos.add(giftInfo);
			}
		}
		httpMsg.despatch(giftInfos, null, null, type, pageIndex,position);
	}
	
	/**
	 * Same shape as returnGiftNew, but items are parsed with unmashalGiftAll.
	 */
	private void returnGiftAll(JSONObject ob) throws Exception {
		String str = ob.optString("result");
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		if (MyTool.stringValid(str)) {

			httpMsg.despatch(ob.optInt("totalGiftNum", 0), type, 0, position);
			JSONArray as = new JSONArray(str);
			int size = as.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = as.getJSONObject(i);
				GiftInfo giftInfo = new GiftInfo();
				giftInfo.unmashalGiftAll(obj);
				giftInfos.add(giftInfo);
			}
		}
		httpMsg.despatch(giftInfos, null, null, type, pageIndex,position);
	}

	/**
	 * Same shape as returnGiftNew, but items are parsed with unmashalGiftRank.
	 */
	private void returnGiftRank(JSONObject ob) throws Exception {
		String str = ob.optString("result");
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		if (MyTool.stringValid(str)) {

			httpMsg.despatch(ob.optInt("totalGiftNum", 0), type, 0, position);
			JSONArray as = new JSONArray(str);
			int size = as.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = as.getJSONObject(i);
				GiftInfo giftInfo = new GiftInfo();
				giftInfo.unmashalGiftRank(obj);
				giftInfos.add(giftInfo);
			}
		}
		httpMsg.despatch(giftInfos, null, null, type, pageIndex, position);
	}

	/**
	 * Used for codes 1608 and 2103. The balances are sent as bean first and diamond second, which
	 * is the reverse of the order in returnGiftList.
	 */
	private void returnPropMarket(JSONObject ob) throws JSONException {
		String str = ob.optString("result");
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		if (MyTool.stringValid(str)) {

			// 此处数据是 二合一, 故 money 需要两个
			httpMsg.despatch(ob.optInt("bean", 0),
					ob.optInt("diamond", 0), type, position);
			JSONArray as = new JSONArray(str);
			int size = as.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = as.getJSONObject(i);
				GiftInfo giftInfo = new GiftInfo();
				giftInfo.analyzeProp(obj);
				giftInfos.add(giftInfo);
			}
		}
		
		httpMsg.despatch(giftInfos, null, null, type, pageIndex,position);
	}

	// 获取道具详情
	private void returnPropDetail(JSONObject ob) throws JSONException {
		// The info object is parsed before result is checked, so the extra is sent even when the
		// list is empty. If info is absent, optJSONObject returns null and that null goes to
		// analyzePropExtra.
		String str = ob.optString("result");
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		GiftInfoExtra gInfoExtra = new GiftInfoExtra();
		JSONObject extra = ob.optJSONObject("info");
		gInfoExtra.analyzePropExtra(extra);
		if (MyTool.stringValid(str)) {

			JSONArray as = new JSONArray(str);
			int size = as.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = as.getJSONObject(i);
				GiftInfo giftInfo = new GiftInfo();
				giftInfo.analyzeProp(obj);
				giftInfos.add(giftInfo);
			}
		}
		httpMsg.despatch(giftInfos, gInfoExtra, null, type, pageIndex,position);
	}

	/**
	 * Unlike the market list, no balance despatch happens before the list.
	 */
	private void returnMyProp(JSONObject ob) throws JSONException {

		String str = ob.optString("result");
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();

		if (MyTool.stringValid(str)) {

			JSONArray as = new JSONArray(str);
			int size = as.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = as.getJSONObject(i);
				GiftInfo giftInfo = new GiftInfo();
				giftInfo.analyzeMyProp(obj);
				giftInfos.add(giftInfo);
			}
		}
		httpMsg.despatch(giftInfos, null, null, type, pageIndex,position);
	}

	/**
	 * The items are CharmPointInfo rather than GiftInfo. totalCoin is sent alongside them.
	 */
	private void returnCharmPoint(JSONObject ob) throws JSONException {
		String str = ob.optString("result");
		List<CharmPointInfo> infos = new ArrayList<CharmPointInfo>();

		if (MyTool.stringValid(str)) {

			JSONArray as = new JSONArray(str);
			int size = as.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = as.getJSONObject(i);
				CharmPointInfo charmPointInfo = new CharmPointInfo();
				charmPointInfo.decodeCharmPoint(obj);
				infos.add(charmPointInfo);
			}
		}
		// The last argument is always 0 here, not position.
		httpMsg.despatch(infos, ob.optInt("totalCoin"), null, type, pageIndex,0);
	}

	/**
	 * Reports a failed request with error code 0.
	 */
	@Override
	public void handleError(String msg) throws IOException {
		httpMsg.handleErrorInfo(msg, 0, type);
	}

	@Override
	public void decode(InputStream in) {
		try {

			String str = Tools.seekSep(in);
			Log.v(TAG, str);
			JSONObject ob = new JSONObject(str);
			boolean state = ob.getBoolean("state");
			if (state) {
				switch (type) {
				case 1601:
				case 1602:
				case 1603:

					returnGiftList(ob);

					break;

				case 1604:
				case 1614:

					// A successful gift updates the balances first, then sends the result text, or
					// a default text when result is absent.
					httpMsg.despatch(ob.optInt("diamond", 0),
							ob.optInt("bean", 0), type, position);
					httpMsg.despatch(ob.optString("result", "赠送成功"), null,
							null, type, pageIndex, position);
					break;

				case 1605:

					returnGiftNew(ob);
					break;
				case 1606:

					returnGiftAll(ob);
					break;
				case 1607:

					returnGiftRank(ob);
					break;
				case 1608:
				case 2103:

					returnPropMarket(ob);
					break;
				case 1609:
				case 2104:

					returnPropDetail(ob);
					break;
				case 1610:
				case 2105:

					returnMyProp(ob);
					break;
				case 1611:
					// Code 1611 reads result as an int, while 1612, 2106 and 2107 read it as a
					// string.
					httpMsg.despatch(
							ob.optInt("result"),
							ob.optInt("sceneCode"),
							ob.optString("picUrls"), type,
							pageIndex, position);
					break;
				case 1612:
				case 2106:
				case 2107:

					// For these codes stopType takes the place of position in the last argument.
					httpMsg.despatch(ob.optString("result"),
							ob.optInt("sceneCode"), ob.optString("picUrls"),
							type, pageIndex, ob.optInt("stopType"));
					break;
				case 2108:

				      httpMsg.despatch(
						ob.optString("result"),
						ob.optInt("parentCode"),
						ob.optString("picUrls"), type,
						pageIndex, position);
				      break;
				      
				case 6033:
					returnCharmPoint(ob);
					break;

				// Any code without a case above sends a despatch with all-null data.
				default:
					httpMsg.despatch(null, null, null, type, pageIndex, position);
					break;
				}
			} else {
				// Missing cost fields default to -1.
				int result = ob.optInt("result");
				if (result == 601) { // 交易失败，附带所需花费
					httpMsg.handlerTradeError(giftInfo, result, type,
							ob.optInt("costJewel", -1),
							ob.optInt("costBean", -1));
				} else {
					userErrInfo(result, ob.optString("msg", ""));
				}
			}
		} catch (Exception e) {
			// Exceptions thrown by the returnX helpers also end here and are reported with code 0.
			e.printStackTrace();
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}

	}

	/**
	 * The server's msg is preferred. A null, empty or literal "null" msg falls back to
	 * returnErrInfo(result).
	 */
	private void userErrInfo(int result, String msg) {
		if (msg == null || msg.equals("") || msg.equals("null")) {
			httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
		} else {
			httpMsg.handleErrorInfo(msg, result, type);
		}
	}

	/** Same as getGiftList(String, String, int, int) with the version code as a number. */
	public void getGiftList(String uid, int versionCode, int type, int direction) {
		// Converts the number with String.valueOf, so 25 becomes "25".
		getGiftList(uid, String.valueOf(versionCode), type, direction);
	}
}
