/*
 * Sends contact requests to one fixed command address as a DES-encrypted JSON body holding uid,
 * the type code given to the constructor and at most two optional fields. Each public method
 * supplies its field and hands it to post, which starts the HttpConnect; the answer comes back
 * through decode or handleError. For type 13 the answer is turned into a list of ContactInfo
 * marked as added; for any other type the raw "result" value is passed on.
 */
package com.client.net.api.request;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.entity.BaseRequstClass;
import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.ContactInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录邀请页的联系人请求（mobile.getContacts，类型码同 ContactsRequest：10 页面的取好友（ContactsRequest 里为解除绑定），
 * 13 匹配通讯录号码，15 按号码添加），
 * 结果经 RequestCallback 的 onSuccess(结果, null, null, 类型, 0, 0)/onFailure(错误文字, 错误码, 类型) 回来。
 */
public class ContactRequest extends BaseRequstClass implements IHttpListener {
	private static final String TAG = "ContactRequest";
	private HttpConnect conn;
	private RequestCallback callback;
	private int type;

	public ContactRequest(Context context, RequestCallback callback, int type) {
		this.callback = callback;
		this.type = type;
		conn = new HttpConnect("http://api.chatapp.example/call.do?cmd=mobile.getContacts", this, context);
	}

	/** 通讯录号码里哪些是恋恋用户 */
	public void matchContacts(String uid, List phones) {
		// Numbers are joined with commas and no spaces, so ["111","222"] gives "111,222"; an empty
		// list sends an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < phones.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(phones.get(i));
		}
		post(uid, "phoneNumbers", sb.toString(), null);
	}

	public void fetchFriends(String uid) {
		post(uid, null, null, null);
	}

	public void addByPhone(String uid, String phone, String loginKey) {
		post(uid, "tid", phone, loginKey);
	}

	private void post(String uid, String key, String value, String loginKey) {
		byte[] postdata = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			// The type always comes from the constructor, so one instance sends only one kind of
			// request whichever method is called.
			obj.put("type", type);
			if (key != null) {
				obj.put(key, value);
			}
			if (loginKey != null) {
				obj.put("loginKey", loginKey);
			}
			postdata = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			Log.v(TAG, "create coon fail!");
		}
		conn.setPostData(postdata);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		// Connection errors are reported with code 0.
		callback.onFailure(err, 0, type);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		try {
			JSONObject ob = new JSONObject(Tools.seekSep(in));
			// A missing or false "state" counts as failure, reported with "msg" (empty by default)
			// and the number in "result" as the code.
			if (!ob.optBoolean("state")) {
				callback.onFailure(ob.optString("msg", ""), ob.optInt("result"), type);
				return;
			}
			// Only the match request (13) gets a parsed list; the other types get whatever
			// "result" holds, which is null if it is absent.
			if (type == 13) {
				List<ContactInfo> list = new ArrayList<ContactInfo>();
				JSONArray array = ob.optJSONArray("result");
				// A missing "result" array gives an empty list, not an error.
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject user = array.getJSONObject(i);
					ContactInfo info = new ContactInfo();
					info.phone = user.optString("phoneNum");
					info.name = user.optString("name");
					info.head = user.optString("head");
					info.relation = user.optInt("value");
					info.setUid(user.optString("uid"));
					info.added = true;
					list.add(info);
				}
				callback.onSuccess(list, null, null, type, 0, 0);
			} else {
				callback.onSuccess(ob.opt("result"), null, null, type, 0, 0);
			}
		} catch (Exception e) {
			// Any parse error, including an unreadable body, is reported with a fixed message and
			// code 0.
			callback.onFailure("请求失败，请稍后再试...", 0, type);
		}
	}
}
