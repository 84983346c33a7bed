/*
 * Sends one request, whose body is built from a map or from a uid plus a JSON array, to an HTTP
 * endpoint and reports the outcome to an HttpMsg. The body is serialized to JSON, passed through
 * DESencryption.getEncString and posted with HttpConnect, which calls back decode or handleError
 * on this object. A successful reply carries no payload: only the stored type tells the receiver
 * which request finished. A failed reply is turned into an error message, taken from the server or
 * from the shared code table.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalysisOperation extends BaseRequstClass implements
		IHttpListener, IHttpUrl {
	public static final String TAG = "AnalysisOperation";
	public HttpConnect conn = null;
	private HttpMsg httpMsg;
	private int type;
	Context context;

	public AnalysisOperation(Context context, HttpMsg msg, int type,
			String path) {
		super();
		this.context = context;
		this.httpMsg = msg;
		// This default base address is used only when path is null. Both branches store type the
		// same way.
		String url = "http://mob3.app.example/call.do?cmd=";
		if (path != null) {
			url = path;
			this.type = type;
		} else {
			this.type = type;
		}
		// Registering this object as the listener routes the connection's replies into decode and
		// its failures into handleError.
		conn = new HttpConnect(url, this, context);
	}

	public void sendData(HashMap<String, Object> o) {
		byte[] data = null;
		try {
			JSONObject jo = new JSONObject();
			Iterator<String> it = o.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object value = o.get(key);
				// Entries with null values are skipped, so those keys are absent from the JSON
				// rather than sent as null.
				if (value != null) {
					jo.put(key, value);
				}
			}
			// If serialization or encoding throws, data stays null and the request is still
			// posted.
			data = DESencryption.getEncString(jo.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}

		conn.setPostData(data);
		conn.start();
	}

	public void sendData(JSONArray json, String uid) {
		byte[] data = null;
		try {
			JSONObject jo = new JSONObject();
			// The array is wrapped under the fixed keys "uid" and "pageJson".
			jo.put("uid", uid);
			jo.put("pageJson", json);

			data = DESencryption.getEncString(jo.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}

		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		// Connection failures are reported with result code 0, since no server code exists.
		httpMsg.handleErrorInfo(err, 0, type);
	}

	@Override
	public void decode(InputStream into) throws IOException {
		try {
			String res = Tools.seekSep(into);
			
			JSONObject ob = new JSONObject(res);
			// getBoolean throws when "state" is missing or not a boolean, which lands in the catch
			// and produces the generic failure text.
			boolean state = ob.getBoolean("state");
			if (state) {
				httpMsg.despatch(null, null, null, type, 0, 0);
			} else {
				// A missing "result" becomes 0, and a missing "msg" becomes an empty string, which
				// selects the code-table lookup.
				int result = ob.optInt("result", 0);
				String message = ob.optString("msg", "");
				userErrInfo(result, message);
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}

	}

	private void userErrInfo(int result, String message) {
		// A server message of "" or the literal text "null" counts as absent. For example, result
		// 308 with no msg is reported as the table entry for 308.
		if (message != null && !message.equals("")
				&& !message.equals("null")) {
			httpMsg.handleErrorInfo(message, result, type);
		} else {
			httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
		}
	}

}
