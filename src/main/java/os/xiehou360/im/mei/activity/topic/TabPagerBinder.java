package os.xiehou360.im.mei.activity.topic;

import android.support.v4.app.FragmentActivity;

import java.util.List;

import os.xiehou360.im.mei.activity.talk.TabPagerController;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;

/**
 * 话题主界面的标签切换，即TabPagerController：第 i 个单选按钮对应第 i 个 Fragment（我的、热门、消息），放进容器 containerId。
 */
public class TabPagerBinder extends TabPagerController {

	public TabPagerBinder(FragmentActivity activity, TopicMainActivity host, List fragments, int containerId,
			UniqueRadioGroup group) {
		super(activity, fragments, containerId, group);
	}
}
