/*
 * Logs the stored user into the live service and starts the live connection service and heartbeat
 * once the server answers. LoginSuanGuo sends request type 1129. despatch posts that type to a
 * Handler, which on 1129 starts both. Errors are posted as 100000, which the handler ignores, so a
 * failed login starts nothing.
 */
package os.xiehou360.im.mei.activity.live;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import java.util.HashMap;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.LianLianLoginRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;

public class LiveLogin implements HttpMsg{

	//算果登录
	public void LoginSuanGuo(){
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// The stored login code is sent as loginKey.
		hashMap.put("uid", SharedPreEditor.getUserInfo(XiehouApplication.getInstance(), "Uid"));
		hashMap.put("loginKey", SharedPreEditor.getUserInfo(XiehouApplication.getInstance(), "loginCode"));
		LianLianLoginRequest loginRequest = new LianLianLoginRequest(XiehouApplication.getInstance(), LiveLogin.this, "http://api.example/call.do?cmd=lianlian.login", 1129);
		loginRequest.requestActions(hashMap, 0, null);
	}
	
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler(){ 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1129) {
				//开启长连接服务
				XiehouApplication.getInstance().startServiceLive();
				//开启心跳
				XiehouApplication.getInstance().startBeatThreadLive();
			}
		}
	};	
	
	@Override
	public void despatch(Object result1, Object result2, Object result3, Object result4,
			int type, int page, int count, int arg1) {
		// Only the request type is forwarded; the result objects are dropped.
		handler.sendEmptyMessage(type);
	}

	@Override
	public void handleErrorInfo(String error_msg, String arg1, int error_code, int type,
			int arg2, int arg3) {
		handler.sendEmptyMessage(100000);
	}

}
