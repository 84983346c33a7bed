/*
 * Adds nothing to its parent, giving the second list its own listener type with identical
 * behaviour.
 */
package os.xiehou360.im.mei.activity;

/**
 * VipCompareActivity 的第二个特权列表：与第一个相同，点一项打开该特权的介绍页（VipCompareFirstItemClick）。
 */
class VipCompareSecondItemClick extends VipCompareFirstItemClick {

	VipCompareSecondItemClick(VipCompareActivity activity) {
		super(activity);
	}
}
