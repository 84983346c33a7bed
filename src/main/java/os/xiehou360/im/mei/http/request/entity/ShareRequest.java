/*
 * Decodes replies to share requests: type 1127 dispatches the server's "result" string, and type
 * 1128 dispatches a bare notification with no data. A false "state" reports "msg" and the result
 * code, and any exception reports the generic retry message.
 */
package os.xiehou360.im.mei.http.request.entity;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.tools.Tools;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;

public class ShareRequest extends BaseRequest{
	
	public ShareRequest(Context context, HttpMsg httpMsg, String url, int type){
		this.type = type;
		this.httpMsg = httpMsg;
		this.url = url;
		
		//初始化连接对象
		conn = new HttpConnect(this.url, this, context);
	}

	@Override
	public void handleError(String err) throws IOException {
		httpMsg.handleErrorInfo(err, err, 0, type, 0, 0);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		
		try {
			String temp = Tools.seekSep(in);
			Log.v("返回数据", temp == null ? "" : temp);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				
				switch (type) {
				case 1127:						//分享
					String result = ob.optString("result","");
					// "result" defaults to an empty string when absent.
					httpMsg.despatch(result, null, null,  null, type, 0, 0, 0);
					break;
				case 1128:				//分享成功
					httpMsg.despatch(null, null, null,  null, type, 0, 0, 0);
					break;
				default:
					break;
				}
			}else {
				int result = ob.optInt("result",0);
				// result defaults to 0 when the server sends no code.
				httpMsg.handleErrorInfo(ob.optString("msg",""),null,result, type,0,0);
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type, 0, 0);
		}
	}
}
