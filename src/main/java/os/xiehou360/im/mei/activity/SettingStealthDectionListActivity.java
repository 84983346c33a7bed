/*
 * Shows the user's stealth detection entries in a pull-to-refresh list and opens a screen for
 * adding more. onCreate seeds the list from the application data cache, wires the views, creates
 * the handler and then asks the server for a fresh list with request code 1317. The server
 * callbacks never touch views; onSuccess and onFailure repack their arguments into Messages for
 * StealthHandler, so the handler must exist before loadData runs. Coming back from the add screen
 * with result code 1310 triggers another load.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.client.net.core.callback.RequestCallback;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.entity.SettingRequest;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.StealthListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 隐身检测列表
 * 
 */
public class SettingStealthDectionListActivity extends BaseActivity implements View.OnClickListener,
		RequestCallback {

	private EmptyView emptyView; // emptyview

	/**
	 * Replaced by the cached list in onCreate, which has to happen before setupViews builds the
	 * adapter from it.
	 */
	List stealthList = new ArrayList(); // 检测列表

	UserconfigShareprefence prefs; // sp

	PullToRefreshListView listView; // listview

	StealthListAdapter adapter; // adapter

	UserconfigShareprefence cache; // 缓存

	CommListviewDialog dialog; // dialog

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);

		prefs = new UserconfigShareprefence(getApplicationContext());

		cache = XiehouApplication.getInstance().getDataCache();
		// Cache key 5 holds a previously loaded list; when nothing is cached, the empty ArrayList
		// stays in place.
		Object object = cache.get(5);
		if (object != null) {
			stealthList = (List) object;
		}

		// findViews must run before setupViews, which uses listView and the title views that
		// findViews looks up.
		findViews(); // find views

		setupViews(); // setup views

		initHandler();

		listView.showRefreshing();

		loadData();

	}

	@Override
	protected void onDestroy() {
		// Drops messages that are still queued, so none is handled after the activity is
		// destroyed.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化Handler
	 */
	private void initHandler() {
		handler = new StealthHandler(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; the add screen returning 1310 means the list should be
		// fetched again.
		if (resultCode == 1310) {
			loadData();
		}
	}

	/**
	 * 显示隐身检测列表 更新EmptyView
	 * 
	 * @param size
	 *            列表条数
	 */
	final void updateEmptyView(int size) {
		if (size > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			// The empty view is configured only the first time an empty list is shown; later empty
			// states just make it visible again.
			if (!emptyView.isInitialized()) {
				emptyView.initialize();
				emptyView.setEmpty_img(7);
				emptyView.setEmptyType(13, null);
			}
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns a new click listener bound to this activity and a fixed index.
	 */
	final AdapterView.OnItemClickListener createItemClickListener(int index) {

		return new StealthIndexedClickListener(this, index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			// 跳转到添加隐身检测
			Intent intent = new Intent(SettingStealthDectionListActivity.this,
					SettingStealthDectionAddActivity.class);
			// The current list goes to the add screen as a Serializable extra, which is why it is
			// cast here.
			intent.putExtra("list", (Serializable) stealthList);
			startActivityForResult(intent, 1310);

			break;

		default:
			break;
		}

	}

	private void findViews() {
		findTitleViews();
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		emptyView = (EmptyView) findViewById(R.id.empty_view);
	}

	private void setupViews() {
		titleLeftView.setOnClickListener(this);
		titleRightView.setOnClickListener(this);
		titleView.setText(R.string.me_stealth_dection);
		titleRightView.setVisibility(View.VISIBLE);
		titleRightView.setText("添加");
		titleRightView.setTextColor(getResources().getColorStateList(R.color.title_text_color));
		titleLeftView.setText(R.string.back);

		listView.setonRefreshListener(new StealthRefreshListener(this));

		adapter = new StealthListAdapter(this, stealthList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new StealthItemClickListener(this));
		listView.setOnItemLongClickListener(new StealthItemLongClickListener(this));

	}

	/**
	 * 请求隐身检测列表数据
	 */
	final void loadData() {
		SettingRequest request = new SettingRequest(
				getApplicationContext(), this, 1317);
		// Uid and loginCode come from shared preferences, and this activity is passed as the
		// callback, so the reply comes back to onSuccess or onFailure.
		request.queryStealthDetections(UserconfigShareprefence.getString(getApplicationContext(), "Uid"),
				UserconfigShareprefence.getString(getApplicationContext(), "loginCode"));
	}

	@Override
	public void onSuccess(Object resultObj, Object otherObj, Object thridObj, int code, int extraCode,
			int subCode) {
		// Only code, resultObj and extraCode reach the Message, as what, obj and arg1; otherObj,
		// thridObj and subCode are dropped.
		Message msg = new Message();
		msg.what = code;
		msg.obj = resultObj;
		msg.arg1 = extraCode;
		handler.sendMessage(msg);

	}

	@Override
	public void onFailure(String resultObj, int code, int extraCode) {
		Message msg = new Message();
		// Every failure uses the fixed what value 100000 with the error text in obj, so the
		// handler cannot tell failures apart by code or extraCode, which are discarded.
		msg.what = 100000;
		msg.obj = resultObj;
		handler.sendMessage(msg);

	}

}
