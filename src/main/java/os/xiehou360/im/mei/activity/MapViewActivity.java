/*
 * Shows a single location on a map, given as "lat" and "lon" extras in the starting intent.
 * onCreate converts the coordinates to microdegrees, centres and zooms the map on that point, and
 * starts a reverse-geocode search. When the address result arrives, MySearchListener replaces the
 * map's overlays with one OverItemT marker carrying that address. The map manager lives on the
 * application object and is shared. It is created once, started here and in onResume, and stopped
 * in onPause.
 */
package os.xiehou360.im.mei.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;

public class MapViewActivity extends MapActivity {

	private MapView mMapView = null;

	private MapController mapController;

	/**
	 * Point shown by the map and returned by every OverItemT item; set once in onCreate before any
	 * overlay exists.
	 */
	GeoPoint geoPoint;

	private TextView title_text;

	private Button title_left_btn;

	private ImageButton title_left_imgbtn;

	private Button title_right_btn;

	private Double lat, lon;

	// 在地图上标出单个位置点及其地址
	public class OverItemT extends ItemizedOverlay<OverlayItem> {

		public String address = "";

		/**
		 * address must be assigned before populate(), because populate() asks createItem for the
		 * items and each one reads address.
		 */
		public OverItemT(Drawable marker, String title) {
			super(marker);
			this.address = title;

			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			// Every index gets the same geoPoint and address, since size() reports exactly one
			// item.
			return new OverlayItem(geoPoint, "p1", address);
		}

		@Override
		public int size() {
			return 1;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapviewdemo);
		// Read as microdegrees in the next step: for example lat 31.2304 becomes (int) 31230400,
		// and the cast drops any fraction.
		lat = getIntent().getExtras().getDouble("lat");
		lon = getIntent().getExtras().getDouble("lon");
		// 经纬度换算为微度
		geoPoint = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
		XiehouApplication app = (XiehouApplication)this.getApplication();
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("查看地图");

		title_left_btn = (Button) findViewById(R.id.title_left_btn);
		title_left_btn.setVisibility(View.GONE);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapViewActivity.this.finish();

			}
		});
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		// 使用地图前先初始化并启动 BMapManager，再调用 initMapActivity
		if (app.mBMapMan == null) {
			// The manager is built only on first use and then kept on the application, so later
			// map screens reuse it.
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.key,
					new XiehouApplication.MyGeneralListener());
		}
		// Started before initMapActivity, which needs a running manager; onResume calls start
		// again on the same instance.
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		mapController = mMapView.getController();

		mapController.setCenter(geoPoint);
		mapController.animateTo(geoPoint);
		// Zoom 18 is set after centring, so the map opens close in on the point.
		mapController.setZoom(18);
		mMapView.setDrawOverlayWhenZooming(true);
		// 根据经纬度反查地址，结果在 MySearchListener.onGetAddrResult 中处理
		MKSearch mMKSearch = new MKSearch();
		// The listener's callbacks run later, which is why the marker is added in onGetAddrResult
		// and not here.
		mMKSearch.init(app.mBMapMan, new MySearchListener());
		mMKSearch.reverseGeocode(geoPoint);

	}

	// 地址查询结果回调
	public class MySearchListener implements MKSearchListener {
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		}

		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		public void onGetSuggestionResult(MKSuggestionResult res, int error) {

		}

		public void onGetPoiResult(MKPoiResult res, int type, int error) {

		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

		}

		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Any non-zero error code is shown to the user with its number, and no marker is
			// added.
			if (error != 0) {
				String str = String.format("错误号: %d", error);
				Commtool.messageBox(MapViewActivity.this, str);
				return;
			}
			Drawable marker = getResources().getDrawable(
					R.drawable.ic_map_pin);
			// Bounds are set from the drawable's own size so the marker has a drawable area before
			// the overlay draws it.
			marker.setBounds(0, 0, marker.getIntrinsicWidth(),
					marker.getIntrinsicHeight());
			// Clearing first keeps at most one marker, even if an address result arrives more than
			// once.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(new OverItemT(marker, res.strAddr));

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

	}

	@Override
	protected void onPause() {
		XiehouApplication app = (XiehouApplication)this.getApplication();
		
		// Relies on onCreate having created the shared manager, which always runs before onPause.
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		XiehouApplication app = (XiehouApplication)this.getApplication();
		
		app.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {

		// No route is drawn on this map, so false is returned.
		return false;
	}

}
