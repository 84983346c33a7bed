/*
 * Reports a user's watch time in minutes to the server as a level request with type 3 and the
 * user's uid. Responses and errors both arrive at empty callbacks, so the result is never read.
 */
package os.xiehou360.im.mei.utils.live;

import java.util.HashMap;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.AccountRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;

public class LevelValueAdd implements HttpMsg {

	public LevelValueAdd() {
		super();
	}

	/**
	 * Each call builds a new request with this object as its callback.
	 */
	public void sendData(int minutes, String uid) {
		AccountRequest request = new AccountRequest(XiehouApplication.getInstance(), this, "http://api.example/call.do?cmd=user.level", 1126);
		HashMap<String, Object> parames = new HashMap<String, Object>();
		parames.put("type", 3);
		parames.put("uid", uid);
		parames.put("watchValue", minutes);
		request.requestActions(parames, 0, null);
	}

	@Override
	public void despatch(Object result1, Object result2, Object result3, Object result4, int request_code, int return_code, int result_code,
			int reason) {
	}

	@Override
	public void handleErrorInfo(String info, String isrecon, int request_code, int istimeout, int parame1, int parame2) {
	}

}
