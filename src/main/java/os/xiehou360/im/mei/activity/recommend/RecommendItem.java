/*
 * Serializable holder for one recommended app's id, the key that DownloadReceiver and
 * RecommendWorker use to track it.
 */
package os.xiehou360.im.mei.activity.recommend;

import java.io.Serializable;

public class RecommendItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
