/*
 * Base for the home tabs. onAttach records the screen size in pixels, onViewCreated remembers the
 * inflated root, and findTitleView looks up the title bar views under that root. The many title
 * fields are aliases, each pointing at one of the same four views. initTitleBar and initTitle only
 * forward to findTitleView, which must run after the view exists; before that, every lookup
 * returns null.
 */
package os.xiehou360.im.mei.fragement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 主页各个标签页的基类：布局根 view（rootView 同一个），屏幕宽高，标题栏的几个控件
 */
public class BaseFragment extends Fragment {

	/** onCreateView 里填的布局根 */
	protected View view;
	protected View rootView;
	protected int screenWidth;
	protected int screenHeight;

	protected TextView title_left_tv;
	protected TextView title_right_tv;
	protected TextView title_tv;
	protected View progress_title;
	protected TextView titleText;
	protected TextView titleView;
	protected TextView titleLeft;
	protected TextView titleRight;
	protected TextView titleLeftView;
	protected TextView titleRightView;
	protected TextView titleCenter;
	protected TextView leftButton;
	protected TextView rightButton;
	protected View titleLoading;

	/** 正在请求数据 */
	protected boolean loading = false;
	protected boolean requesting = false;
	protected boolean loadingShown = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read once per attach, so a later change of display size is not picked up here.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only fills an empty field, so a root that a subclass already set is kept.
		if (this.view == null) {
			this.view = view;
		}
		if (rootView == null) {
			rootView = view;
		}
	}

	/**
	 * Prefers view, then rootView, then the fragment's own getView(), which is null before
	 * onCreateView has returned.
	 */
	private View root() {
		if (view != null) {
			return view;
		}
		return rootView != null ? rootView : getView();
	}

	private View find(int id) {
		View root = root();
		// Returns null instead of throwing when no root exists yet. A missing id also yields null,
		// and the casts below then leave the field null.
		return root == null ? null : root.findViewById(id);
	}

	/** 找标题栏：左右按钮文字、标题、标题栏里的加载圈 */
	protected void findTitleView() {
		if (rootView == null) {
			rootView = view;
		}
		// A view with one of these ids that is not a TextView would throw ClassCastException here.
		title_left_tv = (TextView) find(R.id.title_left_tv);
		title_right_tv = (TextView) find(R.id.title_right_tv);
		title_tv = (TextView) find(R.id.title_tv);
		progress_title = find(R.id.progress_title);
		// Aliases of the three title views and the loading view, so subclasses may use any of
		// these names.
		titleText = title_tv;
		titleView = title_tv;
		titleLeft = title_left_tv;
		titleRight = title_right_tv;
		titleLeftView = title_left_tv;
		titleRightView = title_right_tv;
		titleLoading = progress_title;
		titleCenter = title_tv;
		leftButton = title_left_tv;
		rightButton = title_right_tv;
	}

	protected void initTitleBar() {
		findTitleView();
	}

	protected void initTitle() {
		findTitleView();
	}
}
