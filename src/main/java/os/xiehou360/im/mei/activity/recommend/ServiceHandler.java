/*
 * Receives the outcome of an activation report for GameRecommendService and only writes it to the
 * log; any other message code is ignored.
 */
package os.xiehou360.im.mei.activity.recommend;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * GameRecommendService 的消息：5207 激活已上报，52102 上报失败（只记日志）。
 */
class ServiceHandler extends Handler {
	private final GameRecommendService service;

	ServiceHandler(GameRecommendService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 5207) {
			Log.i("GameRecommendService", "activation reported");
		} else if (msg.what == 52102) {
			Log.i("GameRecommendService", "activation report failed: " + msg.obj);
		}
	}
}
