/*
 * Requests an Alipay order from the server and turns the reply into a signed order string. The
 * constructor starts one HttpConnect with this object as its listener, and alpay DES-encrypts a
 * JSON payload and posts it. decode then reads the reply. When state is true it passes the
 * formatted order to callbackResult; otherwise it passes an error message to callbackError.
 */
package os.android.alipay;

import android.content.Context;

import com.cn.nortenex.andengine.entity.IAlipayListener;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 支付宝
 */
public class AlipayEntity implements IHttpUrl, IHttpListener {
	private HttpConnect conn;
	private IAlipayListener listener;

	public AlipayEntity(IAlipayListener listener, Context context) {
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnect("http://www.service.example/call.do?cmd=mobile.mobileBeanAlipay", this, context);
			conn.start();
		}
	}

	/**
	 * loginKey 用户登录key
	 * 
	 * tradeKey 交易码
	 * 
	 * code 商品code
	 * 
	 * uid 用户id
	 * 
	 * channel 游戏渠道
	 */

	public void alpay(String loginKey, String tradeKey, String code,
			String uid, String channel) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("loginKey", loginKey);
			obj.put("tradeKey", tradeKey);
			obj.put("code", code);
			obj.put("uid", uid);
			obj.put("channel", channel);
			// The JSON text is encrypted before sending. If anything throws, data stays null and
			// null is posted.
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
	}

	@Override
	public void handleError(String err) throws IOException {
		listener.callbackError(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		// The stream is read before the try, so anything thrown while reading goes to the caller
		// rather than to callbackError.
		String temp = Tools.seekSep(in);
		try {
			JSONObject o = new JSONObject(temp);
			boolean state = o.getBoolean("state");
			if (state) {
				String result = o.getString("result");
				String orderInfo = getOrderInfo(result);
				listener.callbackResult(orderInfo);
			} else {
				int result = o.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.callbackError("数据格式不正确");
			e.printStackTrace();
		}
	}

	/**
	 * The result value is itself JSON text. Fields are written as key="value" pairs joined by & in
	 * a fixed order, e.g. partner="p1"&seller="s1"&…&notify_url="…"&sign="…"&sign_type="RSA". Any
	 * missing key makes this return null, which decode still passes to callbackResult.
	 */
	private String getOrderInfo(String result) {
		String info = null;
		try {
			JSONObject obj = new JSONObject(result);
			String strOrderInfo = "partner=" + "\"" + obj.get("partner") + "\"";
			strOrderInfo += "&";
			strOrderInfo += "seller=" + "\"" + obj.getString("seller") + "\"";
			strOrderInfo += "&";
			strOrderInfo += "out_trade_no=" + "\""
					+ obj.getString("out_trade_no") + "\"";
			strOrderInfo += "&";
			strOrderInfo += "subject=" + "\"" + obj.getString("subject") + "\"";
			strOrderInfo += "&";
			strOrderInfo += "body=" + "\"" + obj.getString("body") + "\"";
			strOrderInfo += "&";
			strOrderInfo += "total_fee=" + "\"" + obj.getString("total_fee")
					+ "\"";
			strOrderInfo += "&";
			strOrderInfo += "notify_url=" + "\"" + obj.getString("notify_url")
					+ "\"";
			// Only the signature is URL-encoded, using the platform default charset; the other
			// values are quoted as received.
			String strsign = URLEncoder.encode(obj.getString("sign"));
			info = strOrderInfo + "&" + "sign=" + "\"" + strsign + "\"" + "&"
					+ getSignType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Only codes 601 to 603 produce a message; other codes produce no callback.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 601:
			listener.callbackError("没有足够金币");
			break;
		case 602:
			listener.callbackError("交易被禁止");
			break;
		case 603:
			listener.callbackError("交易连接错误,请重试");
			break;
		}
	}

}
