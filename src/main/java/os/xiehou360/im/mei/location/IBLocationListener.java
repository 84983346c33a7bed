package os.xiehou360.im.mei.location;

import com.baidu.location.BDLocation;

public interface IBLocationListener {
	/**
	 * Called once per fix with the position given to BLocation.
	 */
	public void getLongLat(BDLocation location,int position);
}
