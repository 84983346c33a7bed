/*
 * Requests lists of users from one fixed encounter endpoint and decodes the replies. Callers
 * either call a getXiehou overload directly or go through requestList, which converts the paging
 * ids and fills in the stored uid. An optional FilterCriteria set beforehand is merged into every
 * request body until it is replaced. Each body is built as JSON, DES-encrypted and posted on the
 * connection made in the constructor. decode then passes a user list, excluded uids, banner images
 * and two counters to HttpMsg.despatch, or reports an error through handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import os.xiehou360.im.mei.model.FilterCriteria;

public class XiehouRequest extends BaseRequstClass implements IHttpListener,
		IHttpUrl {
	private HttpConnect conn;
	private HttpMsg httpMsg;
	/**
	 * Passed in every despatch and error call, so the receiver knows which request answered.
	 */
	private int type;
	private Context context;
	private FilterCriteria filter;

	public XiehouRequest(Context context, HttpMsg httpMsg, int type) {
		this.context = context;
		this.httpMsg = httpMsg;
		this.type = type;
		String url = "http://api.service.example/call.do?cmd=mobileChance.user";
		conn = new HttpConnect(url, this, context);
	}

	/** 筛选页(DiscoveryFilterActivity)的条件，随下一次请求按其字段名发出；null时不带 */
	public void setFilter(FilterCriteria filter) {
		this.filter = filter;
	}

	/**
	 * Adds all six filter fields when a filter is set, and none otherwise.
	 */
	private void putFilter(JSONObject obb) throws Exception {
		if (filter != null) {
			obb.put("lastLogin", filter.getLastLogin());
			obb.put("register", filter.getRegister());
			obb.put("age", filter.getAge());
			obb.put("job", filter.getJob());
			obb.put("purpose", filter.getPurpose());
			obb.put("auth", filter.getAuth());
		}
	}

	/**
	 * 带城市过滤
	 * 
	 * @param uid
	 * @param gender
	 * @param label
	 * @param noUids
	 * @param seconds
	 * @param city
	 * @param cityCode
	 */
	public void getXiehou(String uid, int gender, int label,
			ArrayList<Long> noUids, int seconds, int city, int cityCode) {
		byte[] da = null;
		try {
			JSONObject obb = new JSONObject();
			obb.put("uid", uid);
			obb.put("gender", gender);
			obb.put("label", label);
			// cityCode 0 is still sent, while negative values such as the -1 from requestList
			// leave it out; city is sent only when positive, and seconds only when nonzero.
			if (cityCode >= 0) {
				obb.put("cityCode", cityCode);
			}
			if (city > 0) {
				obb.put("city", city);
			}

			if (seconds != 0) {
				obb.put("seconds", seconds);
			}
			putFilter(obb);

			// An empty exclusion list leaves out the noUids key; otherwise each id is copied in
			// order into a JSON array.
			if (noUids.size() != 0) {
				JSONArray arr = new JSONArray();

				for (int i = 0; i < noUids.size(); i++) {
					arr.put(noUids.get(i));
				}
				obb.put("noUids", arr);
			}
			da = DESencryption.getEncString(obb.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(da);
		conn.start();
	}

	/**
	 * 带城市过滤 按距离
	 * 
	 * @param uid
	 * @param longitude
	 * @param latitude
	 * @param gender
	 * @param label
	 * @param noUids
	 * @param seconds
	 * @param city
	 * @param cityCode
	 */
	public void getXiehou(String uid, double longitude, double latitude,
			int gender, int label, ArrayList<Long> noUids, int seconds,
			int city, int cityCode) {

		byte[] da = null;
		try {
			JSONObject obb = new JSONObject();
			obb.put("uid", uid);
			// Differs from the other overload only in adding longitude and latitude to the body.
			obb.put("longitude", longitude);
			obb.put("latitude", latitude);
			obb.put("gender", gender);
			obb.put("label", label);
			if (cityCode >= 0) {
				obb.put("cityCode", cityCode);
			}
			if (city > 0) {
				obb.put("city", city);
			}

			if (seconds != 0) {
				obb.put("seconds", seconds);
			}
			putFilter(obb);

			if (noUids.size() != 0) {
				JSONArray arr = new JSONArray();

				for (int i = 0; i < noUids.size(); i++) {
					arr.put(noUids.get(i));
				}
				obb.put("noUids", arr);
			}
			da = DESencryption.getEncString(obb.toString()).getBytes();
		} catch (Exception e) {
		}

		conn.setPostData(da);
		conn.start();
	}

	/**
	 * 按称号(label)的邂逅列表(XiehouTitleActivity)：本人uid取自登录信息；翻页靠noUids(已显示的uid，
	 * 即上一页答复的noUids)，policy 0为刷新(不带noUids)；sameCity大于0时只要同城。
	 */
	public void requestList(int pageIndex, int gender, int label, ArrayList noUids, int policy, int sameCity) {
		// Elements are converted through their string form, so numbers and numeric strings both
		// work; for example [12, "34"] becomes [12, 34]. A non-numeric element throws
		// NumberFormatException to the caller.
		ArrayList<Long> shown = new ArrayList<Long>();
		if (policy != 0 && noUids != null) {
			for (Object uid : noUids) {
				shown.add(Long.valueOf(String.valueOf(uid)));
			}
		}
		// seconds 0 and cityCode -1 keep those keys out of the body. sameCity is passed as city,
		// so it is sent only when above 0.
		getXiehou(SharedPreEditor.getUserInfo(context, "Uid"), gender, label, shown, 0, sameCity, -1);
	}

	@Override
	public void handleError(String msg) throws IOException {
		httpMsg.handleErrorInfo(msg, 0, type);
	}

	@Override
	public void decode(InputStream is) throws IOException {
		try {
			String temp = Tools.seekSep(is);
			Log.v(TAG, temp);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state == true) {

				List<Long> uids = new ArrayList<Long>();// 屏蔽的uid集合

				// If noUids is absent, optJSONArray returns null and the loop throws, which ends
				// in the generic failure message.
				JSONArray uidArr = ob.optJSONArray("noUids");

				for (int i = 0; i < uidArr.length(); i++) {
					uids.add(uidArr.optLong(i));
				}
				String result = ob.optString("result");
				// topType defaults to -1 and ballNormal to 0 when absent; both travel as the last
				// two despatch arguments.
				int topType = ob.optInt("topType", -1);
				String topList = ob.optString("topList", "");
				List<String> images = null;
				int ballNormal = ob.optInt("ballNormal", 0);
				// images stays null unless topList has content. A topList that is not an array
				// leaves images as an empty list, because the inner catch absorbs the failure.
				if (MyTool.stringValid(topList)) {
					images = new ArrayList<String>();
					try {
						JSONArray jsonArray = ob.optJSONArray("topList");
						for (int y = 0; y < jsonArray.length(); y++) {
							images.add(jsonArray.optString(y));
						}
					} catch (Exception e) {
					}
				}

				// An empty result still dispatches, with a null user list, so the excluded uids
				// and images arrive either way.
				if (MyTool.stringValid(result)) {
					UserInfo info = new UserInfo();
					List<UserInfo> userNear = info.decodeContactsXiehou(ob);
					httpMsg.despatch(userNear, uids, images, type, ballNormal,
							topType);
				} else {
					httpMsg.despatch(null, uids, images, type, ballNormal,
							topType);
				}

				return;
			} else {
				int result = ob.optInt("result");
				String msg = ob.optString("msg");
				// Falls back to returnErrInfo when the server message is empty or the literal text
				// null.
				if (msg == null || msg.equals("") || msg.equals("null")) {
					msg = this.returnErrInfo(result);
					httpMsg.handleErrorInfo(msg, result, type);
				} else {
					httpMsg.handleErrorInfo(msg, result, type);
				}
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	private String TAG = "XiehouRequest";
}
