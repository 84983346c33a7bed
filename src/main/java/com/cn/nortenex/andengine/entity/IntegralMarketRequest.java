/*
 * Sends encrypted JSON requests to the points-mall endpoints and reports the parsed results to an
 * HttpMsg listener. The type code given to the constructor selects the endpoint and also the
 * parser decode uses, so each instance handles one kind of request, and the request method called
 * should match that type. Every request method builds a JSONObject, encrypts its text with
 * DESencryption and starts the HttpConnect with the bytes. The list-style requests also remember
 * pageIndex, and the goods list remembers orderBy, so the reply can return them. Replies with
 * state false go to the inherited errInfo, while parse or callback exceptions become a generic
 * retry message.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.IntegralGood;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分列表请求
 * */
public class IntegralMarketRequest extends BaseRequstClass implements
		IHttpUrl, IHttpListener {
	public static final String TAG = "IntegralMarketRequest";
	// 创建连接
	private HttpConnect conn = null;
	/**
	 * Shared by every type. Each decode path and handleError report to it, with the current type
	 * attached.
	 */
	private HttpMsg mHttpMsg; // 回调接口类
	private int type; // 请求类别
	/** 页码数 */
	private int pageIndex;

	/** 用于商品列表，排序的方式 */
	private int orderBy;

	/**
	 * Codes 1801 to 1809 each map to one endpoint. Any other code gets the base URL with an empty
	 * command value.
	 */
	public IntegralMarketRequest(Context context, HttpMsg msg, int rqType) {
		mHttpMsg = msg;
		type = rqType;
		String url;
		switch (type) {
		case 1801:
			url = "http://api.server.example/call.do?cmd=goods.getGoodsList";
			break;
		case 1802:
			url = "http://api.server.example/call.do?cmd=goods.getGoodsDetail";
			break;
		case 1803:
			url = "http://api.server.example/call.do?cmd=goods.getBuyList";
			break;
		case 1804:
			url = "http://api.server.example/call.do?cmd=goods.getAddress";
			break;
		case 1805:
			url = "http://api.server.example/call.do?cmd=goods.exchangeGoods";
			break;
		case 1806:
			url = "http://api.server.example/call.do?cmd=goods.exchangeBean";
			break;
		case 1807:
			url = "http://api.server.example/call.do?cmd=goods.getOrderList";
			break;
		case 1808:
			url = "http://api.server.example/call.do?cmd=goods.submitComment";
			break;
		case 1809:
			url = "http://api.server.example/call.do?cmd=goods.getScore";
			break;
		default:
			url = "http://api.server.example/call.do?cmd=";
			break;
		}
		// This instance is registered as the listener, so the reply reaches decode or handleError
		// below.
		conn = new HttpConnect(url, this, context);
	}

	/**
	 * 【积分商场】 获取商品列表
	 * */
	public void requestGetGoodsList(String uid, int pageIndex, int orderBy) {
		// pageIndex and orderBy are stored before the body is built so that decodeList can echo
		// them to the listener. Exceptions are dropped, which leaves data null when it is sent.
		byte[] data = null;
		try {
			this.pageIndex = pageIndex;
			this.orderBy = orderBy;
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("pageIndex", pageIndex);
			object.put("orderBy", orderBy);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 【积分商场】 获取商品详情
	 * */
	public void requestGetGoodsDetail(String uid, int goodsCode, int pageIndex) {
		// Stores pageIndex, which decodeDetail passes back alongside the comment count.
		byte[] data = null;
		try {
			this.pageIndex = pageIndex;
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("goodsCode", goodsCode);
			object.put("pageIndex", pageIndex);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 【积分商场】 获取用户可兑换商品列表
	 * */
	public void requestGetCanExchangeGoods(String uid, int pageIndex) {
		// This reply is parsed by decodeList like the goods list. The orderBy passed back is
		// whatever the last requestGetGoodsList call on this instance stored, or 0 if there was
		// none.
		byte[] data = null;
		try {
			this.pageIndex = pageIndex;
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("pageIndex", pageIndex);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 【积分商城】获得用户收货地址
	 * */
	public void requestGetAdress(String uid) {
		// No page is stored here; decodeAddress still passes along the current pageIndex field.
		byte[] data = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 【积分商场】 兑换商品
	 * */
	public void requestExchangeGoods(String uid, String city, String address,
			String contacter, String phone, String code, boolean exchangeType,
			int choseID) {
		byte[] data = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("firstAddress", city);
			object.put("detailAdress", address);
			object.put("consignee", contacter);
			object.put("telephone", phone);
			object.put("zipCode", code);
			// choseID travels under the goodsCode key.
			object.put("goodsCode", choseID);
			// true sends change as the text change, and false sends it as the text 1.
			if (exchangeType) {
				object.put("change", "change");
			} else {
				object.put("change", "1");
			}
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 【积分商场】 兑换商品的星豆
	 * */
	public void requestExchangeBeans(String uid, int integral, int starBean) {
		byte[] data = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			// The integral argument is sent as goodsCode and starBean as point.
			object.put("goodsCode", integral);
			object.put("point", starBean);

			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 【积分商场】 获取兑换订单列表
	 * */
	public void requestGetOrderList(String uid, int pageIndex) {
		byte[] data = null;
		try {
			this.pageIndex = pageIndex;
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("pageIndex", pageIndex);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 【积分商场】 提交评论
	 * */
	public void requestSubmitEvaluation(String uid, int integral,
			String content, String img) {
		byte[] data = null;
		try {
			JSONObject object = new JSONObject();
			// Here integral is sent under id, and img is sent as picName.
			object.put("id", integral);
			object.put("uid", uid);
			object.put("commentDetail", content);
			object.put("picName", img);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	/**
	 * 请求刷新积分
	 * */
	public void requestScore(String key) {

		// Sends only the uid; decode reports the returned score in the last argument of despatch.
		byte[] data = null;
		try {
			JSONObject object = new JSONObject();
			object.put("uid", key);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void decode(InputStream in) throws IOException {
		try {
			String str = Tools.seekSep(in);
			Log.v(TAG, str);
			JSONObject object = new JSONObject(str);
			// optBoolean treats a missing state as false, so such a reply takes the error branch.
			boolean state = object.optBoolean("state");
			if (state) {
				switch (type) {
				case 1801: // 商品列表
					decodeList(object);
					break;
				case 1802: // 商品详情
					decodeDetail(object);
					break;
				case 1803: // 可兑换商品列表
					decodeList(object);
					break;
				case 1804: // 获取地址
					decodeAddress(object);
					break;
				case 1805: // 兑换商品
				case 1806: // 兑换星豆
				case 1808: // 提交评论
					// These three requests share one reply handler that forwards only the result
					// text.
					mHttpMsg.despatch(object.optString("result"), null, null,
							type, 0, 0);
					break;
				case 1809: // 刷新积分
					// The score goes in the last argument position, where list replies put
					// orderBy.
					mHttpMsg.despatch(null, null, null, type, 0,
							object.optInt("score"));
					break;
				case 1807: // 订单列表
					decodeOrderForm(object);
					break;
				default:
					break;
				}
			} else {
				// The code and message go to errInfo from BaseRequstClass.
				int dataV = object.optInt("result");
				String msg = object.optString("msg", "");
				errInfo(mHttpMsg, type, dataV, msg);
			}

		} catch (Exception e) {
			mHttpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * 库存的商品列表
	 * */
	private void decodeList(JSONObject object) throws Exception {
		// score is read before the list check and is passed in both branches. A missing or invalid
		// result gives a null list, not an empty one. Example: a result holding two objects yields
		// a list of two IntegralGood items.
		String str = object.optString("result");
		int score = object.optInt("score");
		if (MyTool.stringValid(str)) {
			List<IntegralGood> listData = new ArrayList<IntegralGood>();
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				IntegralGood data = new IntegralGood();
				data.analysisList(array.optJSONObject(i));
				listData.add(data);
			}
			mHttpMsg.despatch(listData, score, null, type, pageIndex, orderBy);
		} else {
			mHttpMsg.despatch(null, score, null, type, pageIndex, orderBy);
		}
	}

	private void decodeDetail(JSONObject object) throws Exception {
		String str = object.optString("result");
		// Detail and comments are parsed independently. A missing result makes the first argument
		// null, missing comments make the second null, and commentsSize defaults to 0.
		IntegralGood rtData = new IntegralGood();
		List<IntegralGood> listData = new ArrayList<IntegralGood>();
		if (MyTool.stringValid(str)) {
			rtData.analysisDetail(new JSONObject(str));
		} else {
			rtData = null;
		}
		str = object.optString("comments");
		if (MyTool.stringValid(str)) {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				IntegralGood data = new IntegralGood();
				data.analysisEvaluation(array.optJSONObject(i));
				listData.add(data);
			}
		} else {
			listData = null;
		}
		mHttpMsg.despatch(rtData, listData, null, type, pageIndex,
				object.optInt("commentsSize", 0));
	}

	private void decodeAddress(JSONObject object) throws Exception {
		// result holds the address object as text; when it is absent the listener gets null.
		String str = object.optString("result");
		if (MyTool.stringValid(str)) {
			JSONObject array = new JSONObject(str);
			IntegralGood data = new IntegralGood();
			data.analysisAddress(array);
			mHttpMsg.despatch(data, null, null, type, pageIndex, 0);
		} else {
			mHttpMsg.despatch(null, null, null, type, pageIndex, 0);
		}
	}

	private void decodeOrderForm(JSONObject object) throws Exception {
		// Follows the pattern of decodeList, but each element is parsed with analysisOrderForm and
		// no score or orderBy is passed.
		String str = object.optString("result");
		if (MyTool.stringValid(str)) {
			List<IntegralGood> listData = new ArrayList<IntegralGood>();
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				IntegralGood data = new IntegralGood();
				data.analysisOrderForm(array.optJSONObject(i));
				listData.add(data);
			}
			mHttpMsg.despatch(listData, null, null, type, pageIndex, 0);
		} else {
			mHttpMsg.despatch(null, null, null, type, pageIndex, 0);
		}
	}

	@Override
	public void handleError(String responseinfo) throws IOException {
		// Transport errors are reported with code 0 and the current type.
		mHttpMsg.handleErrorInfo(responseinfo, 0, type);
	}
}
