/*
 * Switches the activity topic list when another sort button is checked. It finds the checked
 * button's index, stores index + 1 as listType, chooses the adapter and reloads from page 1.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.widget.UniqueRadioGroup;

/**
 * 活动话题的排序（标签组中的第 1、2、3 个按钮：型聊型、点赞、时间）：换列表的适配器，从第一页重新加载。
 */
class radioChangeListener implements UniqueRadioGroup.OnCheckedChangeListener {

	private final TopicActDetailActivity host;

	radioChangeListener(TopicActDetailActivity host) {
		this.host = host;
	}

	@Override
	public void onCheckedChanged(UniqueRadioGroup group, int checkedId) {
		// The buttons are collected again on each change by a depth-first walk, so their order
		// follows the layout tree, and the i-th button maps to listType i + 1.
		List<CompoundButton> buttons = new ArrayList<CompoundButton>();
		collectButtons(group, buttons);
		for (int i = 0; i < buttons.size(); i++) {
			// Checking the current type again does nothing. For example, the second button with
			// listType already 2 skips the reload.
			if (buttons.get(i).getId() == checkedId && i + 1 != host.listType) {
				host.listType = i + 1;
				host.items.clear();
				// Type 2 uses likeAdapter, and types 1 and 3 share infoAdapter. Items are cleared
				// first, so the new adapter starts empty.
				host.listView.setAdapter(host.listType == 2 ? host.likeAdapter : host.infoAdapter);
				host.listView.showRefreshing();
				// Restarts at page 1 with an empty otherMsg.
				host.loadData(1, "");
				return;
			}
		}
	}

	/**
	 * Views that are neither buttons nor groups are skipped. Buttons nested inside groups are
	 * still found.
	 */
	private void collectButtons(View view, List<CompoundButton> buttons) {
		if (view instanceof CompoundButton) {
			buttons.add((CompoundButton) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectButtons(group.getChildAt(i), buttons);
			}
		}
	}
}
