/*
 * Lists PushMessage items and lets the user open the game named in one or clear the list. initData
 * reads the numeric game id and creates the list and adapter, and loadData starts
 * GameMsgLoadThread. handleMessage receives the thread's result as message 1052, appends it to
 * games, refreshes the adapter and broadcasts the game system message that GameInfoActivity
 * listens for. Tapping a row parses the message content as JSON and either launches the installed
 * package it names or opens GameInfoActivity.
 */
package os.xiehou360.im.mei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class GameMsgCenterActivity extends AlinBaseActivity {

	private PullToRefreshListView listView;
	GameMsgAdapter adapter;
	MessageDao gameDao;
	ImageLoader dataManager;
	int gameId;
	List games;

	/**
	 * Scans every installed package in order with a case-insensitive name match. Flag 0 asks for
	 * no extra package details.
	 */
	private boolean isAppInstalled(Context context, String packagename) {
		PackageInfo packageInfo;
		boolean installed = false;
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			packageInfo = packages.get(i);
			if (packageInfo.packageName.equalsIgnoreCase(packagename)) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	final void openGame(int position) {
		try {
			cn.elderen.client.PushMessage noti = (cn.elderen.client.PushMessage) games.get(position);
			// Content that is not valid JSON throws JSONException, which is caught and ignored, so
			// the tap does nothing.
			JSONObject obj = new JSONObject(noti.getContent());
			// An absent key gives an empty string, and then the tap does nothing.
			final String newGamePkg = obj.optString("gameAndroidStart", "");
			if (StringUtils.isNotEmpty(newGamePkg)) {
				if(isAppInstalled(GameMsgCenterActivity.this, newGamePkg)){
					Intent intent = new Intent();
					intent = getPackageManager().getLaunchIntentForPackage(
							newGamePkg);
					// A negative request code means no result is delivered back, and a package
					// with no launch intent is skipped.
					if (intent != null) startActivityForResult(intent, -1);
				}else{
					Intent intent = new Intent(this, GameInfoActivity.class);
					// gameId is sent as a string because GameInfoActivity reads "id" with
					// getStringExtra.
					intent.putExtra("id", gameId+"");
					startActivity(intent);
				}
			}
		} catch (JSONException e) {
			
		}
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_comm_freshlistview);
	}
	
	private void loadMessages() {
		new GameMsgLoadThread(this).start();
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 1052:
			List msgs = (List) msg.obj;
			// The clear button follows only this batch, so an empty batch disables it even if
			// earlier batches remain in games.
			if (!msgs.isEmpty()) {
				titleRightText.setEnabled(true);
			} else {
				titleRightText.setEnabled(false);
			}
			for (Iterator iterator = msgs.iterator(); iterator.hasNext();) {
				cn.elderen.client.PushMessage n = (cn.elderen.client.PushMessage) iterator.next();
				System.out.println(n.getContent()+" ----------");
			}
			// Results are appended rather than replaced, so each load adds to what is already
			// listed.
			games.addAll(msgs);
			adapter.notifyDataSetChanged();
			// This broadcast makes GameInfoActivity reload its page.
			sendBroadcast(new Intent("com.xiehou.game_system_message"));
			break;
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			showClearDialog();
			break;
		}
	}
	
	private void showClearDialog(){
		CommDialog dialog = new CommDialog(this);
		dialog.showConfirmDialog(new ClearConfirmListener(this, dialog), "\u6e05\u7a7a\u63d0\u9192",
		"\u786e\u5b9a\u5220\u9664\u6240\u6709\u63d0\u9192\u6d88\u606f\uff1f", getString(R.string.confirm),
		new ClearCancelListener(this, dialog), getString(R.string.cancel));
	}

	@Override
	protected void loadData() {
		super.loadData();
		loadMessages();
	}

	@Override
	protected void initData() {
		// The id defaults to 0 when the extra is absent.
		gameId = getIntent().getIntExtra("id", 0);
		games = new ArrayList();
		adapter = new GameMsgAdapter(this);
		dataManager = ImageLoader.getInstance(this);
		gameDao = new MessageDao(XiehouApplication.getInstance().getDatabaseHelper());
	}

	@Override
	protected void initViews() {
		initTitleBar();
		titleLeftText.setText(R.string.back);
		titleLeftText.setOnClickListener(this);
		titleText.setText("\u6d88\u606f\u4e2d\u5fc3");
		titleRightText.setText("\u6e05\u7a7a");
		titleRightText.setOnClickListener(this);
		// The button stays disabled until handleMessage receives a non-empty batch.
		titleRightText.setEnabled(false);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first row is the pull-to-refresh header
				if (position - 1 < 0)
					return;
				openGame(position-1);
			}
		});
	}

}
