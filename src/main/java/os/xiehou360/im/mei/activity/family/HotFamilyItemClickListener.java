/*
 * Reuses the hot-list click handling unchanged: a tapped FamilyInfo row opens the family info
 * screen.
 */
package os.xiehou360.im.mei.activity.family;

/**
 * 点自己的家族：与热门家族列表相同，进家族信息（FreshFamilyItemClickListener）。
 */
class HotFamilyItemClickListener extends FreshFamilyItemClickListener {

	HotFamilyItemClickListener(FamilyHotFragment host) {
		super(host);
	}
}
