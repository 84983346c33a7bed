/*
 * Runs one of five emoticon-package operations, 2400 to 2404, chosen in the constructor, which
 * maps the type to a command and builds the only HttpConnect. Each request method sends uid and
 * loginKey plus its own fields as an encoded JSON body, and some store pageIndex or position. When
 * the reply arrives, decode checks state and switches on the same type. Its parsers build FaceInfo
 * objects and pass them to HttpMsg.despatch with the stored pageIndex and position, while failures
 * go to handleErrorInfo. The endpoint is fixed per instance, so a method that doesn't match the
 * type still posts to it and is decoded as that type.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.FaceInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * type 说明：
 * 2400:互动表情首页列表;2401:互动表情包购买;2402:互动表情包详情;2403:互动表情包购买记录;2404: 默认表情包详情
 */

public class FaceOperation extends BaseRequstClass implements IHttpListener,
		IHttpUrl {

	public final static String TAG = "FaceOperation";
	public HttpConnect conn = null;
	Context context;
	private HttpMsg httpMsg;
	/**
	 * Fixed for the instance: it picks the endpoint here and the parser in decode.
	 */
	private int type;

	/**
	 * Set by getMainList and getBuyRecord and passed back in every despatch. returnMainList adds
	 * the cover entry only when it is 1.
	 */
	private int pageIndex;
	/**
	 * Set only by buyFace and passed back untouched as the last despatch argument.
	 */
	private int position;

	// 构造方法
	public FaceOperation(Context conTmp, HttpMsg listener, int typeTmp) {
		context = conTmp;
		httpMsg = listener;
		type = typeTmp;
		String url = null;
		switch (type) {
		case 2400:// 获取表情主界面数据;

			url = "http://api.chatapp.example/call.do?cmd=emoticon.list";
			break;
		case 2401:// 表情包购买
			url = "http://api.chatapp.example/call.do?cmd=emoticon.buyEmoticon";
			break;
		case 2402:// 表情包详情
			url = "http://api.chatapp.example/call.do?cmd=emoticon.detail";
			break;
		case 2403:// 购买历史纪录
			url = "http://api.chatapp.example/call.do?cmd=emoticon.buyRecord";

			break;
		case 2404:// 获取默认表情包
			url = "http://api.chatapp.example/call.do?cmd=emoticon.default";
			break;
		default:
			break;
		}

		// Any other type falls back to the bare command prefix; a successful reply then reaches
		// decode's default branch and the error "请求错误".
		if (null == url) {

			url = "http://api.chatapp.example/call.do?cmd=";
		}

		conn = new HttpConnect(url, this, context);
	}

	/**
	 * 获取表情主界面数据;
	 * 
	 * @param uid
	 *            用户loginKey pageIndex:页ID Type=2400
	 */
	public void getMainList(String uid, int pageIndex, String loginKey) {
		byte[] postdata = null;
		JSONObject obj;

		this.pageIndex = pageIndex;

		try {
			obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("pageIndex", pageIndex);
			obj.put("loginKey", loginKey);

			String s = obj.toString();

			s = DESencryption.getEncString(s);
			postdata = s.getBytes();

		} catch (Exception e) {

		}
		// A JSON or encoding failure is swallowed, and the request still starts with postdata
		// null.
		conn.setPostData(postdata);
		conn.start();
	}

	/**
	 * 获取默认表情包
	 * 
	 * @param uid
	 *            用户ID loginKey Type=2404
	 */
	public void getDefaultList(String uid, String loginKey) {
		byte[] postdata = null;
		JSONObject obj;
 
		try {
			obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			String s = obj.toString();

			s = DESencryption.getEncString(s);
			postdata = s.getBytes();

		} catch (Exception e) {

		}
		conn.setPostData(postdata);
		conn.start();
	}

	/**
	 * 表情包购买
	 * 
	 * @param uid
	 *            用户ID loginKey Type=2401 costJewel 消耗金币数 emoticonCode
	 */
	public void buyFace(String uid, int emoticonCode, String loginKey,
			int position, int costJewel) {
		byte[] postdata = null;
		JSONObject obj;

		this.position = position;

		try {
			obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("emoticonCode", emoticonCode);
			obj.put("loginKey", loginKey);
			// costJewel is sent only when it is zero or more, so -1 leaves it out and 0 is sent as
			// 0.
			if(costJewel>-1){
				obj.put("costJewel", costJewel);
			}

			String s = obj.toString();

			s = DESencryption.getEncString(s);
			postdata = s.getBytes();

		} catch (Exception e) {

		}
		conn.setPostData(postdata);
		conn.start();
	}

	/**
	 * 表情包详情
	 * 
	 * @param uid
	 *            用户ID loginKey Type=2402
	 */
	public void faceDetail(String uid, int emoticonCode, String loginKey) {
		byte[] postdata = null;
		JSONObject obj;
 
		try {
			obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("emoticonCode", emoticonCode);
			obj.put("loginKey", loginKey);

			String s = obj.toString();

			s = DESencryption.getEncString(s);
			postdata = s.getBytes();

		} catch (Exception e) {

		}
		conn.setPostData(postdata);
		conn.start();
	}

	/**
	 * 购买历史纪录
	 * 
	 * @param uid
	 *            用户ID loginKey Type=2403
	 */

	public void getBuyRecord(String uid, int pageIndex, String loginKey) {
		byte[] postdata = null;
		JSONObject obj;

		this.pageIndex = pageIndex;

		try {
			obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("pageIndex", pageIndex);
			obj.put("loginKey", loginKey);

			String s = obj.toString();
			s = DESencryption.getEncString(s);
			postdata = s.getBytes();

		} catch (Exception e) {

		}
		conn.setPostData(postdata);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		httpMsg.handleErrorInfo(err, 0, type);
	}

	private void returnMainList(JSONObject jsonObject) {
		try {
			List<FaceInfo> faceList = new ArrayList<FaceInfo>();
			String listJson = jsonObject.optString("list", "");
			// When list is missing or fails stringValid, the listener still gets an empty list.
			if (MyTool.stringValid(listJson)) {
				JSONArray jsonArray = new JSONArray(listJson);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject myjJsonObject = jsonArray.getJSONObject(i);
					FaceInfo myFaceInfo = new FaceInfo();
					myFaceInfo.paresingFacePackageInfo(myjJsonObject);
					faceList.add(myFaceInfo);
				}
			}

			FaceInfo faceInfo = null;
			// Only page 1 carries the package cover. coverPic and emoticonCode go into an extra
			// FaceInfo passed as the second despatch argument; other pages pass null.
			if (pageIndex == 1) {
				faceInfo = new FaceInfo();
				try {
					faceInfo.setFrontCover(jsonObject.optString("coverPic", ""));
					faceInfo.setFacePackageId(jsonObject.optInt("emoticonCode", 0));
				} catch (Exception e) {
					// If setting the cover fields throws, the method returns without calling
					// despatch.
					return;
				}
			} else {
				faceInfo = null;
			}
		
			// 解析数据，回调主UI
			httpMsg.despatch(faceList, faceInfo, null, type, pageIndex, position);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Has the same shape as returnMainList, but each entry is parsed with paresingBuyRecord and
	 * there is no cover entry.
	 */
	private void returnRecordList(JSONObject jsonObject) {
		try {
			List<FaceInfo> listAll = new ArrayList<FaceInfo>();
			String listJson = jsonObject.optString("list", "");
			if (MyTool.stringValid(listJson)) {
				JSONArray jsonArray = new JSONArray(listJson);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject myjJsonObject = jsonArray.getJSONObject(i);
					FaceInfo myFaceInfo = new FaceInfo();
					myFaceInfo.paresingBuyRecord(myjJsonObject);
					listAll.add(myFaceInfo);
				}
			}// 解析数据，回调主UI
			httpMsg.despatch(listAll, null, null, type, pageIndex, position);
		} catch (Exception e) {
		}
	}
	
	private void returnDefaultList(JSONObject jsonObject) {
		try {
			// 单独解析
			List<FaceInfo> defaultList = new ArrayList<FaceInfo>();
			// bean0 and bean1 are read as strings only to test whether they are present. Each
			// present one is then read as an object, and if that throws, the catch swallows it and
			// nothing is despatched.
			String defaultInfo0 = jsonObject.optString("bean0", "");// 默认表情1
			String defaultInfo1 = jsonObject.optString("bean1", "");// 默认表情2
			if (MyTool.stringValid(defaultInfo0)) {
				JSONObject jsonObject1 = jsonObject.getJSONObject("bean0");
				FaceInfo faceInfo = new FaceInfo();
				faceInfo.paresingDefaultInfo(jsonObject1);
				defaultList.add(faceInfo);
			}
			if (MyTool.stringValid(defaultInfo1)) {
				JSONObject jsonObject2 = jsonObject.getJSONObject("bean1");
				FaceInfo faceInfo = new FaceInfo();
				faceInfo.paresingDefaultInfo(jsonObject2);
				defaultList.add(faceInfo);
			}
			httpMsg.despatch(defaultList, null, null, type, pageIndex, position);
		} catch (Exception e) {
		}
	}
	
	private void returnFaceDetail(JSONObject jsonObject) {
		try {
			List<FaceInfo> faceList = new ArrayList<FaceInfo>();
			
			FaceInfo myfaceInfo = new FaceInfo();// 表情包情况
			// The package fields come from the bean object itself; emoticonList gives one FaceInfo
			// per icon with its name and large and small URLs.
			myfaceInfo.paresingFaceDetail(jsonObject);

			String emoticonList = jsonObject.optString("emoticonList", "");
			if (MyTool.stringValid(emoticonList)) {
				JSONArray jsonArray = new JSONArray(emoticonList);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject myJsonObject = jsonArray.getJSONObject(i);
					FaceInfo faceInfo = new FaceInfo();// 单个表情
					faceInfo.setFaceName(myJsonObject.optString("iconName",""));
					faceInfo.setFaceImageUrl(myJsonObject.optString(
							"largeIconUrl", ""));// 大表情
					faceInfo.setFaceImageUrlSmall(myJsonObject.optString(
							"smallIconUrl", ""));// 小表情
					faceList.add(faceInfo);// 表情系列
				}
			}
			// Unlike the list parsers, the package info goes first and the icon list second.
			httpMsg.despatch(myfaceInfo, faceList, null, type, pageIndex, position);
		} catch (Exception e) {
		}
	}

	@Override
	public void decode(InputStream in) throws IOException {
		try {
			String temp = Tools.seekSep(in);
			Log.v(TAG, temp);
			 boolean state = false;
		 
			// from json
			JSONObject ob = new JSONObject(temp);

			// getBoolean throws when state is missing or not a boolean, which lands in the catch
			// below with the generic message.
			state = ob.getBoolean("state");

			if (state) {
				// 返回数据给UI
				switch (type) {
				case 2400:// 获取表情主界面数据;
					returnMainList(ob);
					break;
				case 2401:// 表情包购买
					// A purchase reply gives the listener only the url string, empty if absent.
					httpMsg.despatch(ob.optString("url", ""), null, null, type, pageIndex, position);
					break;
				case 2402:// 表情包详情
					// bean arrives as text and is parsed again; if it is empty, a fixed error is
					// reported instead of a detail.
					String mBean = ob.optString("bean", "");
					if (!MyTool.stringValid(mBean)) {
						httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
					} else {
						JSONObject jsonObject = new JSONObject(mBean);
						returnFaceDetail(jsonObject);
					}
					break;
				case 2403:// 购买历史纪录
					returnRecordList(ob);
					break;
				case 2404:// 获取默认表情包
					returnDefaultList(ob);
					break;
				default:
					httpMsg.handleErrorInfo("请求错误", 0, type);
					break;
				}
			} else {
				int resultErr = ob.optInt("result");
				// Code 601 passes the whole raw reply text as the message; other codes go through
				// userErrInfo.
				if (resultErr == 601) {
					httpMsg.handleErrorInfo(temp, resultErr, type);
				} else {
					String pt = ob.optString("msg", "");
					userErrInfo(resultErr, pt);
				}
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * Uses the server's msg unless it is null, empty or the literal "null"; in that case
	 * returnErrInfo supplies text for the code.
	 */
	private void userErrInfo(int resultErr, String pt) {
		if (null == pt || pt.equals("") || pt.equals("null")) {
			httpMsg.handleErrorInfo(returnErrInfo(resultErr), resultErr, type);

		} else {
			httpMsg.handleErrorInfo(pt, resultErr, type);
		}
	}
}
