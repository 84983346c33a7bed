/*
 * Shows the about screen: help and agreement pages in a web view, app store rating, back, and a
 * version check. The check runs through MainPageOperation with this activity as its HttpMsg
 * callback. despatch and handleErrorInfo turn each reply into a Message for the handler built in
 * onCreate, which clears the loading view and then shows an update dialog, a latest-version toast
 * or an error toast. A boot background URL that comes with the version reply is kept in bootBgUrl,
 * and the handler uses it to refresh or clear the wallpaper cache.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.VersionInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.version.DownloadUtil;
import os.xiehou360.im.mei.widget.VersionDialog;

public class AboutActivity extends BaseActivity implements View.OnClickListener,
		HttpMsg {

	private TextView version_tv;
	private LinearLayout help_ll, agreement_ll, check_version_ll, score_ll;
	// 检查版本
	private VersionDialog versionDialog;
	private Handler handler;
	private WallpaperUtil wallpaperUtil;
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		wallpaperUtil=new WallpaperUtil(4);
		initWidget();
		initHandler();
	}

	private void initWidget() {
		findTitleView();
		version_tv = (TextView) findViewById(R.id.version_tv);
		help_ll = (LinearLayout) findViewById(R.id.help_ll);
		agreement_ll = (LinearLayout) findViewById(R.id.agreement_ll);
		check_version_ll = (LinearLayout) findViewById(R.id.check_version_ll);
		score_ll = (LinearLayout) findViewById(R.id.score_ll);
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_tv.setText(R.string.txt_about_lianlian);
		title_right_tv.setVisibility(View.GONE);
		version_tv.setText(getString(R.string.version_code));
		help_ll.setOnClickListener(this);
		agreement_ll.setOnClickListener(this);
		check_version_ll.setOnClickListener(this);
		score_ll.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The no-argument Handler binds to the Looper of the thread running onCreate, the main
		// thread, so the dialogs and toasts below run there whatever thread the callbacks arrive
		// on.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The loading view is cleared for every message, success or error.
				setUnloading();
				// 100000 is the what value set by handleErrorInfo; 1209 is the type passed to
				// MainPageOperation when the check starts.
				if (msg.what == 100000) {
					XiehouApplication.getInstance()
							.showToast(String.valueOf(msg.obj));

				} else if (msg.what == 1209) {
					// A null object means there is no newer version; otherwise it is cast to
					// VersionInfo, and the dialog is created once and reused on later checks.
					if (msg.obj != null) {
						if (versionDialog == null) {
							versionDialog = new VersionDialog(AboutActivity.this);

						}

						VersionInfo versionInfo = (VersionInfo) msg.obj;

						versionDialog.showVersionDialog(
								getoClickListener(versionInfo), versionInfo,
								null, 0);

					} else {
						XiehouApplication
								.getInstance()
								.showToast(
										AboutActivity.this
												.getString(R.string.toast_last_version));
					}
					// A URL that is not yet on disk clears the wallpaper directory and then
					// downloads the image on a background thread; when there is no URL, the
					// directory is only cleared.
					if (Commtool.stringValid(bootBgUrl)) {
						if (!wallpaperUtil.IsExist(bootBgUrl)) {
							wallpaperUtil.deleteFiles(wallpaperUtil.getDireFile());
							loadImage(bootBgUrl);
						}
					} else {
						wallpaperUtil.deleteFiles(wallpaperUtil.getDireFile());
					}

				}

			}

		};

	}

	/**
	 * Each call builds a listener for one VersionInfo; a click dismisses the dialog and starts the
	 * download with the application context rather than this activity.
	 */
	public View.OnClickListener getoClickListener(final VersionInfo versionInfo) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				versionDialog.dismiss();
				DownloadUtil downloadUtil = new DownloadUtil(
						getApplicationContext());
				downloadUtil.startLoad(versionInfo);
			}
		};
	}

	public void loadImage(final String url) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				wallpaperUtil.loadAndSaveimage(url);
			}
		}.start();
	}

	/**
	 * Set in despatch only when the second object is a String, so a reply without one leaves the
	 * previous URL in place.
	 */
	private String bootBgUrl;

	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		Message message = new Message();
		message.what = type;
		message.obj = object;
		// Stored before sendMessage, so the handler sees the URL that came with this reply.
		if (object1 != null && object1 instanceof String) {
			bootBgUrl = (String) object1;
		}
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		Message message = new Message();
		message.what = 100000;
		message.obj = err;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.help_ll:
			Intent intent = new Intent(this, GeneralWebViewActivity.class);
			intent.putExtra("name", getString(R.string.extra_user_help));
			intent.putExtra("url", "http://mob.app.example/mobile/helper/bangzhu.htm");
			startActivity(intent);
			break;

		case R.id.agreement_ll:
			Intent it = new Intent(this, GeneralWebViewActivity.class);
			it.putExtra("name", getString(R.string.extra_user_agreement));
			it.putExtra("url", "http://mob.app.example/mobile/helper/xieyi.htm");
			startActivity(it);
			break;
		case R.id.check_version_ll:
			setLoading(R.string.about, "正在加载数据，请稍后...");
			MainPageOperation mainPageOperation = new MainPageOperation(
					getApplicationContext(), this, 1209);
			mainPageOperation
					.checkVersion(Commtool.getVersionCode(AboutActivity.this),
							"xy", getMyUid(), Commtool
									.getChannel(getApplicationContext()),
							screenWidth + "x" + screenHeight);
			break;
		case R.id.score_ll:
			Commtool.findAppsDetailInMarket(AboutActivity.this);
			break;
		}
	}

}
