/*
 * Fetches share details for a room and hands them to a ShareInfoInterface callback. getData sends
 * the uid, plus the room id as code, with type 1. The response arrives in despatch, which parses
 * result1 as JSON and calls back only with a non-blank title, content and url. Errors reach an
 * empty handleErrorInfo, so a failed request produces no callback.
 */
package os.xiehou360.im.mei.utils.live;

import java.util.HashMap;

import org.json.JSONObject;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ShareRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;

public class LoadShareInfoUtil implements HttpMsg {

	ShareInfoInterface shareInfoInterface;

	public LoadShareInfoUtil(ShareInfoInterface shareInfoInterface) {
		super();
		this.shareInfoInterface = shareInfoInterface;
	}

	public void getData(String uid, String roomId) {
		ShareRequest request = new ShareRequest(XiehouApplication.getInstance(), this, "http://api.example/call.do?cmd=mobile.getShareInfo", 1127);
		HashMap<String, Object> parames = new HashMap<String, Object>();
		parames.put("type", 1);
		parames.put("uid", uid);
		parames.put("code", roomId);
		request.requestActions(parames, 0, null);
	}

	@Override
	public void despatch(Object result1, Object result2, Object result3, Object result4, int request_code, int return_code, int result_code,
			int reason) {
		if (result1 != null && shareInfoInterface != null) {
			try {
				JSONObject result = new JSONObject(String.valueOf(result1));
				// optInt gives 0 for a missing id, and code defaults to an empty string; neither
				// is checked before the callback.
				int id = result.optInt("id");
				String code = result.optString("code", "");
				String title = result.optString("title", "");
				String content = result.optString("content", "");
				String url = result.optString("url", "");
				if (!StringUtils.isBlank(title) && !StringUtils.isBlank(content) && !StringUtils.isBlank(url)) {
					shareInfoInterface.shareInfo(id, code, title, content, url);
				}
			} catch (Exception e) {
				// A result that is not valid JSON is printed and dropped, without a callback.
				System.out.println(Commtool.getErrorStack(e, -1));
			}
		}

	}

	@Override
	public void handleErrorInfo(String info, String isrecon, int request_code, int istimeout, int parame1, int parame2) {

	}

}
