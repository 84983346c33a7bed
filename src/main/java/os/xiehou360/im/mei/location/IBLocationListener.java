package os.xiehou360.im.mei.location;

import com.baidu.location.BDLocation;

public interface IBLocationListener {
	/**
	 * Called once per fix with the position given to BLocation.
	 */
	public default void getLongLat(BDLocation location,int position) {
		getLongLat(location);
	}

	/**
	 * Pages that take only the fix (they start BLocation without a position) implement this one.
	 */
	public default void getLongLat(BDLocation location) {
	}
}
