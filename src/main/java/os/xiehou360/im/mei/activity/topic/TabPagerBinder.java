/*
 * Adds a title update to TabPagerController. The host is passed up as Object, and onTabShown casts
 * it back to TopicMainActivity to put TITLES[index] into its titleText.
 */
package os.xiehou360.im.mei.activity.topic;

import android.support.v4.app.FragmentActivity;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.TabPagerController;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;

/**
 * 话题主界面的标签切换，即TabPagerController：第 i 个单选按钮对应第 i 个 Fragment（我的、热门、消息），放进容器 containerId；
 * 标题随之显示所选标签的名字。
 */
public class TabPagerBinder extends TabPagerController {

	/**
	 * Indexed by tab. It must keep the same order and count as the fragment list, because an index
	 * of 3 or more would throw.
	 */
	private static final int[] TITLES = { R.string.myjoin, R.string.topic_hot, R.string.comment };

	public TabPagerBinder(FragmentActivity activity, TopicMainActivity host, List fragments, int containerId,
			UniqueRadioGroup group) {
		super(activity, (Object) host, fragments, containerId, group);
	}

	@Override
	protected void onTabShown(int index) {
		((TopicMainActivity) host).titleText.setText(TITLES[index]);
	}
}
