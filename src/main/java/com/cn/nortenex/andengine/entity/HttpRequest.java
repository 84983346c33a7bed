/*
 * Base of the request classes. Parameters become a JSON object, are DES-encrypted and posted
 * through HttpConnect, and the reply comes back to this object as IHttpListener. decode reads the
 * reply text, parse gives the result and other gives other_msg (subclasses may override both), and
 * then succeed or fail dispatch to whichever callback interface the caller passed. Subclasses set
 * type, arg1, arg2, extra, resultClass, resultKey and other2Class before start. These fields
 * persist across calls on the same object until they are overwritten, so one instance carries one
 * request's settings at a time.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.FamilyInfo;
import com.cn.nortenex.andengine.model.FundRecord;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用请求：参数作 JSON，DES 加密后 POST 到 call.do?cmd=...；回答 {"state":true,...}。
 * 成功时按 resultKey 取回答的一项，或按 resultClass 解析 "list"（列表）或 "info"（单个对象），都没有时送回 "msg"
 * 或整个回答的文字；other_msg 为回答的 "other_msg"（否则 "msg"），other2_msg 为回答的 "other2_msg"（否则请求带的
 * extra）。经回调（HttpMsg 或 RequestCallback 一类的接口）送回：(结果, other_msg, other2_msg, 请求码, arg1, arg2)，
 * 失败为 (错误文字, 错误码, 请求码)。其余的请求类都以它为底。
 */
public class HttpRequest extends BaseRequstClass implements IHttpListener {
	/**
	 * Tag for the raw reply and the error text logged in decode and handleError.
	 */
	public static final String TAG = "HttpRequest";
	/** 内容一类命令的地址（话题、家族、恋恋、PK、广场、动态） */
	public static final String CALL_URL = "http://api.content.example/call.do?cmd=";

	protected Context context;
	protected Object callback;
	/**
	 * Request code handed back to every callback as type; subclasses usually overwrite it per
	 * call, and familyResultClass switches on it.
	 */
	protected int type;
	protected String url;
	/**
	 * Echoed unchanged as the last two ints of the success callback; fail does not pass them on.
	 */
	protected int arg1, arg2;
	/**
	 * Returned as other2_msg when the answer has no other2_msg key.
	 */
	protected Object extra;
	/** 成功时把 "list" 或 "info" 解析成此类 */
	protected Class<?> resultClass;
	/** 成功时以回答的这个键作结果（如新建对象的 "id"） */
	protected String resultKey;
	/** 回答的 "other2_msg" 对象解析成此类 */
	protected Class<?> other2Class;

	public HttpRequest(Context context, Object callback, int type) {
		this.context = context;
		this.callback = callback;
		this.type = type;
	}

	public HttpRequest(Context context, Object callback, int type, String url) {
		this(context, callback, type);
		this.url = url;
	}

	/**
	 * Same as the (type, url) constructor with the arguments in the other order.
	 */
	public HttpRequest(Context context, Object callback, String url, int type) {
		this(context, callback, type, url);
	}

	/**
	 * Request code 0, for classes that set type per call.
	 */
	public HttpRequest(Context context, Object callback, String url) {
		this(context, callback, 0, url);
	}

	public void setResultClass(Class<?> cls) {
		resultClass = cls;
	}

	/**
	 * Stores arg1 and arg2 for the success callback, then sends params to the constructor's url.
	 */
	public void post(Map params, int arg1, int arg2) {
		this.arg1 = arg1;
		this.arg2 = arg2;
		start(url, toJson(params));
	}

	public void execute(Map params, int arg1, int arg2) {
		post(params, arg1, arg2);
	}

	/**
	 * Unlike post, this leaves arg2 as it was and records extra, which the success callback
	 * receives as other2 unless the answer supplies other2_msg.
	 */
	public void send(Map params, int arg1, Object extra) {
		this.arg1 = arg1;
		this.extra = extra;
		start(url, toJson(params));
	}

	public void send(JSONObject params, int arg1, Object extra) {
		this.arg1 = arg1;
		this.extra = extra;
		start(url, params);
	}

	/**
	 * Keeps arg1, arg2 and extra from earlier calls on this object.
	 */
	public void post(Map params) {
		start(url, toJson(params));
	}

	/** 以命令名发出，键值成对给出 */
	protected void call(String cmd, Object... keyValues) {
		start(CALL_URL + cmd, body(keyValues));
	}

	/** 键值成对给出的请求体 */
	protected static JSONObject body(Object... keyValues) {
		JSONObject o = new JSONObject();
		try {
			// Pairs are read two at a time, so an odd trailing key is dropped: ("a",1,"b") gives
			// {"a":1}. A null value is stored as JSONObject.NULL so that its key is still sent.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				o.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
			}
		} catch (Exception e) {
		}
		return o;
	}

	/** PK 请求码对应的 IHttpUrl 命令（facescore.*） */
	protected static String pkCommand(int type) {
		// Any code other than 6046, 6048 and 6049 falls through to the PK list command.
		switch (type) {
		case 6046:
			return "facescore.getFacescoreRank";
		case 6048:
			return "facescore.addFacescore";
		case 6049:
			return "facescore.getOwnFacescore";
		default:
			return "facescore.getFacescorePKList";
		}
	}

	protected static JSONObject toJson(Map params) {
		JSONObject o = new JSONObject();
		if (params != null) {
			try {
				for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					Object v = e.getValue();
					// Lists are wrapped in a JSONArray so they serialize as JSON arrays; other
					// values go in as they are.
					if (v instanceof List) {
						v = new JSONArray((List) v);
					}
					// Keys pass through String.valueOf, so a key of 1 becomes "1".
					o.put(String.valueOf(e.getKey()), v == null ? JSONObject.NULL : v);
				}
			} catch (Exception e) {
			}
		}
		return o;
	}

	protected void start(String url, JSONObject body) {
		byte[] data = null;
		try {
			// The whole JSON text is encrypted, and the bytes of the encrypted string form the
			// POST body.
			data = DESencryption.getEncString(body.toString()).getBytes();
		} catch (Exception e) {
		}
		// This object is the listener, so the reply arrives in decode or handleError.
		HttpConnect conn = new HttpConnect(url, this, context);
		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String responseinfo) throws IOException {
		Log.v(TAG, responseinfo);
		// Connection errors reach the callback as the raw text with code 0.
		fail(responseinfo, 0);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		JSONObject object;
		try {
			String str = Tools.seekSep(in);
			Log.v(TAG, str);
			object = new JSONObject(str);
		} catch (Exception e) {
			// A reply that cannot be read or is not JSON becomes a generic failure with code 0.
			fail("请求失败，请稍后再试...", 0);
			return;
		}
		// A missing state reads as false and takes the failure branch.
		if (object.optBoolean("state")) {
			Object result;
			try {
				// parse and other are guarded separately; if either one throws, the callback gets
				// "data format error" and no success call.
				result = parse(object);
			} catch (Exception e) {
				fail("数据格式错误", 0);
				return;
			}
			Object other;
			try {
				other = other(object);
			} catch (Exception e) {
				fail("数据格式错误", 0);
				return;
			}
			// Priority for other2: when other2Class is set and other2_msg is an object, the parsed
			// object; otherwise any raw other2_msg value (array, string or JSONObject.NULL);
			// otherwise extra.
			Object other2 = extra;
			if (other2Class != null && object.optJSONObject("other2_msg") != null) {
				other2 = new Gson().fromJson(object.optJSONObject("other2_msg").toString(), other2Class);
			} else if (object.has("other2_msg")) {
				other2 = object.opt("other2_msg");
			}
			succeed(result, other, other2);
		} else {
			int result = object.optInt("result");
			String msg = object.optString("msg", "");
			// The server's msg wins unless it is empty or the literal "null"; in that case
			// returnErrInfo maps the numeric result. That result is also the error code, which is
			// 0 when it is absent.
			fail(msg.length() > 0 && !msg.equals("null") ? msg : returnErrInfo(result), result);
		}
	}

	/** 回答中的结果：resultClass 的列表或对象，否则 "msg" 或整个回答 */
	protected Object parse(JSONObject object) throws Exception {
		// resultKey beats everything: resultKey "id" on {"state":true,"id":7} gives 7, and null if
		// the key is absent.
		if (resultKey != null) {
			return object.opt(resultKey);
		}
		// An explicit resultClass wins; otherwise family URLs choose a class by request code.
		Class<?> cls = resultClass != null ? resultClass : familyResultClass();
		if (cls != null) {
			Gson gson = new Gson();
			// list is checked before info, so an answer with both keys yields the list.
			JSONArray list = object.optJSONArray("list");
			if (list != null) {
				List<Object> items = new ArrayList<Object>();
				for (int i = 0; i < list.length(); i++) {
					items.add(gson.fromJson(list.get(i).toString(), cls));
				}
				return items;
			}
			JSONObject info = object.optJSONObject("info");
			if (info != null) {
				return gson.fromJson(info.toString(), cls);
			}
		}
		// Without a class, or with neither key, the result is the msg text if present, else the
		// whole reply as JSON text.
		return object.has("msg") ? object.optString("msg") : object.toString();
	}

	/** 家族命令（cmd=family.*）按请求码的结果类：4001 查家族、4005 成员列表、4006 基金记录 */
	private Class<?> familyResultClass() {
		// Only URLs containing cmd=family. qualify. URLs built by call are CALL_URL plus the
		// command, so family.* commands match.
		if (url == null || url.indexOf("cmd=family.") < 0) {
			return null;
		}
		switch (type) {
		case 4001:
			return FamilyInfo.class;
		case 4005:
			return UserInfo.class;
		case 4006:
			return FundRecord.class;
		default:
			return null;
		}
	}

	/** 成功回调的 other_msg：回答的 "other_msg" 文字，否则 "msg" */
	protected Object other(JSONObject object) throws Exception {
		// optString turns the value into text: a numeric other_msg of 12 becomes "12". Without
		// other_msg the result is the msg text, or null.
		return object.has("other_msg") ? object.optString("other_msg") : object.optString("msg", null);
	}

	protected void succeed(Object result, Object other, Object other2) {
		succeed(callback, result, other, other2, type, arg1, arg2);
	}

	/** 把成功送给回调 cb：按它实现的接口调用其各个成功方法 */
	public static void succeed(Object cb, Object result, Object other, Object other2, int type, int arg1, int arg2) {
		if (cb instanceof RequestCallback) {
			RequestCallback c = (RequestCallback) cb;
			c.onSuccess(result, other, other2, type, arg1, arg2);
			c.onDataReceived(result, other, other2, type, arg1, arg2);
			c.onResult(result, other, other2, type, arg1, arg2);
			c.onTaskResult(result, other, other2, type, arg1, arg2);
			c.onRequestSuccess(result, other, other2, type, arg1, arg2);
		} else if (cb instanceof NetworkCallback) {
			((NetworkCallback) cb).onSuccess(result, other, other2, type, arg1, arg2);
			((NetworkCallback) cb).onResult(result, other, other2, type, arg1, arg2);
			((NetworkCallback) cb).onDataLoaded(result, other, other2, type, arg1, arg2);
		} else if (cb instanceof ResponseListener) {
			((ResponseListener) cb).onResponse(result, other, other2, type, arg1, arg2);
		} else if (cb instanceof RequestListener) {
			((RequestListener) cb).onSuccess(result, other, other2, type, arg1, arg2);
		} else if (cb instanceof CloudCallback) {
			((CloudCallback) cb).onSuccess(result, other, other2, type, arg1, arg2);
		} else if (cb instanceof UploadListener) {
			((UploadListener) cb).onUploadSuccess(result, other, other2, type, arg1, arg2);
		} else if (cb instanceof ApiCallback) {
			((ApiCallback) cb).onSuccess(result, other, other2, type, arg1, arg2);
		} else if (cb instanceof ResponseCallback) {
			((ResponseCallback) cb).onResponseSuccess(result, other, other2, type, arg1, arg2);
		} else if (cb instanceof HttpMsg) {
			((HttpMsg) cb).despatch(result, other, other2, type, arg1, arg2);
		}
	}

	protected void fail(String err, int code) {
		fail(callback, err, code, type);
	}

	/** 把失败送给回调 cb：按它实现的接口调用其各个失败方法 */
	public static void fail(Object cb, String err, int code, int type) {
		// Uses the same interface order as succeed. For NetworkCallback, the default onFailure
		// also forwards the error to onResult with the code as arg1 and -1 as arg2.
		if (cb instanceof RequestCallback) {
			((RequestCallback) cb).onFailure(err, code, type);
			((RequestCallback) cb).onError(err, code, type);
			((RequestCallback) cb).onTaskMessage(err, code, type);
			((RequestCallback) cb).onRequestError(err, code, type);
		} else if (cb instanceof NetworkCallback) {
			((NetworkCallback) cb).onFailure(err, code, type);
			((NetworkCallback) cb).onError(err, code, type);
			((NetworkCallback) cb).onLoadError(err, code, type);
		} else if (cb instanceof ResponseListener) {
			((ResponseListener) cb).onError(err, code, type);
		} else if (cb instanceof RequestListener) {
			((RequestListener) cb).onFailure(err, code, type);
		} else if (cb instanceof CloudCallback) {
			((CloudCallback) cb).onFailure(err, code, type);
		} else if (cb instanceof UploadListener) {
			((UploadListener) cb).onUploadError(err, code, type);
		} else if (cb instanceof ApiCallback) {
			((ApiCallback) cb).onFailure(err, code, type);
		} else if (cb instanceof ResponseCallback) {
			((ResponseCallback) cb).onRequestFailed(err, code, type);
		} else if (cb instanceof HttpMsg) {
			((HttpMsg) cb).handleErrorInfo(err, code, type);
		}
	}
}
