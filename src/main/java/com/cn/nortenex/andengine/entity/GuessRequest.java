/*
 * Builds encrypted JSON requests for the Morra screens and turns the server's JSON replies into
 * Morra model objects that are passed to an HttpMsgTrade. Each request method fills a JSONObject,
 * encrypts its text with DESencryption and posts the bytes through the one HttpConnect made in the
 * constructor. Before posting, it stores type and, for some requests, pageIndex or itemId in
 * fields. decode reads those fields to choose how to parse the reply, so a reply is always read
 * using the values of the most recently started request. urlType is fixed at construction and
 * selects both the endpoint and how type maps to a parse branch.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsgTrade;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.MorraCost;
import com.cn.nortenex.andengine.model.MorraInfo;
import com.cn.nortenex.andengine.model.MorraMobile;
import com.cn.nortenex.andengine.model.MorraUserCommon;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class GuessRequest extends BaseRequstClass implements IHttpListener,
		IHttpUrl {
	private final String TAG = "GuessRequest";
	private HttpMsgTrade mHttpMsg;
	private HttpConnect conn;
	/**
	 * Request kind stored by the last request method; decode maps it to a parse branch and hands
	 * it back to mHttpMsg.
	 */
	private int type;
	/**
	 * Row id stored by refuse, accept and cancel requests and returned unchanged in the dispatch,
	 * so the caller can match the reply to its item.
	 */
	private long itemId;
	/**
	 * Page number of the last record or ranking request, passed back with the list results.
	 */
	private int pageIndex;
	/**
	 * 2101 and 2102 select the handler and list commands; any other value keeps the base URL with
	 * an empty command and is decoded like 2101.
	 */
	private int urlType;

	public GuessRequest(Context context, HttpMsgTrade mHttpMsg, int urlType) {
		this.mHttpMsg = mHttpMsg;
		this.urlType = urlType;
		String url = "http://api.game.example/call.do?cmd=";
		if (urlType == 2101) {
			url = "http://api.game.example/call.do?cmd=mobileMorra.handler";
		} else if (urlType == 2102) {
			url = "http://api.game.example/call.do?cmd=mobileMorra.list";
		}
		conn = new HttpConnect(url, this, context);
	}

	/**
	 * 我的赌博信息
	 * 
	 * @param uid
	 */
	public void requestSelfGuess(String uid) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			// On the list endpoint, type 1 is parsed by decodeSelf; on any other endpoint decode
			// shifts it to case 5.
			this.type = 1;
			o.put("type", 1);
			o.put("uid", uid);
			// An exception while building or encrypting is swallowed and leaves data null, and the
			// request is still started.
			String encData = DESencryption.getEncString(o.toString());
			data = encData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 猜拳消耗
	 * 
	 * @param uid
	 */
	public void requestGuessBet(String uid) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			this.type = 2;
			o.put("type", 2);
			o.put("uid", uid);
			String encData = DESencryption.getEncString(o.toString());
			data = encData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 猜拳战绩
	 * 
	 * @param uid
	 */
	public void requestGuessRecord(String uid, int pageIndex) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			this.type = 3;
			// pageIndex is stored so that the record list reply is dispatched with the page it
			// belongs to.
			this.pageIndex = pageIndex;
			o.put("type", 3);
			o.put("uid", uid);
			o.put("pageNum", pageIndex);
			String encData = DESencryption.getEncString(o.toString());
			data = encData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 猜拳排行
	 * 
	 * @param uid
	 */
	public void requestGuessTopList(String uid, int pageIndex) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			this.type = 4;
			this.pageIndex = pageIndex;
			o.put("type", 4);
			o.put("uid", uid);
			o.put("pageNum", pageIndex);
			String encData = DESencryption.getEncString(o.toString());
			data = encData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 点击要挑战
	 * 
	 * @param uid
	 */
	public void requestGuessDekaronSb(String uid, String loginKey, String tid,
			int code, String cipher, int costJewel) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			// Uses the same type 1 as requestSelfGuess: on the handler endpoint decode adds 4,
			// giving case 5, which dispatches true with itemId.
			this.type = 1;
			o.put("type", 1);
			o.put("loginKey", loginKey);
			o.put("uid", uid);
			o.put("tid", tid);
			o.put("code", code);
			o.put("body", cipher);
			// costJewel is left out for -1 or below, so 0 is still sent as an explicit value.
			if (costJewel > -1) {
				o.put("costJewel", costJewel);
			}
			String encData = DESencryption.getEncString(o.toString());
			data = encData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 拒绝挑战
	 * 
	 * @param uid
	 */
	public void requestGuessRefuseDekaron(String uid, String loginKey,
			String id, long rowId) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			this.type = 2;
			// itemId is echoed in the reply dispatch; type 2 on the handler endpoint reaches case
			// 6.
			this.itemId = rowId;
			o.put("type", 2);
			o.put("loginKey", loginKey);
			o.put("uid", uid);
			o.put("id", id);
			String encData = DESencryption.getEncString(o.toString());
			data = encData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 点击应战
	 * 
	 * @param uid
	 */
	public void requestGuessAcceptDekaron(String uid, String loginKey,
			String id, long rowId, String cipher, int costJewel) {
		byte[] data = null;
		try {
			// Type 3 becomes case 7, which decodes the reply's result object into a MorraMobile.
			this.itemId = rowId;
			JSONObject o = new JSONObject();
			this.type = 3;
			o.put("type", 3);
			o.put("loginKey", loginKey);
			o.put("uid", uid);
			o.put("id", id);
			o.put("body", cipher);
			if (costJewel > -1) {
				o.put("costJewel", costJewel);
			}
			String encData = DESencryption.getEncString(o.toString());
			data = encData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 随机应战
	 * 
	 * @param uid
	 */
	public void requestGuessDekaronRandom(String uid, String loginKey,
			int code, String cipher, int costJewel) {
		// Delegates with good set to false, so the first key is never sent.
		requestGuessDekaronRandom(uid, loginKey, code, cipher, false, costJewel);
	}

	/**
	 * 随机应战
	 * 
	 * @param uid
	 */
	public void requestGuessDekaronRandom(String uid, String loginKey,
			int code, String cipher, boolean good, int costJewel) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			this.type = 4;
			o.put("type", 4);
			o.put("loginKey", loginKey);
			o.put("uid", uid);
			o.put("code", code);
			o.put("body", cipher);
			// good adds first = 2 to the payload; when good is false the key is absent.
			if (good) {
				o.put("first", 2);
			}
			if (costJewel > -1) {
				o.put("costJewel", costJewel);
			}
			String encData = DESencryption.getEncString(o.toString());
			data = encData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 点击结果
	 * 
	 * @param uid
	 */
	public void requestGuessResult(String uid, String loginKey, String id) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			this.type = 5;
			int type = 5;
			o.put("type", type);
			o.put("loginKey", loginKey);
			o.put("uid", uid);
			o.put("id", id);
			String encData = DESencryption.getEncString(o.toString());
			data = encData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * guessCancel
	 * 
	 * @param uid
	 */
	public void requestGuessCancel(String uid, String loginKey, String id,
			long rowId) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			this.type = 6;
			// Type 6 becomes case 10, which dispatches true with this rowId.
			this.itemId = rowId;
			o.put("type", 6);
			o.put("loginKey", loginKey);
			o.put("uid", uid);
			o.put("id", id);
			String encData = DESencryption.getEncString(o.toString());
			data = encData.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String errorInfo) throws IOException {
		// Transport errors are reported with this endpoint's urlType and the type of the pending
		// request.
		mHttpMsg.handleErrorInfo(errorInfo, this.urlType, this.type);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		// Tools.seekSep supplies the reply text, which is logged as it is before parsing.
		String re = Tools.seekSep(in);
		Log.v(TAG, re);
		JSONObject o;
		Object data = null;
		Object data2 = null;
		String data3 = null;
		try {
			o = new JSONObject(re);
			// optBoolean gives false when state is missing, so such replies take the error branch.
			boolean state = o.optBoolean("state");
			if (state) {
				// On the list endpoint, type maps directly to cases 1–4. On other endpoints it is
				// shifted by 4, so both request families share one switch: for example, refuse
				// (type 2) becomes case 6 and cancel (type 6) becomes case 10.
				int decodeType = this.type;
				if (urlType == 2102) {
					// 对战
				} else { // 猜拳
					decodeType = 4 + this.type;
				}
				switch (decodeType) {
				case 1:
					decodeSelf(o);
					break;
				case 2:
					decodeCost(o);
					break;
				case 3:
					// MorraMobile.decodeRecordList returns the list that replaces the placeholder
					// instance in data.
					data = new MorraMobile();
					// 战绩
					data = ((MorraMobile) data).decodeRecordList(o);
					mHttpMsg.despatch(data, null, null, this.type,
							this.pageIndex, this.urlType);
					break;
				case 4:
					data = new MorraUserCommon();

					// 获取用户信息
					data = ((MorraUserCommon) data).decodeListData(o);

					// 设置我的排名
					data3 = o.optString("ranking");

					// 获胜次数与等级
					data2 = new StringBuilder().append(
							o.optString("morraResult")).append("~").append(
							o.optString("morraLevel")).toString();
					// data2 joins the win count and the level with a tilde, so morraResult 12 and
					// morraLevel 3 give 12~3; data3 carries the ranking string, which is empty if
					// absent.
					mHttpMsg.despatch(data, data3, data2, this.type,
							this.pageIndex, this.urlType);
					break;
				case 5:
				// Case 5 (challenge, type 1) and case 10 (cancel, type 6) report only success and
				// the stored itemId; case 6 (refuse) below does the same.
				case 10:
					mHttpMsg.despatch(true, this.itemId, null, this.type,
							this.pageIndex, this.urlType);
					break;
				case 7:
				case 8:
				case 9:
					MorraMobile mobile = new MorraMobile();
					// The game outcome sits in the reply's result object, not at the top level.
					o = o.optJSONObject("result");
					mobile.decodeResult(o);
					mHttpMsg.despatch(mobile, this.itemId, null, this.type,
							this.pageIndex, this.urlType);
					break;
				case 6:
					mHttpMsg.despatch(true, this.itemId, null, this.type,
							this.pageIndex, this.urlType);
					break;
				}
			} else {
				// On failure, result holds an error code, which defaults to 0 when missing.
				int errcode = o.optInt("result");
				if (errcode == 834) {
					// For code 834, the morraState value (or -1) is sent as text, and the code
					// takes the argument slot that otherwise carries urlType.
					String errString = "" + o.optInt("morraState", -1);
					mHttpMsg.handleErrorInfo(errString, errcode, this.type);
				} else if (errcode == 601) {
					// For code 601, the reply's costJewel and costBean, each -1 if absent, go to
					// the trade error handler.
					mHttpMsg.handlerTradeError(null, errcode, this.type, o
							.optInt("costJewel", -1), o.optInt("costBean", -1));
				} else {
					// Other codes go to the inherited errInfo with the server message, or an empty
					// string.
					String errString = o.optString("msg", "");
					errInfo(mHttpMsg, type, errcode, errString);
				}
			}
		} catch (Exception e) {
			// Any parse or handler exception, including a body that is not JSON, is reported as a
			// fixed data-format message.
			mHttpMsg.handleErrorInfo("数据格式错误", this.urlType, this.type);
		}
	}

	/**
	 * Parses the self-info reply into one dispatch: a MorraInfo built from morraInfo plus
	 * morraTitle, the morraCost list, and the morraLevelProgress text.
	 */
	private void decodeSelf(JSONObject o) throws Exception {
		Object data;
		Object data2;
		if (o == null) {
			mHttpMsg.despatch(null, null, null, this.type, this.pageIndex,
					this.urlType);
			return;
		} else {
			// 我的赌博信息
			data = new MorraInfo();
			((MorraInfo) data).decodeBaseData(o.optJSONObject("morraInfo"));
			((MorraInfo) data).setTitle(o.optString("morraTitle"));
			data2 = new MorraCost();
			String levelProgress = o.optString("morraLevelProgress");
			mHttpMsg.despatch(data,
					((MorraCost) data2).decodeList(o, "morraCost"),
					levelProgress, this.type, this.pageIndex, this.urlType);
			return;
		}
	}

	/**
	 * 消耗
	 * 
	 * @param o
	 * @throws Exception
	 */
	private void decodeCost(JSONObject o) throws Exception {
		// Parses the reply's result key into MorraCost entries and dispatches them on their own.
		Object data = new MorraCost();
		data = ((MorraCost) data).decodeList(o, "result");
		mHttpMsg.despatch(data, null, null, this.type, this.pageIndex,
				this.urlType);
	}
}
