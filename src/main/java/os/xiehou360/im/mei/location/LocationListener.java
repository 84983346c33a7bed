/*
 * Called by LocationTracker once for each non-null fix, until it is stopped.
 */
package os.xiehou360.im.mei.location;

import com.baidu.location.BDLocation;

/**
 * LocationTracker 每得到一次定位就回调：定位和开始跟踪时给的请求码。
 */
public interface LocationListener {

	public void onLocationResult(BDLocation location, int resultCode);
}
