package os.xiehou360.im.mei;

/**Automatically generated file. DO NOT MODIFY*/
public final class Manifest {
	public static final class permission {
		/**
		 * Permission name string used for the Baidu location service.
		 */
		public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";  
	}
}
