/*
 * Join button on a hot topic row. A member role of zero or below requests joining, and any higher
 * role requests leaving, both via requestJoin.
 */
package os.xiehou360.im.mei.activity.topic;

import com.cn.nortenex.andengine.model.TopicInfo;

import os.xiehou360.im.mei.listener.ItemActionListener;

/**
 * 热门话题列表项上的加入按钮：未加入的加入，已加入的退出。
 */
class HotRecommendClickListener implements ItemActionListener {

	private final TopicHotFragment host;

	HotRecommendClickListener(TopicHotFragment host) {
		this.host = host;
	}

	@Override
	public void onItemAction(Object info, Object info2, int type, int itemType) {
		// Items that are not a TopicInfo are ignored.
		if (info instanceof TopicInfo) {
			TopicInfo topic = (TopicInfo) info;
			host.requestJoin(topic, topic.getMemberRole() <= 0);
		}
	}
}
