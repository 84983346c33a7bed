/*
 * Lets the user choose a nearby place for a post. A location fix stores coordinates and triggers a
 * Baidu nearby search of 10 places per page within 500 metres, and each successful result is added
 * to the list and advances the page. Tapping the search bar slides the content up over the title
 * bar. onActivityResult slides the content back, and a search keyword returned from there clears
 * the list and restarts at page 1 with that keyword. The no-location option returns an empty
 * place, and onDestroy releases the search object and the tracker.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.location.LocationListener;
import os.xiehou360.im.mei.location.LocationTracker;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class TalkPoiSelectActivity extends BaseActivity implements
		View.OnClickListener, OnGetPoiSearchResultListener, LocationListener {
	PullToRefreshListView poiList;
	PoiSearchAdapter adapter;
	LinearLayout contentLayout;
	private LinearLayout titleLayout;
	private LatLng location;
	private PoiSearch poiSearch = null;
	private int pageNum = 1;
	private boolean replaceResults = false;
	private String keyword = "美食";
	private TextView noPoiView;
	private LocationTracker locationTracker;

	/**
	 * Requests up to 10 places per page within 500 metres of the last fix, using the current
	 * keyword and page. location must be set before this is called.
	 */
	final void searchNearby() {
		poiSearch
				.searchNearby(new PoiNearbySearchOption().location(location)
						.keyword(keyword).radius(500).pageCapacity(10)
						.pageNum(pageNum));
	}

	/**
	 * expanded tracks the slide state. Sliding out measures the title bar and moves the content up
	 * by its height, and sliding back reuses that stored height. setFillAfter keeps the content at
	 * its end position after the 300 ms animation. For a 120 px title, the content moves from 0 to
	 * -120 and later from -120 back to 0.
	 */
	private void toggleSlide() {
		contentParams = (android.widget.FrameLayout.LayoutParams) contentLayout
				.getLayoutParams();
		if (expanded) {
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-titleHeight, 0);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setAnimationListener(new SlideInAnimationListener(this));
			contentLayout.startAnimation(animation);
			expanded = false;
		} else {
			titleHeight = titleLayout.getHeight();
			expanded = true;
			contentHeight = contentLayout.getHeight();
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					-titleHeight);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setAnimationListener(new SlideOutAnimationListener(this));
			contentLayout.startAnimation(animation);
		}
	}

	private boolean expanded;
	FrameLayout.LayoutParams contentParams;
	int contentHeight;
	int titleHeight;

	/**
	 * Request code 1319 links the returned keyword to onActivityResult.
	 */
	final void openSearchEdit() {
		startActivityForResult(new Intent(this, TalkPoiSearchEditActivity.class),
				1319);
	}

	@Override
	public void onLocationResult(BDLocation bdLocation, int resultCode) {
		location = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
		Log.i("LatLng", bdLocation.getLatitude() + "-----------------------lat");
		Log.i("LatLng", bdLocation.getLongitude() + "-----------------------lng");
		Log.i("LatLng", location.toString() + "-----------------------");
		// Every location fix triggers a search with the current keyword and page.
		searchNearby();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1319) {
			// The slide is reversed on any return, including a cancel, so the title bar comes back
			// either way.
			toggleSlide();
			if (resultCode == Activity.RESULT_OK) {
				String searchKey = data.getStringExtra("keyword");
				if (!StringUtils.isEmpty(searchKey)) {
					// A new keyword clears the list, restarts at page 1 and sets replaceResults
					// before searching. That flag is passed to addItems with each later result.
					adapter.clear();
					replaceResults = true;
					pageNum = 1;
					keyword = searchKey;
					searchNearby();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			// 关闭
			finish();
			break;
		case R.id.contracts_et_search:
			// 搜索
			toggleSlide();
			break;
		case R.id.tv_talk_poi_no:
			// 无位置
			noPoiView.setCompoundDrawables(null, null, getResources()
					.getDrawable(R.drawable.talk_tick_green), null);
			Intent intent = new Intent();
			intent.putExtra("select_addr_name", "");
			intent.putExtra("select_addr_lat", 0);
			intent.putExtra("select_addr_lon", 0);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_select_poi);
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		locationTracker = new LocationTracker(
				XiehouApplication.getInstance(), this, 0);
		locationTracker.start();
		super.initTitleBar();
		super.titleLeftTv.setText(R.string. cancel);
		super.titleLeftTv.setCompoundDrawables(null, null, null, null);
		super.titleLeftTv.setOnClickListener(this);
		super.titleCenterTv.setText(R.string. talk_poi_search_title);
		super.titleRightTv.setVisibility(View.GONE);
		poiList = ((PullToRefreshListView) findViewById(R.id. listview));
		contentLayout = ((LinearLayout) findViewById(R.id. ll_poi_all));
		titleLayout = ((LinearLayout) findViewById(R.id. title_ll));
		findViewById(R.id. contracts_et_search).setOnClickListener(this);
		noPoiView = ((TextView) findViewById(R.id. tv_talk_poi_no));
		noPoiView.setOnClickListener(this);
		adapter = new PoiSearchAdapter(this);
		poiList.setOnItemClickListener(new PoiSelectItemClickListener(this));
		poiList.setOnScrollListener(new PoiSelectScrollListener(this));
		poiList.prepareRefresh();
		poiList.initHeaderView();
		poiList.initFooterView();
		poiList.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		poiSearch.destroy();
		locationTracker.stop();
		super.onDestroy();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		// Shows the place name and address on success, and a no-data toast otherwise.
		Log.i("onGetPoiDetailResult-------",
				poiDetailResult.error + "-----------");
		if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR)
			Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this,
					poiDetailResult.getName() + ": " + poiDetailResult.getAddress(), Toast.LENGTH_SHORT)
					.show();
	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		// Both list loading indicators finish for every result, including failures.
		poiList.onHeaderRefreshComplete();
		poiList.onFooterLoadComplete();
		// A missing result or not-found shows a toast. Other non-success codes leave the list and
		// page unchanged.
		if (poiResult == null
				|| poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "没有数据", Toast.LENGTH_LONG).show();
			return;
		}
		if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> list = poiResult.getAllPoi();
			// pageNum advances only on success, so the next search asks for the following page.
			pageNum += 1;
			adapter.addItems(list, replaceResults);
		}
	}

}
