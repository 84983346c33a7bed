/*
 * Sends DES-encrypted JSON requests to a tree service and turns the JSON replies into callbacks on
 * an HttpMsg_Treeoperation listener. Each instance is fixed to one numeric type, which picks both
 * the endpoint URL and the way decode parses the reply. The intended order is to construct the
 * handler with a type, call the one request method that matches it, and then receive the reply or
 * error. The HttpConnect is given this object as its IHttpListener, so replies arrive in decode
 * and transport errors in handleError.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg_Treeoperation;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.MobileTradeAccount;
import com.cn.nortenex.andengine.model.TreeInfo;
import com.cn.nortenex.andengine.model.TreeListAndHistoryModel;
import com.cn.nortenex.andengine.model.TreeProp;
import com.cn.nortenex.andengine.model.TreeStore;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TreeHandler extends BaseRequstClass implements IHttpListener,
		IHttpUrl {
	public static final String TAG = "TreeHandler";
	private HttpConnect conn = null;
	HttpMsg_Treeoperation listener;
	/**
	 * Fixed at construction. A request method should be called on an instance built with the
	 * matching type, because this field alone decides how the reply is handled.
	 */
	private int type;

	/**
	 * Messages used by decodeTreeDlg: the first when parsing throws, the second when a model
	 * parser returns null.
	 */
	private String badRquest = "请求失败";
	private String badMsg = "格式错误";

	public TreeHandler(Context context, HttpMsg_Treeoperation listener, int type) {
		this.type = type;
		this.listener = listener;
		String url = "";
		// Endpoint selection by range: 1 is infoSelf, 2 is infoOther, 3–20 is actionSelf, 21–30 is
		// actionOther, and 31–40 is list; anything else gets an empty command. For example, type
		// 25 skips the first three branches and lands on actionOther.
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
		// One connection per handler. Every request method below posts its body through it.
		conn = new HttpConnect(url, this, context);
	}

	/**
	 * 爱情树界面
	 * 
	 * @param uid
	 * @param loginKey
	 */
	public void getTreeInfoSelf(String uid, String loginKey) {
		// The payload is serialized, encrypted by DESencryption.getEncString, and sent as the
		// bytes of that string. The other request methods build their bodies the same way.
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("loginKey", loginKey);
			data = (DESencryption.getEncString(o.toString())).getBytes();
		} catch (Exception e) {
		}

		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 爱情树界面
	 * 
	 * @param uid
	 * @param tid
	 */
	public void getTreeInfoOther(String uid, String tid) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("tid", tid);
			data = (DESencryption.getEncString(o.toString())).getBytes();
		} catch (Exception e) {
		}

		conn.setPostData(data);
		conn.start();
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
			// This parameter goes only into the payload. It is separate from the field type, which
			// already fixed the URL and the reply handling.
			o.put("type", type);
			o.put("treeId", treeId);
			if (loginKey != null) {
				o.put("loginKey", loginKey);
			}
			// code is guarded by the same loginKey check, so a null loginKey leaves out both keys.
			if (loginKey != null) {
				o.put("code", code);
			}
			data = (DESencryption.getEncString(o.toString())).getBytes();
		} catch (Exception e) {
		}

		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 爱情树兑换操作
	 * 
	 * @param fruitType
	 *            : fruitType matType类型
	 * @param code
	 *            : 水果ID
	 * @param loginKey
	 *            : loginKey
	 * @param uid
	 *            : uid
	 * @param treeId
	 *            : treeId
	 * @param type
	 *            : 操作命令值
	 */
	public void exchangeFruit(int fruitType, int code, String loginKey,
			String uid, int treeId, int type) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("fruitType", fruitType);
			o.put("code", code);
			o.put("uid", uid);
			o.put("treeId", treeId);
			o.put("type", type);
			o.put("loginKey", loginKey);
			data = (DESencryption.getEncString(o.toString())).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 请求相互天数 按钮
	 * 
	 * @param uid
	 * @param treeId
	 * @param pageNum
	 * @param type
	 * @param tid
	 * @param loginKey
	 */
	public void getCareDays(String uid, int treeId, int pageNum, int type,
			String tid, String loginKey) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("treeId", treeId);
			o.put("pageNum", pageNum);
			o.put("type", type);
			o.put("loginKey", loginKey);
			// When tid is null, the key is left out instead of being sent.
			if (tid != null) {
				o.put("tid", tid);
			}
			data = (DESencryption.getEncString(o.toString())).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 请求兑换清单 按钮
	 * 
	 * @param uid
	 * @param treeId
	 * @param pageNum
	 * @param type
	 * @param loginKey
	 */
	public void getTreeList(String uid, int treeId, int pageNum, int type,
			String loginKey) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("treeId", treeId);
			o.put("pageNum", pageNum);
			o.put("type", type);
			o.put("loginKey", loginKey);
			data = (DESencryption.getEncString(o.toString())).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		// Transport errors are tagged with the handler's own type, so the listener can tell which
		// request failed.
		listener.treeError(err, type);
	}

	/**
	 * 解析爱情树数据
	 * 
	 * @param jsonObject
	 * @param self
	 */
	public void returnTreeInfo(JSONObject jsonObject, boolean self) {
		try {
			// A result that MyTool.stringValid rejects means there is no tree. The message differs
			// for another user's tree and one's own, and no TreeInfo is delivered.
			String result = jsonObject.optString("result");
			if (!MyTool.stringValid(result)) {
				if (!self) {
					listener.treeError("对方还没激活爱情树", type);
				} else {
					listener.treeError("请求爱情树数据出错", type);
				}
				return;
			}
			// result carries the tree as a nested JSON string, so it is parsed a second time.
			// bugCost and reviveCost are separate top-level fields.
			JSONObject treeInfoObject = new JSONObject(result);
			TreeInfo treeInfo = new TreeInfo();
			treeInfo.ParseTreeInfo(treeInfoObject);
			String buyPrice = jsonObject.optString("bugCost");
			treeInfo.ParseBugOrRevivePrice(buyPrice, true);
			String cost = jsonObject.optString("reviveCost");
			treeInfo.ParseBugOrRevivePrice(cost, false);
			
			treeInfo.setRemainDays(jsonObject.optInt("remainDays", 0));
			treeInfo.setHasSelfTree(jsonObject.optInt("treeSelf"));
			
			String actionString = jsonObject.optString("actions", "");
			// actions arrives as a bracketed list in string form. The first and last characters
			// are stripped and the rest is split on commas, so "[3,5,7]" gives "3", "5" and "7".
			// The length check skips "[]" and shorter values.
			if(actionString.length()>2&&MyTool.stringValid(actionString)){
				List<String> list = new ArrayList<String>();
				Collections.addAll(list,actionString.substring(1, actionString.length()-1).split(","));
				treeInfo.setActions(list);
			}
			// For one's own tree, hid, otherHead and otherUid are copied directly. For another
			// user's tree with a hid, hHead and hid fill the other side, and wHead and wid fill
			// head and uid; without a hid, only hHead becomes head.
			if (self) {
				if (MyTool.stringValid(jsonObject.optString("hid"))) {
					treeInfo.setHid(jsonObject.optString("hid"));
					treeInfo.setOtherHead(jsonObject.optString("otherHead", ""));
					treeInfo.setOtherUid(jsonObject.optString("otherUid", ""));
				}
			} else {
				if (MyTool.stringValid(jsonObject.optString("hid"))) {
					treeInfo.setHid(jsonObject.optString("hid"));
					treeInfo.setOtherHead(jsonObject.optString("hHead", ""));
					treeInfo.setOtherUid(jsonObject.optString("hid", ""));
					treeInfo.setHead(jsonObject.optString("wHead", ""));
					treeInfo.setUid(jsonObject.optString("wid", ""));
				} else {
					treeInfo.setHead(jsonObject.optString("hHead", ""));
				}
			}
			listener.treeOperation(treeInfo, null, type, 0);
		} catch (Exception e) {
			listener.treeError("请求失败，请稍后再试...", type);
		}
	}

	/**
	 * 爱情树弹框信息
	 * 
	 * @param uid
	 * @param treeId
	 * @param type
	 * @param pageNum
	 * @param loginKey
	 */
	public void getTreeDlgInfo(String uid, int treeId, int pageNum, int type,
			String loginKey) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("treeId", treeId);
			o.put("type", type);
			o.put("pageNum", pageNum);
			o.put("loginKey", loginKey);
			data = (DESencryption.getEncString(o.toString())).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 
	 * @param uid
	 * @param treeId
	 * @param type
	 * @param pageNum
	 * @param itemType
	 * @param loginKey
	 */
	public void getExchangeListInfo(String uid, int treeId, int pageNum,
			int type, int itemType, String loginKey) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("treeId", treeId);
			o.put("type", type);
			o.put("pageNum", pageNum);
			o.put("itemType", itemType);
			o.put("loginKey", loginKey);
			data = (DESencryption.getEncString(o.toString())).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 浇水晒太阳返回数据解析
	 * 
	 * @param jsonObject
	 */
	public void returnWaterSun(JSONObject jsonObject) {
		// Joins five reply fields in a fixed order, using 0 for any that is missing. For example,
		// result 1, growthExtra 2, marryValue 10, myDays 3 and no otherDays gives "1,2,10,3,0".
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(jsonObject.optInt("result", 0));
		stringBuffer.append(",");
		stringBuffer.append(jsonObject.optInt("growthExtra", 0));
		stringBuffer.append(",");
		stringBuffer.append(jsonObject.optInt("marryValue", 0));
		stringBuffer.append(",");
		stringBuffer.append(jsonObject.optInt("myDays", 0));
		stringBuffer.append(",");
		stringBuffer.append(jsonObject.optInt("otherDays", 0));
		listener.treeOperation(stringBuffer.toString(), null, type, 0);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		String temp = Tools.seekSep(in);
		Log.v(TAG, "temp=" + temp);
		JSONObject ob;
		try {
			ob = new JSONObject(temp);
			// getBoolean throws when state is absent or not a boolean, which falls into the catch
			// and reports the generic failure.
			boolean state = ob.getBoolean("state");
			if (state) {
				// Types 31 to 35 are parsed from the raw text by decodeTreeDlg. Types 36 and 37
				// share the list endpoint but are handled in the switch below.
				if (type > 30 && type < 36) {
					decodeTreeDlg(temp);
				} else {
					// Types with no case here, such as 13–20, 27–30 and 38–40, get no callback
					// when state is true.
					switch (type) {
					case 1:
						returnTreeInfo(ob, true);
						break;
					case 2:
						returnTreeInfo(ob, false);
						break;
					case 3:
						listener.treeOperation(null, null, type, 0);
						break;
					case 4:
						returnWaterSun(ob);
						break;
					case 5:
						returnWaterSun(ob);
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
						// Types 10, 11, 25 and 26 pass the reply's result as the extra value,
						// defaulting to 1 when it is absent. The other plain actions pass 0.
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
						// Joined as "myDays,otherDays", each 0 when missing, for example "4,2".
						stringBuffer.append(ob.optInt("myDays"));
						stringBuffer.append(",");
						stringBuffer.append(ob.optInt("otherDays"));
						listener.treeOperation(stringBuffer.toString(), null,
								type, 0);
						break;
					}
				}
			} else {
				// A missing result becomes 0 before it reaches userErrInfo.
				int result = ob.optInt("result");
				userErrInfo(result, ob.optString("msg", ""));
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
			// Type 32 gives a TreeProp plus a MobileTradeAccount decoded from the result object.
			// Type 33 gives a TreeStore, and 31, 34 and 35 give a TreeListAndHistoryModel.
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

	/**
	 * Each of these helpers builds a fresh model and returns whatever its analyse returns, which
	 * decodeTreeDlg checks for null.
	 */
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
		// 600/601 (too few diamonds/beans) stay as they are: the tree screens open the recharge dialog on them
		int code = result == 600 || result == 601 ? result : type;
		// A null, empty or literal "null" msg is replaced by the text that returnErrInfo gives for
		// the result code.
		if (msg == null || msg.equals("") || msg.equals("null")) {
			listener.treeError(returnErrInfo(result), code);
		} else {
			listener.treeError(msg, code);
		}
	}

}
