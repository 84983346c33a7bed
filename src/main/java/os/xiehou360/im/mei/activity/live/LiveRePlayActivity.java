/*
 * Plays back a recorded live stream in an IjkVideoView, with a seek bar, a play/pause toggle and
 * the broadcaster's header, follow and share controls. onCreate reads the LiveInfo, UserInfo,
 * stream path and password from the intent, stores share settings, wires listeners and starts a
 * polling thread that ticks myHandler every 500 ms to keep the seek bar and time text in step with
 * the player. Network results come in through despatch and handleErrorInfo, which repost them to
 * handler by request type so the UI changes run on the main thread. Completion opens
 * LiveFinishActivity, an error shows a dialog that can close the screen, and a replay-finish
 * broadcast finishes it. onDestroy releases the player, ends the polling loop and credits the
 * minutes watched.
 */
package os.xiehou360.im.mei.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

import os.imlianlian.live.widget.SharePopWindow;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.Configs;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastActionConfig;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.http.request.entity.AccountRequest;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.BlurUtil;
import os.xiehou360.im.mei.utils.live.LoadShareInfoUtil;
import os.xiehou360.im.mei.utils.live.SPUtils;
import os.xiehou360.im.mei.utils.live.ShareInfoInterface;
import os.xiehou360.im.mei.widget.CommDialog;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.AndroidMediaController;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class LiveRePlayActivity extends LiveBaseActivity implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, View.OnClickListener,IBroadcastReceiveListener{
			
	/**
	 * Taken from the "rtmp_url" intent extra and handed unchanged to the video view as its path.
	 */
	private String rtmp_url;
	private IjkVideoView mVideoView;
	private AndroidMediaController mMediaController;
	private UserconfigShareprefence userconfigShareprefence;
	private String shareLink;
	// 直播的密码
	private String password;
	
	private TextView time_tv;
	private SeekBar seekBar;
	/**
	 * Total length in whole seconds; it stays 0 until myHandler first sees a positive duration,
	 * and setTimeText shows nothing while it is 0.
	 */
	private int totalTime;
	/**
	 * Last shown position in whole seconds; the play button and seek bar resume from it.
	 */
	private int currentTime;
	/**
	 * Loading overlay with a blurred head image; hidden on prepare, error and completion.
	 */
	private LinearLayout mohu_ll;
	private ImageView ic_start_pause_img;
	private BaseReceiver baseReceiver;
	private String totalTimeString;
	private CommDialog commDialog;
	private LiveInfo liveInfo;
	private UserInfo userInfo;
	private SharePopWindow sharePopWindow;
	int pauseTime;
	
	/**
	 * Hands the replay's stats and the broadcaster's data to LiveFinishActivity, with "replay" set
	 * to true, then finishes so Back does not return to the ended video.
	 */
	private void close() {
		Intent itIntent = new Intent(this, LiveFinishActivity.class);
		itIntent.putExtra("time", liveInfo.getTimeLong());
		itIntent.putExtra("watchCount", liveInfo.getWatchCount());
		itIntent.putExtra("id", liveInfo.getId());
		itIntent.putExtra("replay", true);
		itIntent.putExtra("head", userInfo.getHead());
		itIntent.putExtra("name", userInfo.getName());
		itIntent.putExtra("uid", userInfo.getUid());
		itIntent.putExtra("relation", userInfo.getIsFollow());
		itIntent.putExtra("liveType", liveType);
		itIntent.putExtra("liveTitle", liveTitle);
		itIntent.putExtra("level", userInfo.getLevel());
		startActivity(itIntent);
		finish();
	}
	
	private void setLoadingGone(){
		mohu_ll.setVisibility(View.GONE);
	}
	
	private int liveType;
	private String liveTitle;

	// 分享内容：私密直播
	private String shareContentPrivate = "";
	// 分享内容：公开直播
	private String shareContentComm = "";

	/**
	 * Profiles fetched by headClick, keyed by uid, so each user is requested once and follow
	 * results can update the cached follow flag.
	 */
	private HashMap<String, UserInfo> userHashMap = new HashMap<String, UserInfo>();
	/**
	 * Runs on the main thread for each tick posted by calcule, so it is the only place the polling
	 * touches views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Length is fixed once, on the first tick with a positive duration. Example: duration
			// 95400 ms gives totalTime 95 and a seek bar max of 95. If the player reports more
			// than 180000000 ms and liveInfo has a positive length, that length is used instead.
			if(totalTime < 1 && mVideoView.getDuration() > 0){
				if(mVideoView.getDuration() > 180000000 && liveInfo.getTimeLong() > 0){
					totalTime = liveInfo.getTimeLong();
				}else{
					totalTime = mVideoView.getDuration() / 1000;
				}
				totalTimeString = Commtool.showTime1(totalTime);
				seekBar.setMax(totalTime);
			}
			int mycurrentTime = mVideoView.getCurrentPosition() / 1000;
			// Ticks at position 0 or at an unchanged second are skipped.
			if(totalTime > 0 && mycurrentTime > 0 && mycurrentTime != currentTime){
				// With one second left (position 94 of 95) the bar snaps to the end and the
				// polling loop stops.
				if((totalTime - mycurrentTime) == 1){
					currentTime = totalTime;
					setTimeText();
					seekBar.setProgress(currentTime);
					run = false;
				}else{
					currentTime = mycurrentTime;
					seekBar.setProgress(currentTime);
					setTimeText();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_live_replay);
		// Both liveInfo and userInfo extras are needed; the lines below dereference them with no
		// null check.
		liveInfo = (LiveInfo) getIntent().getExtras().get("liveInfo");
		rtmp_url = getIntent().getStringExtra("rtmp_url");
		System.out.println("rtmp_url---" + rtmp_url);
		password = getIntent().getStringExtra("password");
		userInfo = (UserInfo) getIntent().getExtras().get("userInfo");
		liveType = liveInfo.getType();
		liveTitle = liveInfo.getTitle();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(userInfo.getName());
		stringBuffer.append("正在直播，一起围观吧！");
		shareContentComm = stringBuffer.toString();

		stringBuffer = new StringBuffer();
		stringBuffer.append("最私密的视频，给最亲密的你！");
		stringBuffer.append(userInfo.getName());
		stringBuffer.append("想你了，来看看ta吧？");
		shareContentPrivate = stringBuffer.toString();
		// Default share link built from the live id; the LoadShareInfoUtil callback below replaces
		// it once share info arrives.
		shareLink = "http://live.example/liveShare/liveBroadcast.html?_wv=3&lid=" + liveInfo.getId();
		userconfigShareprefence = new UserconfigShareprefence(this);
		// Liveness type 1 selects the public share code and anything else the private one;
		// share_id is reset to 0 until the loader supplies one.
		userconfigShareprefence.setAppInfo_String("share_code", liveType == 1 ? Configs.SHARE_CODE_PUBLIC : Configs.SHARE_CODE_PRIVATE);
		userconfigShareprefence.setAppInfo_String("share_link", shareLink);
		userconfigShareprefence.setAppInfo_Int("share_id", 0);

		// Native player libraries are loaded before the controller and video view start playback.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		mMediaController = new AndroidMediaController(this, false);
		
		baseReceiver = new BaseReceiver(this, this);
		String[] fitter = new String[]{
			BroadcastActionConfig.ACTION_LIVE_REPLAY_FINISH
		};
		baseReceiver.register(fitter);
		// handler must exist before any request result reaches despatch, and findWidget must run
		// before initWidget and the view calls below.
		initHandler();
		findWidget();
		initWidget();
		
		
		setNum(userInfo.getUid() == null ? "" : userInfo.getUid());

		LoadShareInfoUtil loadShareInfoUtil = new LoadShareInfoUtil(new ShareInfoInterface() {
			@Override
			public void shareInfo(int id, String code, String title, String content, String link) {
				userconfigShareprefence.setAppInfo_Int("share_id", id);
				// The link is concatenated straight onto "lid=", so the returned link must already
				// end in a separator.
				shareLink = link + "lid=" + liveInfo.getId();
			}
		});
		loadShareInfoUtil.getData(getMyUid(), liveType == 1 ? Configs.SHARE_CODE_PUBLIC : Configs.SHARE_CODE_PRIVATE);
		
		//-----加载视频
		mohu_ll.setVisibility(View.VISIBLE);
		// Shows the overlay with the broadcaster's blurred head until onPrepared or onError hides
		// it.
		BlurUtil blurUtil = new BlurUtil(mohu_ll, userInfo.getHead());
		blurUtil.setChatBacground();
		mMediaController.setMediaPlayer(mVideoView);
		mVideoView.setMediaController(mMediaController);
		mVideoView.SetAspectRatio(1);
		mVideoView.setVideoPath(rtmp_url, 0);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.requestFocus();
		// Swallow touches so the video view doesn't react to them
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		setUserinfo(userInfo.getHead(),
				userInfo.getName(), userInfo.getUid());
		setSubscriptImg(userInfo.getLevel());
		
		// Follow button shows only when the viewer does not follow the broadcaster and is not the
		// broadcaster.
		attend_btn.setVisibility(userInfo.getIsFollow() <= 0
				&& !userInfo.getUid().equals(getMyUid()) ? View.VISIBLE : View.GONE);
		
		setWatched(liveInfo.getWatchCount());
		setScroeInfo(liveInfo.getIncome());
		// totalTime is still 0 here, so setTimeText leaves the text empty until myHandler learns
		// the length.
		totalTimeString = Commtool.showTime1(totalTime);
		setTimeText();
		calcule();
		// Start of viewing, used in onDestroy to credit whole minutes.
		startTime = System.currentTimeMillis();
	}

	/**
	 * Polling loop flag; cleared on the last second, on completion and in onDestroy.
	 */
	private boolean run = true;
	private boolean play = true;
	/**
	 * Background thread that posts message 1 to myHandler every 500 ms while run is true; it never
	 * touches views itself.
	 */
	private void calcule(){
		Thread myThread = new Thread(){
			public void run() {
				super.run();
				while(run){
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					myHandler.sendEmptyMessage(1);
				}
			};
		};
		myThread.start();
	}
	/**
	 * Writes "current/total" using Commtool.showTime1 for both parts; does nothing while the
	 * length is unknown.
	 */
	private void setTimeText(){
		if(totalTime != 0){
			StringBuffer buffer = new StringBuffer();
			buffer.append(Commtool.showTime1(currentTime));
			buffer.append("/");
			buffer.append(totalTimeString);
			time_tv.setText(buffer.toString());
		}
	}
	private Button attend_btn;
	private ImageView img_close;

	/**
	 * findReplayCommWidget(true) fills base-class views such as head_ll, guoren_ll and gridview
	 * that initWidget relies on.
	 */
	public void findWidget() {
		findReplayCommWidget(true);
		
		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		attend_btn = (Button) findViewById(R.id.attend_btn);
		img_close = (ImageView) findViewById(R.id.img_close);
		share_img = (ImageView) findViewById(R.id.share_img);
		loading_tv = (LinearLayout) findViewById(R.id.loading_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		ic_start_pause_img = (ImageView) findViewById(R.id.ic_start_pause_img);
		mohu_ll = (LinearLayout) findViewById(R.id.mohu_ll);
	}

	public void initWidget() {
		
		attend_btn.setOnClickListener(this);
		img_close.setOnClickListener(this);
		ic_start_pause_img.setOnClickListener(this);
		share_img.setOnClickListener(this);
		head_ll.setOnClickListener(this);
		guoren_ll.setOnClickListener(this);
		loading_tv.setOnClickListener(this);
		// Opens the profile of the tapped viewer; any exception, such as a stale position, is
		// swallowed so the tap does nothing.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					headClick(userInfos.get(position).getUid());
				} catch (Exception e) {
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks one second past the chosen second: progress 30 seeks to 31000 ms.
				currentTime = seekBar.getProgress();
				setTimeText();
				mVideoView.seekTo(((currentTime + 1) * 1000));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
	}

	@Override
	public void initHandler() {
		super.initHandler();
		// Code 2 comes from onPrepared and only hides the overlay; every other code first clears
		// the loading indicator, then acts by request type.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 2){
					setLoadingGone();
				}else{
					setUnloading();
					switch (msg.what) {
						case 1113 :
							XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
							break;
						// User-info result from headClick: cached, then shown in the head popup.
						case 1025 : {
							final UserInfo userInfo = (UserInfo) msg.obj;
							userHashMap.put(userInfo.getUid(), userInfo);

							showHeadPop(head_ll, userInfo, getAttendClickListener(userInfo), 0, liveInfo.getId());
							break;
						}
						case 100000 :
							XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
							break;
						// Follow succeeded: the cached profile and, if the target is the
						// broadcaster, the header button are updated, and an open popup refreshes
						// its relation.
						case 1020 :
							XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
							UserInfo tempUserInfo = (UserInfo)msg.getData().get(CALLBACK_DATA1);
							if (userHashMap.get(tempUserInfo.getUid()) != null) {
								userHashMap.get(tempUserInfo.getUid()).setIsFollow(1);
							}
							if (tempUserInfo.getUid().equals(userInfo.getUid())) {
								userInfo.setIsFollow(1);
								attend_btn.setVisibility(View.GONE);
							}
							if (userOperationPop != null) {
								userOperationPop.setRelation();
							}
							break;
						// Unfollow succeeded: the reverse of 1020, showing the follow button again
						// for the broadcaster.
						case 1021 :
							XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
							UserInfo tempUserInfo2 = (UserInfo)msg.getData().get(CALLBACK_DATA1);
							if (userHashMap.get(tempUserInfo2.getUid()) != null) {
								userHashMap.get(tempUserInfo2.getUid()).setIsFollow(0);
							}
							if (tempUserInfo2.getUid().equals(userInfo.getUid())) {
								userInfo.setIsFollow(0);
								attend_btn.setVisibility(View.VISIBLE);
							}
							if (userOperationPop != null) {
								userOperationPop.setRelation();
							}
							break;
						default :
							break;
					}
				}
			}
		};
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, Object tag, int requestType, int page, int size, int requestAction) {
		super.despatch(obj, object1, extra, tag, requestType, page, size, requestAction);
		// object1 is the tag passed to requestActions (the target UserInfo for follow requests);
		// it travels under CALLBACK_DATA1, which cases 1020 and 1021 read back.
		Message message = new Message();
		message.obj = obj;
		if (object1 != null) {
			message.getData().putSerializable(CALLBACK_DATA1, (Serializable) object1);
		}
		message.what = requestType;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String msg, String intStr, int errorCode, int requestType, int statusCode, int requestAction) {
		super.handleErrorInfo(msg, intStr, errorCode, requestType, statusCode, requestAction);
		// Every failure becomes code 100000, which only toasts the message; error code and request
		// type ride in arg1 and arg2.
		Message message = new Message();
		message.obj = msg;
		message.arg1 = errorCode;
		message.arg2 = requestType;
		message.what = 100000;
		handler.sendMessage(message);
	}
	private long startTime;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is stopped and released before the loop flag is cleared and pending ticks are
		// removed.
		mVideoView.stopPlayback();
		mVideoView.release(true);
		mVideoView.stopBackgroundPlay();
		IjkMediaPlayer.native_profileEnd();
		if(baseReceiver != null){
			unregisterReceiver(baseReceiver);
		}
		if(myHandler != null){
			myHandler.removeCallbacksAndMessages(null);
		}
		run = false;
		// Integer division gives whole minutes: 150000 ms becomes 150 s, then 2 minutes.
		int time = (int)(System.currentTimeMillis() - startTime) / 1000 / 60;
		XiehouApplication.getInstance().addLevelValue(time, getMyUid());
	}

	/**
	 * A cached profile opens the popup at once; otherwise a loading indicator shows and the result
	 * comes back through despatch as 1025.
	 */
	private void headClick(String uid) {
		if (userHashMap.get(uid) == null) {
			setLoading(R.string.loading_data, null);
			AccountRequest accountRequest = new AccountRequest(this, this, "http://live.example/call.do?cmd=user.info", 1025);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", getMyUid());
			params.put("tid", uid);
			params.put("page", 1);
			accountRequest.requestActions(params, 0, null);
		} else {
			UserInfo userInfo = userHashMap.get(uid);
			showHeadPop(head_ll, userInfo, getAttendClickListener(userInfo), 0, liveInfo.getId());
		}
	}

	/**
	 * Builds a toggle: a followed user (isFollow > 0) gets an unfollow request (type 2, code
	 * 1021), anyone else a follow (type 1, code 1020). The live id is sent only when following the
	 * broadcaster, and the target UserInfo is the tag that returns via despatch.
	 */
	public View.OnClickListener getAttendClickListener(final UserInfo userInfo) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoading(R.string.operationing, null);
				AccountRequest accountRequest = new AccountRequest(XiehouApplication.getInstance(), LiveRePlayActivity.this, "http://live.example/call.do?cmd=mobile.relationsHandle",
						userInfo.getIsFollow() > 0 ? 1021 : 1020);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("type", (userInfo.getIsFollow() > 0 ? 2 : 1));
				params.put("uid", getMyUid());
				params.put("loginKey", getLoginKey());
				params.put("tid", userInfo.getUid());
				if (userInfo.getIsFollow() == 0 && userInfo.getUid().equals(LiveRePlayActivity.this.userInfo.getUid())) {
					params.put("lid", liveInfo.getId());
				}
				accountRequest.requestActions(params, 0, userInfo);
			}
		};
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_ll:
				headClick(userInfo.getUid());
				break;
			case R.id.img_close:
				finish();
				break;
			case R.id.attend_btn:
				// The header button only ever follows (type 1, code 1020), with the broadcaster as
				// target and tag.
				setLoading(R.string.operationing, null);
				AccountRequest accountRequest = new AccountRequest(XiehouApplication.getInstance(), LiveRePlayActivity.this, "http://live.example/call.do?cmd=mobile.relationsHandle",
						1020);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("type", 1);
				params.put("uid", getMyUid());
				params.put("loginKey", getLoginKey());
				params.put("tid", userInfo.getUid());
				if (userInfo.getUid().equals(userInfo.getUid())) {
					params.put("lid", liveInfo.getId());
				}
				accountRequest.requestActions(params, 0, userInfo);
				break;
			case R.id.guoren_ll:
				Intent it = new Intent(this, ContributionRankTotalActivity.class);
				it.putExtra("uid", userInfo.getUid());
				it.putExtra("id", liveInfo.getId());
				startActivity(it);
				break;
			case R.id.share_img:
				// The share popup is built on first use and reused afterwards.
				if (sharePopWindow == null) {
					sharePopWindow = new SharePopWindow(this);
				}
				// Public lives (type 1) share the public text, others the private one; a blank
				// head falls back to a default logo, and the private subtitle depends on whether a
				// password exists.
				sharePopWindow.showSharePopwindow(share_img,
						liveType == 1 ? shareContentComm : shareContentPrivate,
						StringUtils.isBlank(userInfo.getHead()) ? "http://images.example/live_web/logo_256.png" : userInfo.getHead(),
						shareLink, "暖暖直播，国内首款私密播神器",
						liveType == 1 ? "分享直播给你的好友，邀请他们一起来观看吧！" : (StringUtils.isBlank(password) ? "私密直播已开启，邀请你的好友一起观看吧！"
								: "分享密码给你的好友，邀请他们一起观看吧！"), shareLink, password);
				break;
			case R.id.ic_start_pause_img:
				// Resuming seeks to the last shown second before starting, so playback continues
				// from where the bar shows.
				if(play){
					mVideoView.pause();
					ic_start_pause_img.setImageResource(R.drawable.btn_play_start);
					play = false;
				}else{
					mVideoView.seekTo((currentTime + 0) * 1000);
					mVideoView.start();
					ic_start_pause_img.setImageResource(R.drawable.btn_play_pause);
					play = true;
				}
				break;
			default :
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Also starts playback on the first resume after onCreate and shows the pause icon.
		mMediaController.setVisibility(View.GONE);
		if (mVideoView != null) {
			mVideoView.start();
			ic_start_pause_img.setImageResource(R.drawable.btn_play_pause);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the keep-screen flag is cleared; playback is not paused here.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		setLoadingGone();
		 run = false;
		 currentTime = totalTime;
		 seekBar.setProgress(currentTime);
		 setTimeText();
		 close();
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// The overlay is hidden 500 ms later through handler code 2.
		handler.sendEmptyMessageDelayed(2, 500);
	}

	@Override
	public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
		setLoadingGone();
		// One dialog is created and reused for later errors.
		if(commDialog == null){
			commDialog = new CommDialog(this);
		}
		commDialog.showDialogComm(exitcClickListener, "可能有点小问题，先去看看别的？", null, "取消", "确定", "提示");
		return false;
	}
	/**
	 * Passed to the error dialog; dismisses it and closes the screen.
	 */
	View.OnClickListener exitcClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			finish();
		}
	};

	@Override
	public void onReceive(Intent intent) {
		String action = intent.getAction();
		// Finishes on the replay-finish broadcast registered in onCreate.
		if(BroadcastActionConfig.ACTION_LIVE_REPLAY_FINISH.equals(action)){
			finish();
		}
	}
	@Override
	public String getMyUid(){
		// Read lazily from SPUtils with an empty default; only null triggers a load, so an empty
		// value is cached as well.
		if (myUid == null) {
			myUid = SPUtils.get(this, SGUserInfo.uid, "").toString();
		}
		return myUid;
	}
	@Override
	public String getLoginKey(){
		// Same lazy caching as getMyUid, for the login key.
		if (loginKey == null) {
			loginKey = SPUtils.get(this, SGUserInfo.loginKey, "").toString();
		}
		return loginKey;
	}
}
