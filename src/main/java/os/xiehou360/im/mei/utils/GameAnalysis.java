/*
 * Sends one game-center log entry (uid, game code, action code) as a map to a fixed logging URL. A
 * new AnalysisOperation is built for each call with request type 1, and this object is the HttpMsg
 * listener. Both callbacks are empty, so replies and errors are ignored.
 */
package os.xiehou360.im.mei.utils;

import com.cn.nortenex.andengine.entity.AnalysisOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.HashMap;

import os.xiehou360.im.mei.app.XiehouApplication;

public class GameAnalysis implements HttpMsg{

	public GameAnalysis(){}
	public void Analysis(String uid,int gamecode,String stringcode){
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("uid", uid);
		map.put("gameCode",gamecode);
		map.put("actionCode",stringcode);
		AnalysisOperation analysis = new AnalysisOperation(XiehouApplication.getInstance(),this,1,"http://mob3.app.example/call.do?cmd=logs.addGameCenterLog");
		analysis.sendData(map);
	}
	
	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		
	}

}
