/*
 * A single-method interface; LocationHelper calls it from its listener with the code it was given.
 */
package os.xiehou360.im.mei.location;

import com.baidu.location.BDLocation;

/**
 * LocationHelper 定位一次的结果：定位（失败时坐标为 Double.MIN_VALUE）和开始时给的请求码
 */
public interface LocationCallback {

	public void onLocationResult(BDLocation location, int locType);
}
