/*
 * Polls on its own thread while the service runs and its list is non-empty. It ends itself once
 * every tracked app has been reported and removed.
 */
package os.xiehou360.im.mei.activity.recommend;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟踪推荐应用的激活：每5秒查看已下载的应用是否在运行，运行了就上报激活（recommend.androidActivation）并不再跟踪。
 */
class RecommendWorker extends Thread {
	private final GameRecommendService service;

	RecommendWorker(GameRecommendService service) {
		this.service = service;
	}

	@Override
	public void run() {
		while (service.running && !service.recommendList.isEmpty()) {
			// Iterates over a snapshot so that removals inside the loop, and additions from
			// DownloadReceiver, do not disturb the traversal.
			List<RecommendItem> items = new ArrayList<RecommendItem>(service.recommendList);
			for (RecommendItem item : items) {
				if (service.isProcessRunning(item.getAppId())) {
					service.sendAward(item.getAppId());
					service.removeRecommend(item.getAppId());
				}
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				// An interrupt ends the thread at once, even if apps are still queued.
				return;
			}
		}
	}
}
