/*
 * Handles the login reply for type code 1129. decode checks "state". On success it saves the
 * session fields and the profile from the nested "user" object through SPUtils, under SGUserInfo
 * keys. It also broadcasts a "get_hasnew_info" intent and then despatches with no data. On a false
 * state the server's "msg" and "result" go to handleErrorInfo. Any parse failure becomes the
 * generic failure message. Errors and reply states are logged under TAG.
 */
package os.xiehou360.im.mei.http.request.entity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.tools.Tools;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.utils.live.SPUtils;

public class LianLianLoginRequest extends BaseRequest {

	private static String TAG = "LianLianLoginRequest";
	
	public LianLianLoginRequest(Context mContext, HttpMsg httpmsg, String uri, int type){
		this.type = type;
		this.httpMsg = httpmsg;
		this.url = uri;
		this.conn = new HttpConnect(this.url, this,mContext);
	}
	
	@Override
	public void handleError(String error_message) throws IOException {
		// The error text is logged before it is forwarded unchanged as both message arguments.
		Log.i(TAG, "返回数据 ==err=== "+error_message);
		httpMsg.handleErrorInfo(error_message, error_message, 0, type,0,0);
	}
	
	@Override
	public void decode(InputStream is) throws IOException{
		try {
			String temp = Tools.seekSep(is);
			JSONObject ob = new JSONObject(temp);
			// optBoolean keeps this log line from throwing; the getBoolean below is what requires
			// "state" to be present.
			Log.i(TAG, "返回数据 ===== state=" + ob.optBoolean("state"));
			boolean state = ob.getBoolean("state");
			//如果数据成功
			if(state){
			
				switch (type) {
				// Only this type code is handled; any other type ends without a despatch.
				case 1129:
					returnLianLianLoginInfo(ob);
					break;
				default:
					break;
				}
			}
			//如果数据不成功
			else{
				int result = ob.optInt("result",0);
				String mss = ob.optString("msg", "");
				httpMsg.handleErrorInfo(mss, null, result, type,0,0);
			}
		}catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type,0,0);
		}
	}
	
	/**
	 * Returns the "room_welcome" value from the config JSON. An empty or malformed config raises a
	 * JSONException, which is caught, and a missing key also gives "". For example, "" returns "".
	 */
	private String getTextConfig(String config){
		String target = "";
		try {
			JSONObject ob = new JSONObject(config);
			target = ob.optString("room_welcome", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return target;
	}
	
	private void returnLianLianLoginInfo(JSONObject ob){
		try {
			Log.i("LoginSuanGuo", "酸果 ob === result=" + ob.optString("result"));
			// "user" is required: if it is absent this throws before anything is saved.
			JSONObject object = ob.getJSONObject("user");
			Context mContext = XiehouApplication.getInstance();
			SPUtils.put(mContext, SGUserInfo.result, ob.optString("result"));
			SPUtils.put(mContext, SGUserInfo.pwd, ob.optString("pwd"));
			SPUtils.put(mContext, SGUserInfo.loginKey, ob.optString("loginKey"));
			// Only reached when state is true, so true is always what gets saved here.
			SPUtils.put(mContext, SGUserInfo.state, ob.optBoolean("state"));
			String url = ob.optString("url");
			// URLs that contain the old host have it replaced with the new host before saving;
			// other URLs are saved unchanged, and a missing URL is saved as "".
			if(url.contains("http://www.old-host.example")){
				url = url.replace("http://www.old-host.example", "http://new-host.example");
			}
			SPUtils.put(mContext, SGUserInfo.url, url);
			SPUtils.put(mContext, SGUserInfo.textConfig, getTextConfig(ob.optString("textConfig", "")));
			Intent intent = new Intent();
			// hasNew defaults to 0 when absent.
			intent.putExtra("hasNewInfo", ob.optInt("hasNew"));
			intent.setAction("get_hasnew_info");
			// The broadcast goes out before the user fields below are saved.
			XiehouApplication.getInstance().sendBroadcast(intent);
			
			// Missing string fields are saved as "" and missing numbers as 0.
			SPUtils.put(mContext, SGUserInfo.uid, object.optString("uid"));
			SPUtils.put(mContext, SGUserInfo.name, object.optString("name"));
			SPUtils.put(mContext, SGUserInfo.head, object.optString("head"));
			SPUtils.put(mContext, SGUserInfo.headHD, object.optString("headHD"));
			SPUtils.put(mContext, SGUserInfo.gender, object.optInt("gender"));
			SPUtils.put(mContext, SGUserInfo.age, object.optInt("age"));
			SPUtils.put(mContext, SGUserInfo.live, object.optInt("live"));
			SPUtils.put(mContext, SGUserInfo.level, object.optInt("level"));
			SPUtils.put(mContext, SGUserInfo.city, object.optString("city"));
			SPUtils.put(mContext, SGUserInfo.onlineTime, object.optString("onlineTime"));
			SPUtils.put(mContext, SGUserInfo.regTime, object.optString("regTime"));
			
			// Success carries no data object; callbackInt fills all three int slots.
			httpMsg.despatch(null, null, null, null, type, callbackInt, callbackInt, callbackInt);
		} catch (Exception e) {
			// A failure partway through leaves any values already saved in place.
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", "请求失败，请稍后再试...", 0, type,0,0);
		}
	}

}
