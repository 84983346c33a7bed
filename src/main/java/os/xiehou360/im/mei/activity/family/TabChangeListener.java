/*
 * Plugs the family main screen into the shared tab-pager controller by passing the host,
 * fragments, container and radio group to it. Its two hooks are forwarded to FamilyMainActivity.
 */
package os.xiehou360.im.mei.activity.family;

import android.support.v4.app.FragmentActivity;

import java.util.List;

import os.xiehou360.im.mei.activity.talk.TabPagerController;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;

/**
 * 家族主界面的标签切换，即TabPagerController：第 i 个单选按钮对应第 i 个 Fragment，放进容器 containerId；
 * 切换时更新标题（onTabSelected）与右上按钮（只在热门家族页显示“创建”）。
 */
public class TabChangeListener extends TabPagerController {

	public TabChangeListener(FragmentActivity activity, FamilyMainActivity host, List fragments, int containerId,
			UniqueRadioGroup group) {
		// The host is passed up as Object, so each hook below casts the inherited host back to
		// FamilyMainActivity.
		super(activity, (Object) host, fragments, containerId, group);
	}

	@Override
	protected void onTabShown(int index) {
		((FamilyMainActivity) host).onTabSelected(index);
	}

	@Override
	protected void onButtonChecked(int checkedId) {
		((FamilyMainActivity) host).updateRightButton(checkedId);
	}
}
