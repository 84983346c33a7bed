/*
 * Shows one user's guess list, taken from the "lianlian_uid" and "lianlian_uname" extras, and
 * loads it page by page from the server using a string cursor. Each reply arrives in
 * handleMessage, which appends the page to the adapter and moves the cursor forward. If the viewed
 * user is the signed-in uid, a title button opens a publish dialog. That path leads through the
 * camera (request 600) or result 601 into onActivityResult, which opens the crop screen. Two
 * broadcast receivers are registered in initViews and must be unregistered in onDestroy.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.image.ImageHelper;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import com.cn.nortenex.andengine.model.GuessInfo;
import com.cn.nortenex.andengine.entity.HttpRequestTask;

public class LoveLoveMineActivity extends AlinBaseActivity {

	PullToRefreshListView listView;
	GuessAdapter adapter;
	private String userId = null;
	private String userName = "";
	/**
	 * Paging cursor: "0" makes the next reply replace the adapter's rows; any other value is the
	 * id of the last loaded item.
	 */
	String pageCursor = "0";
	private MineReflushReceiver reflushReceiver;
	private MineDeleteReceiver deleteReceiver;
	ImageHelper imageLoader;
	/**
	 * The same path is the camera's output file in startCamera and the crop input in
	 * onActivityResult, so it must not change between those two calls.
	 */
	String photoPath;
	/**
	 * Created on first use and then reused, so the selection listener is attached only once.
	 */
	CommListviewDialog publishDialog;

	final void loadGuessList() {
		// Skips the request while isLoading is set; handleMessage clears the flag on every reply.
		if (!isLoading) {
			showLoadingDialog();
			// Sends the signed-in uid, the viewed userId and the current cursor; the reply comes
			// back through handleMessage.
			new HttpRequestTask(this, this,
					"http://mob.api.example/call.do?cmd=guessNew.guessList").request(uid, userId,
					pageCursor);
		}
	}

	private void showPublishDialog() {
		if (publishDialog == null) {
			publishDialog = new CommListviewDialog(this);
			publishDialog.setOnItemSelectedListener(new PublishChoiceListener(this));

		}
		publishDialog.showItems(new String[] { "从相册选择", "拍照" }, R.string.publish);
	}

	final void startCamera() {
		// The camera writes a full-size JPEG to photoPath through EXTRA_OUTPUT, and request code
		// 600 routes its result to the matching branch of onActivityResult.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		String appSDPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File appSDDir = new File(appSDPath);
		if (!appSDDir.exists()) {
			appSDDir.mkdirs();
		}
		String tmpPath = photoPath;
		Log.i("---", photoPath);
		Log.i("---tmp", tmpPath);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(tmpPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 600);
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void handleMessage(Message msg) {
		// Runs before the switch so that every reply, success or error, stops the refresh spinner,
		// hides the footer and allows the next load.
		listView.onRefreshComplete();
		listView.setFootViewVisit(View.GONE);
		isLoading = false;
		dismissLoadingDialog();
		switch (msg.what) {
		case 52101:
			// On 52101, only arg1 5010 updates the list; other arg1 values change nothing.
			if (msg.arg1 == 5010) {
				@SuppressWarnings("unchecked")
				List<GuessInfo> list = (List<GuessInfo>) msg.obj;
				// Example: with the cursor at "0", a page with ids "31","30","29" replaces the
				// rows and sets the cursor to "29", which the next request sends. An empty page
				// leaves the cursor unchanged.
				if ("0".equals(pageCursor)) {
					adapter.clearData();
				}
				if (!list.isEmpty()) {
					// the last item's id is the cursor for the next page
					pageCursor = list.get(list.size() - 1).getId();
					adapter.addData(list);
				}
			}
			break;
		case 52102:
			if (msg.arg2 == 5010) {
				listView.onRefreshComplete();
				listView.setFootViewVisit(View.GONE);
			}
			handleErrorMessage(msg);
			break;
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_imagebutton:
			showPublishDialog();
			break;
		}
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		loadGuessList();
	}

	@Override
	protected void initData() {
		// initViews reads userId and the adapter, so both must be set here first.
		userId = getIntent().getStringExtra("lianlian_uid");
		userName = getIntent().getStringExtra("lianlian_uname");
		adapter = new GuessAdapter(this, screenWidth);
		adapter.setUid(getUid());
	}

	@Override
	protected void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		titleLeftButton.setText(R.string.back);
		titleRightButton.setVisibility(View.GONE);

		titleLeftButton.setOnClickListener(this);
		// The publish button is shown only when the viewed user is the signed-in user; otherwise
		// the title uses the extra's name.
		if (userId.equals(uid)) {
			titleTextView.setText(getString(R.string.love_love_whos, "我"));
			titleRightImageButton.setVisibility(View.VISIBLE);
			titleRightImageButton.setImageResource(R.drawable.btn_takepic);
			titleRightImageButton.setOnClickListener(this);
		} else {
			titleTextView.setText(getString(R.string.love_love_whos, userName));
			titleRightImageButton.setVisibility(View.GONE);
		}

		listView.setonRefreshListener(new MineRefreshListener(this));
		listView.setOnScrollListener(new MineScrollListener(this));
		listView.setAdapter(adapter);
		// Each registration here is paired with an unregisterReceiver in onDestroy.
		reflushReceiver = new MineReflushReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("need_reflush_love_love_info");
		registerReceiver(reflushReceiver, filter);

		deleteReceiver = new MineDeleteReceiver(this);
		IntentFilter deleteFilter = new IntentFilter();
		deleteFilter.addAction("love_love_had_delete");
		registerReceiver(deleteReceiver, deleteFilter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For result 601, the returned data URI is passed directly to the crop screen.
		if (requestCode == 601 && Activity.RESULT_OK == resultCode) {
			Uri uri = data.getData();
			Intent intent = new Intent(this, LoveLoveCropImageActivity.class);
			intent.putExtra("info", uri);
			startActivity(intent);
		}
		// For the camera, the image is read back from photoPath, the file startCamera asked the
		// camera to write.
		if (requestCode == 600
				&& resultCode == Activity.RESULT_OK) {
			Log.i("----", photoPath + "oo");
			Intent intent = new Intent(this, LoveLoveCropImageActivity.class);
			intent.putExtra("info", Uri.fromFile(new File(photoPath)));
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reflushReceiver);
		unregisterReceiver(deleteReceiver);
	}
}
