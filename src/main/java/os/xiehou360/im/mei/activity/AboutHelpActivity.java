/*
 * Shows the About screen, whose buttons open the help or user agreement pages, check for a newer
 * version, or close the screen. A version check reads the installed versionCode and the
 * UMENG_CHANNEL meta-data, shows a loading dialog and starts CheckVersion with this activity as
 * its HttpMsg listener. The despatch and handleErrorInfo callbacks post SUCCESS or ERROR messages
 * to the handler. The handler then offers an update dialog that opens the download URL, says the
 * app is current, or shows the error text. Umeng analytics is told of each resume and pause.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.CheckVersion;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.VersionInfo;
import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.version.VersionDialog;

/**
 * 关于帮助
 */
public class AboutHelpActivity extends Activity implements View.OnClickListener,
		HttpMsg {
	private Button user_help_btn;
	private Button user_agreement_btn;
	private Button version_btn;
	private Button title_right_btn;
	private TextView title_text;
	private ImageButton title_left_imgbtn;
	/**
	 * Kept in a field so the update button's listener can dismiss the dialog that holds it.
	 */
	private VersionDialog versionDialog;
	private Handler handler;
	/**
	 * Message codes that despatch and handleErrorInfo put in what, and that the handler switches
	 * on.
	 */
	private final int ERROR = 2;
	private final int SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_help);
		MobclickAgent.updateOnlineConfig(this);
		user_help_btn = (Button) findViewById(R.id.user_help_btn);
		user_agreement_btn = (Button) findViewById(R.id.user_agreement_btn);
		user_help_btn.setOnClickListener(this);
		user_agreement_btn.setOnClickListener(this);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		version_btn = (Button) findViewById(R.id.version_btn);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_right_btn.setVisibility(View.GONE);
		title_text.setText("关于");
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		version_btn.setOnClickListener(this);
		// Must run in onCreate so the handler exists, bound to the main looper, before any version
		// check can call back.
		initHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void getVerson() {
		PackageManager pm = this.getPackageManager();

		try {
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// Needs meta-data in the manifest, because metaData is null without any; the channel
			// is sent with the version code to the check.
			String msg = appInfo.metaData.getString("UMENG_CHANNEL");
			System.out.println(msg);
			System.out.println(info.versionCode);
			// Shown only after both lookups succeed, so the NameNotFoundException path leaves no
			// dialog open; handleMessage closes it once a result arrives.
			CommLoadingDialog
					.showDialog(AboutHelpActivity.this, "正在检查版本", 0);
			CheckVersion checkVersion = new CheckVersion(this, this);
			checkVersion.checkVersion(String.valueOf(info.versionCode), msg);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Commtool.messageBox(AboutHelpActivity.this, "error");
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a loading dialog that is still open if a check has not answered before the
		// activity goes away.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Closed before the switch so that both outcomes end the loading state.
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case SUCCESS:
					// A null result from the check means no newer version, so only a plain notice
					// is shown.
					if (msg.obj != null) {
						final VersionInfo versionInfo = (VersionInfo) msg.obj;
						System.out.println(versionInfo.getUpdateInfo());

						View.OnClickListener btnDialogClickListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								versionDialog.dismiss();
								startLoad(versionInfo);
							}

						};
						versionDialog = new VersionDialog(
								AboutHelpActivity.this, btnDialogClickListener,
								versionInfo);
						versionDialog.show();
					} else {
						Commtool.messageBox(AboutHelpActivity.this, "当前已经是最新版本");
					}
					break;
				case ERROR:
					Commtool.messageBox(AboutHelpActivity.this,
							String.valueOf(msg.obj));
					break;
				}
			}
		};

	}

	public void startLoad(VersionInfo versionInfo) {

		// Hands the download URL to whichever app handles ACTION_VIEW instead of downloading here.
		Uri uri = Uri.parse(versionInfo.getDownloadURL());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_help_btn:
			Intent it = new Intent(AboutHelpActivity.this,
					AgreementHelpActivity.class);
			// AgreementHelpActivity is told which page to show by "type": 2 for help here, 1 for
			// the user agreement below.
			it.putExtra("type", 2);
			startActivity(it);
			break;
		case R.id.user_agreement_btn:
			Intent itIntent = new Intent(AboutHelpActivity.this,
					AgreementHelpActivity.class);
			itIntent.putExtra("type", 1);
			startActivity(itIntent);
			break;
		case R.id.version_btn:
			getVerson();
			break;
		case R.id.title_right_btn:
			Commtool.messageBox(AboutHelpActivity.this, R.string.submit);
			break;
		case R.id.title_left_imgbtn:
			finish();
			break;
		}
	}

	@Override
	public void despatch(Object o) {
		// despatch and handleErrorInfo only wrap the result in a Message, so all UI work happens
		// in handleMessage on the main thread.
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = o;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String err) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = err;
		handler.sendMessage(msg);
	}
}
