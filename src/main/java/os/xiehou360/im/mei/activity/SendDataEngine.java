/*
 * Sends a recommendation-access request through GameOperation with request id 1 and registers
 * itself as the HttpMsg callback, whose reply and error methods both do nothing.
 */
package os.xiehou360.im.mei.activity;

import android.content.Context;

import com.cn.nortenex.andengine.entity.GameOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.Map;

public class SendDataEngine implements HttpMsg {
	public void sendData(Context context, Map<String, Object> map) {
		GameOperation temping = new GameOperation(
				context,
				this,
				"http://mob3.api.example/call.do?cmd=recommend.accessRecommend");
		int request_id = 1;
		temping.requestActions(request_id, map, 0);
	}

	@Override
	public void despatch(Object object, Object requestParam, Object extraParam,
			int type, int arg1, int arg2) {
	}

	@Override
	public void handleErrorInfo(String errorMsg, int requestCmd,
			int errorCode) {

	}
}
