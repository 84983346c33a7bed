/*
 * Uploads a share-log map through MainPageOperation, with itself as the callback under request id
 * 1212. Both callback methods are empty, so the reply and any error are dropped. Each shareLog
 * call builds a new operation object.
 */
package os.xiehou360.im.mei.utils;

import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.HashMap;

import os.xiehou360.im.mei.app.XiehouApplication;

public class ShareLogInfo implements HttpMsg{

	public void shareLog(HashMap<String, String> map){
		MainPageOperation mainPage = new MainPageOperation(
				XiehouApplication.getInstance(), this, 1212);
		mainPage.uploadShareLog(map);
	}
	
	@Override
	public void despatch(Object obj, Object tmpName, Object codeError,
			int jsonid, int msgid, int id) {
	}

	@Override
	public void handleErrorInfo(String error, int errorID, int requestId) {
	}

}
