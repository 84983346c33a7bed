/*
 * Sends a share log entry to the server for a user and share target, using the share id, code and
 * link stored in app preferences. The class is its own HttpMsg callback, but both callback methods
 * are empty, so nothing is done with the reply or with errors.
 */
package os.xiehou360.im.mei.utils.live;

import java.util.HashMap;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ShareRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * 
 * 分享用户日志
 *
 */
public class LogShareInfoUtil implements HttpMsg{

	// 分享用户信息
	public void getData(String uid, String shareTo) {
		UserconfigShareprefence UserconfigShareprefence = new UserconfigShareprefence(XiehouApplication.getInstance());
		// The request goes out only when a share target is given and a share link has been stored;
		// otherwise the call does nothing.
		if(!StringUtils.isBlank(shareTo) && !StringUtils.isBlank(UserconfigShareprefence.getAppInfo_String("share_link", ""))){
			ShareRequest shareRequest = new ShareRequest(XiehouApplication
					.getInstance(), this, "http://api.example/call.do?cmd=logs.shareInfo",
					1127);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// An unset share id is sent as 0.
			hashMap.put("shareId",UserconfigShareprefence.getAppInfo_Int("share_id", 0));
			hashMap.put("uid",uid);
			hashMap.put("shareTo",shareTo);
			hashMap.put("shareCode",UserconfigShareprefence.getAppInfo_String("share_code", ""));
			hashMap.put("shareUrl", UserconfigShareprefence.getAppInfo_String("share_link", ""));
			shareRequest.requestActions(hashMap, 0, null);
		}
	}
	
	/**
	 * Request errors are not reported to the user or the caller.
	 */
	@Override
	public void handleErrorInfo(String errorinfo, String info3, int code,
			int actionId, int data1, int data2) {

	}

	@Override
	public void despatch(Object result, Object info2, Object info3,
			Object info4, int type, int actionId, int data2, int data3) {

	}

}
