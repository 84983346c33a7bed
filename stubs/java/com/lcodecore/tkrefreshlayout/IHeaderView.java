package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * Replacement for TwinklingRefreshLayout's IHeaderView (com.lcodecore.tkrefreshlayout): the view
 * shown above the content while it is pulled down and while refreshing.
 */
public interface IHeaderView {
	View getView();

	/** fraction: pulled height / header height (over 1 means release will refresh). */
	void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

	void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

	void startAnim(float maxHeadHeight, float headHeight);

	/** The refresh is over; the header calls animEndListener.onAnimEnd() to be closed. */
	void onFinish(OnAnimEndListener animEndListener);

	void reset();
}
