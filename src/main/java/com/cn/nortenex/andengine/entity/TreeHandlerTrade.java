/*
 * Sends tree action requests as DES-encrypted JSON and decodes the replies, like TreeHandler, but
 * keeps the latest request payload so a trade failure can be handed back with it. The type given
 * at construction picks the endpoint and the reply handling. When the server answers with result
 * 601, handlerTradeError receives the stored payload along with the costs from the reply. The
 * second actionSelf overload takes such a payload, adds costJewel, and posts it again through the
 * same connection.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg_TreeoperationTrade;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.MobileTradeAccount;
import com.cn.nortenex.andengine.model.TreeListAndHistoryModel;
import com.cn.nortenex.andengine.model.TreeProp;
import com.cn.nortenex.andengine.model.TreeStore;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class TreeHandlerTrade extends BaseRequstClass implements IHttpListener,
		IHttpUrl {
	public static final String TAG = "TreeHandler";
	private HttpConnect conn = null;
	HttpMsg_TreeoperationTrade listener;
	/**
	 * Holds the payload of the latest actionSelf call so decode can return it with a 601 reply. It
	 * stays null until a request is built.
	 */
	JSONObject jsonObject;
	private int type;

	private String badRquest = "请求失败";
	private String badMsg = "格式错误";

	public TreeHandlerTrade(Context context, HttpMsg_TreeoperationTrade listener, int type) {
		this.type = type;
		this.listener = listener;
		String url = "";
		// Same type-to-endpoint mapping as TreeHandler: 1 is infoSelf, 2 is infoOther, 3–20 is
		// actionSelf, 21–30 is actionOther, 31–40 is list, and anything else gets an empty
		// command.
		if (type == 1) {
			url = "http://api.service.example/call.do?cmd=mobileTree.infoSelf";
		} else if (type == 2) {
			url = "http://api.service.example/call.do?cmd=mobileTree.infoOther";
		} else if (type > 0 && type <= 20) {
			url = "http://api.service.example/call.do?cmd=mobileTree.actionSelf";
		} else if (20 < type && type <= 30) {
			url = "http://api.service.example/call.do?cmd=mobileTree.actionOther";
		} else if (30 < type && type <= 40) {
			url = "http://api.service.example/call.do?cmd=mobileTree.list";
		} else {
			url = "http://api.service.example/call.do?cmd=";
		}
		conn = new HttpConnect(url, this, context);
	}

	/**
	 * 爱情树操作
	 * 
	 * @param type
	 *            : 操作命令值
	 * @param uid
	 *            : uid
	 * @param treeId
	 *            : treeId
	 * @param loginKey
	 *            : loginKey
	 * @param code
	 *            : fruitID
	 */
	public void actionSelf(int type, String uid, int treeId, String loginKey,
			int code) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("type", type);
			o.put("treeId", treeId);
			if (loginKey != null) {
				o.put("loginKey", loginKey);
			}
			if (loginKey != null) {
				o.put("code", code);
			}
			// Stored before encryption, so the exact request object can be handed back on a 601
			// reply.
			jsonObject = o;
			data = (DESencryption.getEncString(o.toString())).getBytes();
		} catch (Exception e) {
		}

		conn.setPostData(data);
		conn.start();

	}

	/**
	 * 爱情树操作
	 * 
	 * @param jsonObject
	 * @param costJewel
	 */
	public void actionSelf(JSONObject jsonObject, int costJewel) {
		byte[] data = null;
		try {
			// Adds costJewel to the passed object itself, then keeps that same object as the
			// current payload.
			jsonObject.put("costJewel", costJewel);
			this.jsonObject = jsonObject;
			data = (DESencryption.getEncString(jsonObject.toString())).getBytes();
		} catch (Exception e) {
		}

		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		// Transport errors carry the handler's own type.
		listener.treeError(err, type);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		String temp = Tools.seekSep(in);
		Log.v(TAG, "temp=" + temp);
		JSONObject ob;
		try {
			ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				// Types 31 to 35 go to decodeTreeDlg. Unlike TreeHandler, there are no cases for
				// 1, 2, 4 or 5, so those types get no success callback here.
				if (type > 30 && type < 36) {
					decodeTreeDlg(temp);
				} else {
					switch (type) {
					case 3:
						listener.treeOperation(null, null, type, 0);
						break;
					case 6:
						listener.treeOperation(null, null, type, 0);
						break;
					case 7:
						listener.treeOperation(null, null, type, 0);
						break;
					case 8:
						listener.treeOperation(null, null, type, 0);
						break;
					case 9:
						listener.treeOperation(null, null, type, 0);
						break;
					case 10:
						// Types 10, 11, 25 and 26 forward the reply's result, defaulting to 1 when
						// it is absent.
						listener.treeOperation(null, null, type,
								ob.optInt("result", 1));
						break;
					case 11:
						listener.treeOperation(null, null, type,
								ob.optInt("result", 1));
						break;
					case 12:
						listener.treeOperation(null, null, type, 0);
						break;
					case 21:
						listener.treeOperation(null, null, type, 0);
						break;
					case 22:
						listener.treeOperation(null, null, type, 0);
						break;
					case 23:
						listener.treeOperation(null, null, type, 0);
						break;
					case 24:
						listener.treeOperation(null, null, type, 0);
						break;
					case 25:
						listener.treeOperation(null, null, type,
								ob.optInt("result", 1));
						break;
					case 26:
						listener.treeOperation(null, null, type,
								ob.optInt("result", 1));
						break;
					case 36:
						listener.treeOperation(decodeExchangeGift(ob), null,
								type, 0);
						break;
					case 37:
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append(ob.optInt("myDays"));
						stringBuffer.append(",");
						stringBuffer.append(ob.optInt("otherDays"));
						listener.treeOperation(stringBuffer.toString(), null,
								type, 0);
						break;
					}
				}
			} else {
				int result = ob.optInt("result");
				// A 601 reply skips userErrInfo. The listener gets the stored request, the code,
				// the type, and costJewel and costBean from the reply, each -1 when absent.
				if (result == 601) {//交易信息错误
					listener.handlerTradeError(jsonObject,result,type, ob.optInt("costJewel", -1), ob.optInt("costBean", -1));
				}else {
					userErrInfo(result, ob.optString("msg", ""));
				}
			}
		} catch (Exception e) {
			listener.treeError("请求失败，请稍后再试...", type);
		}
	}

	public ArrayList<GiftInfo> decodeExchangeGift(JSONObject obj) {
		GiftInfo gift = new GiftInfo();
		return gift.analyzTreeExchangeList(obj);
	}

	/**
	 * 数据初步的操作结果处理与msg处理
	 * 
	 * @param in
	 */
	public void decodeTreeDlg(String in) {
		try {
			JSONObject obj = new JSONObject(in);
			MobileTradeAccount account = null;
			Object rt;
			// Type 32 gives a TreeProp with a MobileTradeAccount taken from result, 33 gives a
			// TreeStore, and the other list types give a TreeListAndHistoryModel.
			if (type == 32) {
				rt = decodeTreeProp(obj);
				account = new MobileTradeAccount();
				account.decode(obj.optJSONObject("result"));
			} else if (type == 33) {
				rt = decodeTreeStore(obj);
			} else {
				rt = decodeTreeListAndHistory(obj);
			}
			if (rt == null) {
				listener.treeError(badMsg, type);
			}
			listener.treeOperation(rt, account, type, 0);
		} catch (Exception e) {
			listener.treeError(badRquest, type);
		}
	}

	public Object decodeTreeListAndHistory(JSONObject obj) {
		TreeListAndHistoryModel entity = new TreeListAndHistoryModel();
		return entity.analyse(obj);
	}

	public Object decodeTreeProp(JSONObject obj) {
		TreeProp entity = new TreeProp();
		return entity.analyse(obj);
	}

	public Object decodeTreeStore(JSONObject obj) {
		TreeStore entity = new TreeStore();
		return entity.analyse(obj);
	}

	/**
	 * 返回错误信息
	 */
	private void userErrInfo(int result, String msg) {
		// Unlike TreeHandler, the code passed on is the server's result, not the handler type. A
		// null, empty or literal "null" msg is replaced by returnErrInfo's text.
		if (msg == null || msg.equals("") || msg.equals("null")) {
			listener.treeError(returnErrInfo(result), result);
		} else {
			listener.treeError(msg, result);
		}
	}

}
