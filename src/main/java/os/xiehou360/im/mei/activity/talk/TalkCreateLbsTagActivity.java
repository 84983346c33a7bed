/*
 * Lets the user pick or type a location and return it to the caller as a tag. On creation it
 * builds a Baidu POI search object, starts a location tracker, shows a progress dialog and waits.
 * Each location fix stores the coordinates and runs a nearby search within 500 metres for the
 * current keyword and page. Results come back in onGetPoiResult, which dismisses the dialog,
 * appends places to the adapter and advances the page counter. onDestroy releases the search
 * object and stops the tracker.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import os.xiehou360.im.mei.util.DialogUtils;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class TalkCreateLbsTagActivity extends BaseActivity implements
		View.OnClickListener, OnGetPoiSearchResultListener, LocationListener {

	PullToRefreshListView poiList;
	TextView countView;
	EditText locationEdit;
	private PoiSearch poiSearch = null;
	PoiResultAdapter adapter;
	private LocationTracker locationTracker;
	private LatLng currentLocation;
	/**
	 * Next page to request. It starts at 1 and goes up by one after each successful result, so the
	 * following search asks for the next page.
	 */
	int pageNum = 1;
	/**
	 * Search keyword passed to every nearby search here. It starts with a fixed default.
	 */
	String keyword = "美食";

	private void initViews() {
		locationEdit = (EditText) findViewById(R.id.et_talk_location);
		poiList = (PullToRefreshListView) findViewById(R.id.listview);
		countView = (TextView) findViewById(R.id.tv_count);
		((Button) findViewById(R.id.btn_loc_add)).setOnClickListener(this);
		findViewById(R.id.iv_tag_close).setOnClickListener(this);
		// The results area stays hidden until the first successful search result makes it visible.
		findViewById(R.id.ll_lbs_layout).setVisibility(View.GONE);
		locationEdit.addTextChangedListener(new LocationTextWatcher(this));
		// The adapter must already exist at this point, which is why onCreate builds it before
		// calling initViews.
		poiList.setAdapter(adapter);
		poiList.setOnItemClickListener(new PoiItemClickListener(this));
		poiList.initHeaderView();
		poiList.initFooterView();
		poiList.setOnScrollListener(new PoiScrollListener(this));
	}

	/**
	 * Searches within a 500 metre radius of the last location fix. currentLocation must be set
	 * first, and onLocationResult sets it before calling here.
	 */
	void searchPoi(String searchkey, int pageNum) {
		poiSearch
				.searchNearby(new PoiNearbySearchOption()
						.location(currentLocation).keyword(searchkey)
						.radius(500).pageNum(pageNum));
	}

	@Override
	public void onLocationResult(BDLocation location, int resultCode) {
		currentLocation = new LatLng(location.getLatitude(),
				location.getLongitude());
		Log.i("LatLng", location.getLatitude() + "-----------------------lat");
		Log.i("LatLng",
				location.getLongitude() + "-----------------------lng");
		Log.i("LatLng", currentLocation.toString() + "-----------------------");
		// The guard skips the search when the search object does not exist. Every fix, not just
		// the first, issues a search for the stored keyword and the current page.
		if (poiSearch != null)
			searchPoi(keyword, pageNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tag_close: {
			finish();
		}
			break;
		case R.id.btn_loc_add: {
			// Blank or whitespace-only input shows a toast and keeps the screen open. Otherwise
			// the trimmed text, behind a fixed bracketed prefix, is returned under
			// talk_add_tag_name with RESULT_OK.
			if (!StringUtils.isEmpty(locationEdit.getText().toString().trim())) {
				Intent intent = new Intent();
				intent.putExtra("talk_add_tag_name",
						"[位置] " + locationEdit.getText().toString().trim());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				XiehouApplication.getInstance().showToast("请输入需要添加的内容");
			}
		}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_select_location);
		// The search object and its listener are set up before the tracker starts, so an early
		// location fix can search at once.
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		locationTracker = new LocationTracker(
				XiehouApplication.getInstance(), this, 0);
		locationTracker.start();
		adapter = new PoiResultAdapter(this);
		initViews();
		// The dialog stays up until the first onGetPoiResult dismisses it.
		DialogUtils.showProgressDialog(this, "数据加载中，请稍后...", 0);
	}

	@Override
	protected void onDestroy() {
		poiSearch.destroy();
		locationTracker.stop();
		super.onDestroy();
	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		// The dialog is dismissed and the footer load completed for every result, so a failed or
		// empty search still clears the loading state.
		DialogUtils.dismissProgressDialog();
		poiList.onFooterLoadComplete();
		if (poiResult == null
				|| poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			return;
		}
		// Error codes other than not-found and no-error add nothing and leave pageNum unchanged.
		if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
			findViewById(R.id.ll_lbs_layout).setVisibility(View.VISIBLE);
			List<PoiInfo> list = poiResult.getAllPoi();
			adapter.addItems(list);
			// A page of 10 or more places keeps the footer visible for loading more, and a shorter
			// page hides it. For example, 7 results hide the footer while pageNum still moves from
			// 1 to 2.
			if (list.size() >= 10) {
				poiList.setFootViewVisit(View.VISIBLE);
			} else {
				poiList.setFootViewVisit(View.GONE);
			}
			pageNum++;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

}
