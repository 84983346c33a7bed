package com.chad.library;

/**
 * Replacement for the R class of BaseRecyclerViewAdapterHelper (com.chad.library). In an Android
 * build a library's R fields take the ids of the merged app resources; here each field refers to
 * the app's own id of the same name. Only the names the code uses.
 */
public final class R {

	public static final class string {
		public static final int app_name = os.xiehou360.im.mei.R.string.app_name;
	}
}
