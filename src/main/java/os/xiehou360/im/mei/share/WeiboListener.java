/*
 * Callback base class with empty default bodies; callers override only the result, error or token
 * events they need.
 */
package os.xiehou360.im.mei.share;

import os.android.moauth.PartnerInfo;

public class WeiboListener {
	
	public void onResult(){};
	public void error(String odp){};
	public void backResult(PartnerInfo sb){};
	public void cancleCancle(){};
	/**TypeForCallback 刷新token的状态*/
	public void reRequesttoken(int TypeForCallback){};
	public void init(boolean success){};
}
