/*
 * Shop client that covers goods, orders, addresses, exchanges and comments. Each public method
 * builds a JSON body, passes it through DESencryption.getEncString, and posts it on a new
 * HttpConnect whose reply returns to decode. The parser is chosen by the type given to the
 * constructor, not by the method called, so the two must be paired: 1 goods list, 2 orders, 3
 * exchange, 4 add address, 5 comment list, 6 send comment, 7 address query. All results and errors
 * go to the MallListener, and goods lists carry the which value back.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MallListener;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.GoodsInfo;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 商城信息
 * 
 */
public class Mall implements IHttpUrl, IHttpListener {
	/**
	 * Replaced by every request method, so only the latest request's connection is held.
	 */
	private HttpConnect conn;
	private MallListener listener;
	private Context context;
	private static final String TAG = "Mall";
	/**
	 * Selects the branch in unmashal. Values outside 1 to 7 make a successful reply produce no
	 * callback at all.
	 */
	private int type;
	/**
	 * 商品列表的类型，回传给列表回调
	 */
	private int which;

	/**
	 * Saved by exchangeGood so that a successful type-3 reply can hand the same object to
	 * Exchange.
	 */
	private GoodsInfo goodsInfo;

	/**
	 * @param which 商品列表的类型
	 * @param type 请求类型，决定如何解析返回结果
	 */
	public Mall(MallListener listener, Context context,int which,int type) {
		this.listener = listener;
		this.which=which;
		this.context=context;
		this.type=type;
	}

	/**
	 * 获得用户地址
	 */
	public void addressQuery(String uid) {
		conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobileGoods.userAddressList", this, context);
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			// The body is just {"uid":...}, encoded and sent as default-charset bytes.
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 订单查询 mobileGoods.orderQuery
	 * @param uid 用户id
	 */
	public void orderQuery(String uid) {
		conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobileGoods.orderQuery", this, context);
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 添加地址
	 */
	public void addAddress(String name,String postCode,String linkPhone,String detailAddress,String remarks){
		conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobileGoods.userAddressAdd", this, context);
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("name", name);
			o.put("postCode", postCode);
			o.put("linkPhone", linkPhone);
			o.put("detailAddress", detailAddress);
			// remarks is the only optional field here. The other four are put as given.
			if(remarks!=null){
				o.put("remarks", remarks);
			}
			
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 获得商品列表
	 */
	public void GoodsQuery(String type,int page,String uid,String field,String seq) {
		conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobileGoods.goodsInfoList" , this, context);
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			// type, field and seq are optional, while uid and pageIndex are always sent. For
			// example, GoodsQuery(null, 2, "7", null, null) sends {"uid":"7","pageIndex":2}.
			if(type!=null){
				o.put("type", type);
			}
			if(field!=null){
				o.put("field", field);
			}
			if(seq!=null){
				o.put("seq", seq);
			}
			
			o.put("uid", uid);
			o.put("pageIndex", page);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 兑换商品
	 */
	public void exchangeGood(String uid,GoodsInfo goodsInfo,String loginKey) {
		// Stored before the request starts, so that the reply handler can return it.
		this.goodsInfo=goodsInfo;
		conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobileGoods.exchangeGoods" , this, context);
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			// code and tradeKey are read from the goods object rather than passed separately.
			o.put("code",goodsInfo.getGoodCode());
			o.put("loginKey", loginKey);  
			o.put("tradeKey",goodsInfo.getTradeKey());
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 发表评论
	 */
	public void addGoodComment(String code,String content) {
		conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobileGoodsComment.add" , this, context);
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("code", code);
			// The comment text travels under the key "context".
			o.put("context",content);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 获得商品评论
	 */
	public void goodCommentList(String code,int page) {
		conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobileGoodsComment.list" , this, context);
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("code", code);
			// The page number is sent under the key pageIndex.
			o.put("pageIndex",page);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	
	
	
	/**
	 * 获得商品评论
	 */
	private void returnGoodComment(JSONObject jsonObject) {
		try {
			// A JSON null read through getString comes back as the text "null", which is why that
			// string is checked alongside "901". Both cases produce an empty list rather than an
			// error.
			String result = jsonObject.getString("result");
			if (result == null
					|| result.equals("901")||result.equals("null")) {
				List<UserPhotoReply> goodsComment = new ArrayList<UserPhotoReply>();
				listener.GoodCommentlist(goodsComment);
			} else {
				// Otherwise each array element becomes a UserPhotoReply filled by
				// unmashalGoodsComment.
				JSONArray arr = new JSONArray(result);
				int size = arr.length();
				Log.v(TAG, "[size=]" + size);
				List<UserPhotoReply> goodsComment = new ArrayList<UserPhotoReply>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					UserPhotoReply goodscomment= new UserPhotoReply();
					goodscomment.unmashalGoodsComment(obj);
					goodsComment.add(goodscomment);
				}
				listener.GoodCommentlist(goodsComment);
			}

		} catch (Exception e) {
			listener.MallError("数据格式不正确");
			e.printStackTrace();
		}
	}
	/**
	 * 获得商品列表
	 */
	private void returnGoodlist(JSONObject jsonObject) {
		try {
			// Follows the same empty-result rule as the comment list, and every list is sent
			// together with the which value from construction.
			String result = jsonObject.getString("result");
			if (result == null
					|| result.equals("901")||result.equals("null")) {
				List<GoodsInfo> goodsInfos = new ArrayList<GoodsInfo>();
				listener.Goodlist(goodsInfos,which);
			} else {
				JSONArray arr = new JSONArray(result);
				int size = arr.length();
				Log.v(TAG, "[size=]" + size);
				List<GoodsInfo> goodsInfos = new ArrayList<GoodsInfo>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					GoodsInfo goodsInfo= new GoodsInfo();
					// Goods list elements are read with unmashalGoodsList, while orders use
					// unmashalOrderList on the same GoodsInfo class.
					goodsInfo.unmashalGoodsList(obj);
					goodsInfos.add(goodsInfo);
				}
				listener.Goodlist(goodsInfos,which);
			}

		} catch (Exception e) {
			listener.MallError("数据格式不正确");
			e.printStackTrace();
		}
	}

	/**
	 * 获得地址信息
	 */
	private void returnAddress(JSONObject jsonObject) {
		try {
			String result = jsonObject.getString("result");
			if (result == null
					|| result.equals("901")||result.equals("null")) {
				listener.GoodCommentlist(null);
			} else {
				listener.GoodCommentlist(result);
			}
		} catch (Exception e) {
			listener.MallError("数据格式不正确");
			e.printStackTrace();
		}
	}

	/**
	 * 获得订单信息
	 */
	private void returnOrderList(JSONObject jsonObject) {
		try {
			// An empty or "901" result again yields an empty order list instead of an error.
			String result = jsonObject.getString("result");
			if (result == null
					|| result.equals("901")||result.equals("null")) {
				List<GoodsInfo> goodsInfos = new ArrayList<GoodsInfo>();
				listener.Orderinquires(goodsInfos);
			} else {
				JSONArray arr = new JSONArray(result);
				int size = arr.length();
				Log.v(TAG, "[size=]" + size);
				List<GoodsInfo> goodsInfos = new ArrayList<GoodsInfo>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					GoodsInfo goodsInfo= new GoodsInfo();
					goodsInfo.unmashalOrderList(obj);
					goodsInfos.add(goodsInfo);
				}
				listener.Orderinquires(goodsInfos);
			}

		} catch (Exception e) {
			listener.MallError("数据格式不正确");
			e.printStackTrace();
		}
	}


	private void unmashal(final InputStream in) {
		try {
			// The reply must be a JSON object with a boolean state. Otherwise the catch reports a
			// format error.
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				switch (type) {
				case 1:
					returnGoodlist(ob);
					break;
				case 2:       //订单查询
					returnOrderList(ob);
					break;
				case 3:        //兑换商品
					// Passes the object saved by the most recent exchangeGood call.
					listener.Exchange(goodsInfo);
					break;
				case 4:   //添加地址
					// Adding an address and sending a comment both report success through
					// SendGoodcomment, passing this Mall.
					listener.SendGoodcomment(this);
					break;
				case 5:   //获取评论
					returnGoodComment(ob);
					break;
				case 6:    //发表评论
					listener.SendGoodcomment(this);
					break;
				case 7:        //获取地址
					returnAddress(ob);
					break;
				}
			} else {
				// On failure, result is an int code handed to userErrInfo.
				int result = ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			// Sub-parsers catch their own errors, so this covers the top-level parse and any
			// exception thrown by a direct listener call.
			listener.MallError("数据格式不正确");
			e.printStackTrace();
		}
	}

	public void handleError(String err) throws IOException {
		listener.MallError(err);
	}

	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}

	/**
	 * Maps failure codes to user text, for example 602 to the trade-forbidden message. Unlisted
	 * codes get the generic message.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 501:
			listener.MallError("非法操作");
			break;
		case 149:
			listener.MallError("你已赞过该照片");
		case 125:
			listener.MallError("用户状态校验失败");
			break;
		case 150:
			listener.MallError("账号已被禁止");
			break;
		case 110:
			listener.MallError("照片数据已经超过最大限制");
			break;
		case 250:
			listener.MallError("请求头为空");
			break;
		case 300:
			listener.MallError("邮箱已被注册");
			break;
		case 308:
			listener.MallError("账号和密码错误");
			break;
		case 309:
			listener.MallError("账号错误");
			break;

		case 500:
			listener.MallError("连接服务器超时");
			break;

		case 400:
			listener.MallError("旧密码错误");
			break;
		case 401:
			listener.MallError("非法用户请求");
			break;
		case 601:
			listener.MallError("没有足够金币");
			break;
		case 602:
			listener.MallError("交易被禁止");
			break;
		case 603:
			listener.MallError("交易连接错误,请重试");
			break;
		default:
			listener.MallError("操作返回错误");
			break;
		}
	}
}
