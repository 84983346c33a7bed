/*
 * Maps the radio buttons of a UniqueRadioGroup to fragments by position and swaps them inside one
 * container, with one transaction per switch. It registers itself on the group and shows index 0
 * during construction. On each check change it walks the group's view tree to find the checked
 * button's index. It then shows that fragment, hides the others and calls the hooks onTabShown and
 * onButtonChecked, which subclasses may override.
 */
package os.xiehou360.im.mei.activity.talk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.widget.UniqueRadioGroup;

/**
 * 动态主界面的标签切换：标签组中第 i 个单选按钮对应第 i 个 Fragment，放进容器 containerId；
 * 先显示第一个，切换时隐藏其余并告知 TalkMainActivity.onTabSelected(i)。
 */
public class TabPagerController implements UniqueRadioGroup.OnCheckedChangeListener {

	private final FragmentActivity activity;
	/** 切换时要告知的主界面（可为 null）；子类按自己的主界面类型用它 */
	protected final Object host;
	private final List fragments;
	private final int containerId;
	/**
	 * -1 means nothing is shown yet, so the constructor's showTab(0) is never skipped.
	 */
	private int current = -1;

	public TabPagerController(FragmentActivity activity, TalkMainActivity host, List fragments, int containerId,
			UniqueRadioGroup group) {
		// The cast to Object selects the protected constructor, so this one does not call itself.
		this(activity, (Object) host, fragments, containerId, group);
	}

	/** 不需告知切换的主界面用这个 */
	public TabPagerController(FragmentActivity activity, List fragments, int containerId, UniqueRadioGroup group) {
		this(activity, (Object) null, fragments, containerId, group);
	}

	protected TabPagerController(FragmentActivity activity, Object host, List fragments, int containerId,
			UniqueRadioGroup group) {
		this.activity = activity;
		this.host = host;
		this.fragments = fragments;
		this.containerId = containerId;
		group.setOnCheckedChangeListener(this);
		// This runs during construction, so a subclass overriding onTabShown sees its own fields
		// still unset.
		showTab(0);
	}

	@Override
	public void onCheckedChanged(UniqueRadioGroup group, int checkedId) {
		List<CompoundButton> buttons = new ArrayList<CompoundButton>();
		// Buttons are collected depth-first in layout order, so nested wrapper layouts do not
		// shift the indices; an id with no matching button does nothing.
		collectButtons(group, buttons);
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).getId() == checkedId) {
				showTab(i);
				onButtonChecked(checkedId);
				return;
			}
		}
	}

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

	private void showTab(int index) {
		// Reselecting the current tab, or an index beyond the fragment list, does nothing, so
		// extra buttons without a fragment are ignored.
		if (index == current || index < 0 || index >= fragments.size()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = (Fragment) fragments.get(i);
			if (i == index) {
				// A fragment is added the first time it is shown and afterwards only shown or
				// hidden, so each one keeps its state.
				if (!fragment.isAdded()) {
					ft.add(containerId, fragment);
				}
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		// commitAllowingStateLoss allows a switch after the state is saved, but that switch may be
		// lost if the activity is recreated.
		ft.commitAllowingStateLoss();
		// current is updated after the commit, so onTabShown sees the new index.
		current = index;
		onTabShown(index);
	}

	/** 切到第 index 页之后：告知主界面 */
	protected void onTabShown(int index) {
		// The host must be a TalkMainActivity for this cast; a subclass with a different host
		// overrides this method.
		if (host != null) {
			((TalkMainActivity) host).onTabSelected(index);
		}
	}

	/** 选中按钮 checkedId 并切页之后 */
	protected void onButtonChecked(int checkedId) {
	}
}
