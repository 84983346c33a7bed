/*
 * Queues a RecommendItem on GameRecommendService's shared list for each new broadcast. It starts
 * the worker only when the list goes from empty to non-empty.
 */
package os.xiehou360.im.mei.activity.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 推荐应用下载完成的广播（"info" 为 appid）：记下该应用并开始跟踪它的激活。
 */
class DownloadReceiver extends BroadcastReceiver {
	private final GameRecommendService service;

	DownloadReceiver(GameRecommendService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String appid = intent.getStringExtra("info");
		// Missing ids and ids already tracked are dropped, so repeated broadcasts do not create
		// duplicates.
		if (appid == null || service.hasRecommend(appid)) {
			return;
		}
		RecommendItem item = new RecommendItem();
		item.setAppId(appid);
		// This is checked before adding: a non-empty list means a worker loop is already polling
		// it, so starting another would only repeat the checks.
		boolean idle = service.recommendList.isEmpty();
		service.recommendList.add(item);
		if (idle) {
			service.startWorker();
		}
	}
}
