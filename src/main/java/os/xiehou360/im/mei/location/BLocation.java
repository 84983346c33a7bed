/*
 * Gets a position fix through the Baidu LocationClient, which the constructor only creates.
 * bLocation registers an inner listener, turns GPS on, selects high-accuracy mode and address
 * lookup, then starts the client. Each fix received goes to the IBLocationListener with the
 * position given at construction, and the client is stopped right after. destory only unregisters
 * the listener.
 */
package os.xiehou360.im.mei.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import os.xiehou360.im.mei.app.XiehouApplication;

public class BLocation {
	private LocationClient locationClient;
	private MyLocationListenner listenner;
	private IBLocationListener processor;
	/**
	 * Passed back with every fix; it is 0 when the two-argument constructor is used.
	 */
	private int position=0;

	public BLocation(XiehouApplication application, IBLocationListener processor){
		this(application, processor, 0);
	}

	public BLocation(XiehouApplication application, IBLocationListener processor,int position){
		this.processor = processor;
		this.position = position;
		locationClient = new LocationClient(application);
	}
	
	public void bLocation(){
		listenner = new MyLocationListenner();
		locationClient.registerLocationListener(listenner);
		setLocationOption();
		locationClient.start();
	}

	/**
	 * Does nothing if bLocation never ran, since no listener exists yet. It does not stop the
	 * client.
	 */
	public void destory() {
		if(listenner != null)
			locationClient.unRegisterLocationListener(listenner);
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);					// 是否打开gps
		option.setCoorType("bd09ll");			// 设置百度经纬度坐标系格式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);	// 设置定位模式
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			processor.getLongLat(location,position);
			locationClient.stop();
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
