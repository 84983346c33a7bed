/*
 * Shows one game's detail page. The game id arrives as a string extra, a GameInfoRefreshThread
 * fills the page, and ApiRequest results come back through onDataLoaded or onLoadError, which
 * repackage them as Messages for GameInfoHandler. The page reloads when the message center returns
 * with request 1023 and when a game_system_message broadcast arrives, which GameMsgCenterActivity
 * sends after loading its list. Buttons start or download the game, open the message center or
 * feedback, and the share methods launch share screens with request code 1317, which
 * onActivityResult ignores. Several paths parse gameId as an int, so it must be a decimal integer
 * string.
 */
package os.xiehou360.im.mei.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.model.GameInfo;
import com.cn.nortenex.andengine.entity.ApiRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.GameBroadcastAdapter;
import os.xiehou360.im.mei.adapter.GameImageAdapter;
import os.xiehou360.im.mei.adapter.GameSecretsAdapter;
import os.xiehou360.im.mei.adapter.GameWelfareAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.ReceiverListener;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.util.ActionRecorder;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.HorizontialListView;
import os.xiehou360.im.mei.widget.MyListview;

public class GameInfoActivity extends BaseActivity implements OnClickListener,
		NetworkCallback, ReceiverListener {

	ImageLoader dataManager;
	GameInfo gameInfo;
	String gameTitle,downloadUrl,playPackage;
	String gameId;
	Handler handler;
	ImageView gameImageView, gameIconView,msgUserHeadView;
	TextView gameNameView, msgCountView,gameInfoView;
	MyListview broadList,welfareList,secretsList;
	HorizontialListView imageList;
	GameBroadcastAdapter broadAdapter;
	GameWelfareAdapter welfareAdapter;
	GameSecretsAdapter secretsAdapter;
	GameImageAdapter imageAdapter;
	MessageDao gameDao;
	boolean isFirstLoad = true;
	SharePopupWindow sharePopup;
	private FrameLayout.LayoutParams imageLayoutParams;
	String shareTitle,shareIcon,shareLink;
	cn.elderen.client.PushMessage pushNotification;

	private void refreshData() {
		// Each call starts a new GameInfoRefreshThread holding this activity. onCreate, the
		// message-center result and the system-message broadcast all lead here.
		new GameInfoRefreshThread(this).start();
	}

	private void startGame(String gamePackage) {
		StringUtils.startApp(GameInfoActivity.this, gamePackage);
	}

	private boolean isPackageInstalled(Context context, String packagename) {
		// The context parameter is not used, and the check always runs against this activity.
		return StringUtils.isAppInstalled(GameInfoActivity.this, packagename);
	}
	
	final void loadMainPage() {
		// isLoading is read but not set here. While it is true the call does nothing, not even
		// showing the dialog.
		if(!isLoading) {
			showLoadingDialog();
			Map<String, Object> params = new HashMap<String, Object>();
	        params.put("uid", getUid());
	        // Integer.parseInt throws NumberFormatException if gameId is null or not a decimal
	        // integer. For example, "42" sends gameCode 42.
	        params.put("gameCode", Integer.parseInt(gameId));
			// The values 5201 and 1 are passed straight to ApiRequest, and the result arrives
			// through onDataLoaded or onLoadError on this activity.
			new ApiRequest(this, this,
					"http://mob.example/call.do?cmd=game.mainPage").send(
					5201, params, 1);
		}
	}

	private void initFields() {
		// gameId stays a String because callers put it as a string extra. GameMsgCenterActivity,
		// for one, sends gameId+"" under "id".
		gameId = getIntent().getStringExtra("id");
		dataManager = ImageLoader.getInstance(this);
		gameDao = new MessageDao(XiehouApplication.getInstance().getDatabaseHelper());
		// The handler must exist before any network callback runs, since onDataLoaded and
		// onLoadError post to it.
		handler = new GameInfoHandler(this);
	}

	private void initViews() {
		initTitleBar();
		titleLeftText.setText(R.string.back);
		titleRightText.setVisibility(View.GONE);
		titleRightImage.setVisibility(View.VISIBLE);
		titleRightImage.setImageResource(R.drawable.ic_talk_share_title);
		titleLeftText.setOnClickListener(this);
		titleRightImage.setOnClickListener(this);
		String gameName = getIntent().getStringExtra("info");
		titleText.setText(gameName);
		// The final visibility is GONE, overriding the VISIBLE set above, so the share image is
		// hidden when the page opens.
		titleRightImage.setVisibility(View.GONE);
		findViewById(R.id.btn_start_game).setOnClickListener(this);
		findViewById(R.id.btn_download_game).setOnClickListener(this);
		findViewById(R.id.ll_game_msg).setOnClickListener(this);
		gameImageView = (ImageView) findViewById(R.id.iv_game_image);
		gameIconView = (ImageView)findViewById(R.id.iv_game_icon);
		msgUserHeadView = (ImageView)findViewById(R.id.iv_msg_user_head);
		gameNameView = (TextView)findViewById(R.id.tv_game_name);
		msgCountView = (TextView)findViewById(R.id.tv_msg_count);
		gameInfoView = (TextView)findViewById(R.id.tv_game_info);
		broadList = (MyListview)findViewById(R.id.mlv_game_broad);
		welfareList = (MyListview)findViewById(R.id.mlv_game_weal);
		secretsList = (MyListview)findViewById(R.id.mlv_game_secrets);
		imageList = (HorizontialListView)findViewById(R.id.hlv_game_image);
		broadAdapter = new GameBroadcastAdapter(this);
		welfareAdapter = new GameWelfareAdapter(this);
		secretsAdapter = new GameSecretsAdapter(this);
		imageAdapter = new GameImageAdapter(this);
		broadList.setAdapter(broadAdapter);
		welfareList.setAdapter(welfareAdapter);
		secretsList.setAdapter(secretsAdapter);
		imageList.setAdapter(imageAdapter);
		// Clearing focusability keeps these lists from taking focus away from the rest of the
		// page.
		broadList.setFocusable(false);
		welfareList.setFocusable(false);
		secretsList.setFocusable(false);
		imageList.setFocusable(false);
		// Game banner is half as tall as the screen is wide
		imageLayoutParams = new FrameLayout.LayoutParams(screenWidth,
				screenWidth / 2);
		// On a 1080-pixel-wide screen this gives a 1080 by 540 banner.
		gameImageView.setLayoutParams(imageLayoutParams);
		findViewById(R.id.tv_yijian).setOnClickListener(this);
	}

	private void openDownloadUrl(String downloadUrl){
		// Only URLs starting with lowercase http: or https: open in a viewer. Null, empty or any
		// other scheme shows a toast built around gameTitle instead.
		if(StringUtils.isNotEmpty(downloadUrl) && (downloadUrl.startsWith("http:") || downloadUrl.startsWith("https:"))){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(downloadUrl));
			startActivity(intent);
		}else{
			XiehouApplication.getInstance().showToast("\u300a" + gameTitle
					+ "\u300bAndroid\u7248\u6b63\u5728\u52a0\u7d27\u4e0a\u67b6\u4e2d\uff0c\u656c\u8bf7\u671f\u5f85:-D");
		}
	}

	private void showSharePopup(){
		// A new popup and listener are created on each call, replacing the previous sharePopup
		// reference.
		sharePopup = new SharePopupWindow(this, new GameSharePopupListener(this));
		sharePopup.showAtLocation(titleRightImage, Gravity.BOTTOM, 0, 0);
	}
	
	private void showToast(String msg) {
		XiehouApplication.getInstance().showToast(msg);
	}

	final void shareGame() {
		Intent intent = new Intent(this, GameShareActivity.class);
		intent.putExtra("title", shareTitle);
		intent.putExtra("content", shareTitle);
		intent.putExtra("icon", shareIcon);
		intent.putExtra("gameId", Integer.parseInt(gameId));
		// gameInfo must already be loaded here. Its name and package go to GameShareActivity along
		// with the parsed numeric id.
		intent.putExtra("gameName", gameInfo.getGameName());
		intent.putExtra("gamePackage", gameInfo.getGamePackage());
		intent.putExtra("fromGame", false);
		startActivityForResult(intent, 1317);
	}
	
	private void recordAction(String action) {
		if(StringUtils.isNumeric(gameId))
			new ActionRecorder().record(getUid(), Integer.valueOf(gameId).intValue(), action);
	}
	
	final void shareTypeOne() {
		// shareTypeOne and shareTypeTwo reset the application's shareCallbackType to 0 before
		// launching, while shareWithAward and shareEmptyContent leave it unchanged.
		XiehouApplication.getInstance().shareCallbackType = 0;
		Intent intent = new Intent(this, CommShareActivity.class);
		intent.putExtra("share_content", shareTitle);
		intent.putExtra("share_image", shareIcon);
		intent.putExtra("share_link", shareLink);
		intent.putExtra("share_title", shareTitle);
		// The CommShareActivity variants differ in share_type (1 to 4), in the content text, in
		// the award flag, and in whether they reset the callback type.
		intent.putExtra("share_type", 1);
		intent.putExtra("share_from", false);
		startActivityForResult(intent, 1317);
	}
	
	final void shareTypeTwo() {
		XiehouApplication.getInstance().shareCallbackType = 0;
		Intent intent = new Intent(this, CommShareActivity.class);
		intent.putExtra("share_content", shareTitle);
		intent.putExtra("share_image", shareIcon);
		intent.putExtra("share_link", shareLink);
		intent.putExtra("share_title", shareTitle);
		intent.putExtra("share_type", 2);
		intent.putExtra("share_from", false);
		startActivityForResult(intent, 1317);
	}
	
	final void shareWithAward() {
		Intent intent = new Intent(this, CommShareActivity.class);
		intent.putExtra("share_content", shareTitle + " @\u793a\u4f8b\u5b98\u5fae  ");
		intent.putExtra("share_image", shareIcon);
		intent.putExtra("share_link", shareLink);
		intent.putExtra("share_title", shareTitle);
		intent.putExtra("share_type", 3);
		intent.putExtra("share_award", true);
		intent.putExtra("share_from", false);
		startActivityForResult(intent, 1317);
	}
	
	final void shareEmptyContent() {
		Intent intent = new Intent(this, CommShareActivity.class);
		intent.putExtra("share_content", "");
		intent.putExtra("share_image", shareIcon);
		intent.putExtra("share_link", shareLink);
		intent.putExtra("share_title", shareTitle);
		intent.putExtra("share_type", 4);
		intent.putExtra("share_from", false);
		startActivityForResult(intent, 1317);
	}

	@Override
	public void onMessageReceived(Intent intent) {
		// Only the game system message action triggers a refresh. GameMsgCenterActivity sends it
		// each time it loads messages.
		if (intent.getAction().equals("com.xiehou.game_system_message")) {
			refreshData();
		}
	}

	@Override
	public void onDataLoaded(Object obj, Object other, Object other2, int arg1,
			int arg2, int type) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Each argument is cast to Serializable, so a non-null object that does not implement it
		// throws ClassCastException here, while null values pass.
		bundle.putSerializable("info", (Serializable) obj);
		bundle.putSerializable("other_msg", (Serializable) other);
		bundle.putSerializable("other2_msg", (Serializable) other2);
		bundle.putInt("type", type);
		// Code 52101 here and 52102 in onLoadError let the handler tell a successful load from an
		// error.
		msg.what = 52101;
		// arg1 and arg2 go into the message's arg1 and arg2, and type goes into the bundle as "type".
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onLoadError(String errormsg, int errorcode, int from) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error_msg", errormsg);
		bundle.putInt("error_code", errorcode);
		msg.what = 52102;
		msg.obj = errormsg;
		msg.arg1 = errorcode;
		// The error message and code are stored both in the bundle and in obj and arg1, while from
		// goes only into arg2.
		msg.arg2 = from;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 1023 is the request code used to open GameMsgCenterActivity, so returning from the
		// message center reloads the page. Share results with 1317 fall to default.
		case 1023:
			refreshData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_imagebutton:
			showSharePopup();
			break;
		case R.id.btn_download_game:
			openDownloadUrl(downloadUrl);
			// The action is recorded after the attempt, whether or not a URL actually opened.
			recordAction("download");
			break;
		case R.id.btn_start_game:
			startGame(playPackage);
			recordAction("play");
			break;
		case R.id.ll_game_msg :
			Intent intent = new Intent(this,GameMsgCenterActivity.class);
			// gameId is sent as an int here, matching GameMsgCenterActivity's getIntExtra, and
			// parseInt fails on a non-numeric id.
			intent.putExtra("id", Integer.parseInt(gameId));
			startActivityForResult(intent, 1023);
			recordAction("message");
			break;
		case R.id.tv_yijian :
			Intent feedbackIntent = new Intent(this, FeedbackAddActivity.class);
			// Feedback opens only once gameInfo is loaded. The type extra is 6 or 7 when the name
			// contains one of two fixed substrings, and is absent otherwise.
			if(gameInfo!=null){
				System.out.println(gameInfo.getGameName());
				if(gameInfo.getGameName().contains("\u9a6f\u9f99\u8bb0")){
					feedbackIntent.putExtra("type", 6);
				}else if(gameInfo.getGameName().contains("\u4e07\u795e\u65e0\u53cc")){
					feedbackIntent.putExtra("type", 7);
				}
				startActivity(feedbackIntent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_info);
		// initFields must run first so that gameId, the image loader and the handler exist before
		// the views are built and the refresh thread starts.
		initFields();
		initViews();
		refreshData();
	}
}
