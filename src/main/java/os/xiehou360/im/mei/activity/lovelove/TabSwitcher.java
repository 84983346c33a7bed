/*
 * Extends TabPagerController for the lovelove main screen: it passes the main activity in as host,
 * then casts it back in onTabShown to update the title for the index being shown.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.support.v4.app.FragmentActivity;

import java.util.List;

import os.xiehou360.im.mei.activity.talk.TabPagerController;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;

/**
 * 恋恋主界面的标签切换，即TabPagerController：第 i 个单选按钮对应第 i 个 Fragment，放进容器 containerId；
 * 切换时更新标题（updateTitle）。switchTo 选中某个按钮。
 */
public class TabSwitcher extends TabPagerController {

	public TabSwitcher(FragmentActivity activity, LoveLoveMainActivity host, List fragments, int containerId,
			UniqueRadioGroup group) {
		super(activity, (Object) host, fragments, containerId, group);
	}

	/** 选中标签组中 id 的按钮（并切到它的 Fragment） */
	public void switchTo(UniqueRadioGroup group, int id) {
		group.check(id);
	}

	@Override
	protected void onTabShown(int index) {
		((LoveLoveMainActivity) host).updateTitle(index);
	}
}
