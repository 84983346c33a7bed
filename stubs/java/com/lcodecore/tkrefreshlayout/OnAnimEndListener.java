package com.lcodecore.tkrefreshlayout;

/**
 * Replacement for TwinklingRefreshLayout's OnAnimEndListener (com.lcodecore.tkrefreshlayout): a
 * header calls it when its finish animation is over, and the layout then closes the header.
 */
public interface OnAnimEndListener {
	void onAnimEnd();
}
