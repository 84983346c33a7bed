/*
 * Shows the signed-in user's own profile page. It first draws the cached profile from preferences
 * and the local photo table, then asks the server for a fresh copy and redraws when the reply
 * arrives. The network callbacks despatch and handleErrorInfo only wrap results into Messages and
 * post them to the handler, so every view update runs in handleMessage on the main thread.
 * Broadcasts registered in onCreate patch single parts (head, album, auth, voice, titles) without
 * a full reload. The handler is cleared in onDestroy, and callbacks check it for null before
 * posting.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.CharmPointListActivity;
import os.xiehou360.im.mei.activity.FansConcernActivity;
import os.xiehou360.im.mei.activity.GiftReceiveActivity;
import os.xiehou360.im.mei.activity.SquareImageActivity;
import os.xiehou360.im.mei.activity.channel.ChannelActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainActivity;
import os.xiehou360.im.mei.activity.master.MasterDiscipleListActivity;
import os.xiehou360.im.mei.activity.talk.TalkByUidActivity;
import os.xiehou360.im.mei.activity.tree.LoadingTreeActivity;
import os.xiehou360.im.mei.activity.vip.VipMainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserInfoDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.media.IAudioListener;
import os.xiehou360.im.mei.media.VoiceOperation;
import os.xiehou360.im.mei.newincrease.actvitity.HeadFrameActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.FreshScrollView;

/**
 * 
 * 我的资料详情页
 */
public class UserInfoSelfActivity extends UserinfoBaseActivity implements View.OnClickListener, IAudioListener,
		HttpMsg, IBroadcastReceiveListener, RequestTypeCode {

	/**
	 * Message that redraws the VIP section of the first list; setBasicInfo posts it 1200 ms after
	 * each render.
	 */
	private final int UPDATEdATA = 122;
	/**
	 * Posted 300 ms after each server reply to start the voice intro and the car animation.
	 */
	private final static int AUTO_DISPLAY = 199;

	/**
	 * Listens for the six actions registered in onCreate and is unregistered in onDestroy.
	 */
	private BaseReceiver baseReceiver;

	private CommDialog commDialog;
	private Handler handler;
	/**
	 * Working copy of the profile. It is reloaded from preferences after each server reply and
	 * after the edit screen returns, and broadcasts patch it in place.
	 */
	private UserInfo userInfo;
	private UserInfoDao userInfoDao;

	// 语音
	private VoiceOperation voiceOperation;

	/**
	 * Photos shown in the grid. They are loaded from the local table for the stored Uid, then
	 * replaced by a server reply that carries static data or by an album broadcast.
	 */
	List<UserPhoto> userPhotos;

	UserconfigShareprefence userconfigShareprefence;
	// 动画渐变器
	ViewPropertyAnimator viewPropertyAnimator;

	/**
	 * Channel built from the other_msg JSON of a server reply. It stays null until such a reply
	 * arrives, and the 频道 item does nothing while it is null.
	 */
	private ChannelInfo channelInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
		String[] fiter = { "com.xiehou.action.userinfo.change_album", "com.xiehou.action.me.change_data", "com.xiehou.action.userinfo.talk_change",
				"com.xiehou.action.userinfo.change_auth", "com.xiehou.action.userinfo.change_voice",
				"com.xiehou.action.changehead" };

		baseReceiver = new BaseReceiver(this, this);
		baseReceiver.register(fiter);

		// userInfo must be loaded here, because the render and request calls below read it.
		userInfo = userconfigShareprefence.getUserinfo();
		userInfoDao = new UserInfoDao(XiehouApplication.getInstance().getSqliteInstance());
		voiceOperation = new VoiceOperation(this, this);
		userPhotos = userInfoDao.getUserPhotosByUid(SharedPreEditor.getUserInfo(getApplicationContext(),
				"Uid"));
		userInfo.setUserPhotos(userPhotos);

		// The handler must exist before initWidget and setBasicInfo, because both post delayed
		// messages to it.
		initHandler();
		findCommWidget();
		initCommWidget();
		initWidget();
		setBasicInfo(userInfo);

		// The first request carries the cached last update time. Later refreshes pass null, which
		// leaves updateTime out of the request map.
		sendGetUserInfoData(userInfo.getLastUpdateTime());

	}

	/**
	 * Skips the reload on the first onResume, because onCreate has already sent the request. Every
	 * later resume, such as coming back from another screen, fetches again without updateTime.
	 */
	private boolean isFirst = true;

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;

		} else {
			sendGetUserInfoData(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing stops both the page's own VoiceOperation playback and the voice view's playback.
		if (voiceOperation != null) {
			stopVoice();
		}
		if ((uservoice_view != null) && (uservoice_view.isInit())) {
			uservoice_view.stopVoice();
		}
	}

	@Override
	protected void onDestroy() {
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}

		if (fresh_scrollview != null) {
			fresh_scrollview.stopCheck();
		}

		// Clears the pending delayed posts (20, UPDATEdATA, AUTO_DISPLAY). Nulling the handler
		// makes despatch, handleErrorInfo and decode ignore anything that arrives late.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}

	/**
	 * Both uid and tid are set to the user's own uid, with mainpage 0. handleMessage handles the
	 * reply under what 8000, the same code passed to ChannelRequest here.
	 */
	private void sendGetUserInfoData(String updateTime) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", userInfo.getUid());
		map.put("tid", userInfo.getUid());
		map.put("mainpage", 0);
		// updateTime is added only when it is a valid string, so null leaves it out.
		if (MyTool.stringValid(updateTime)) {
			map.put("updateTime", updateTime);
		}
		new ChannelRequest(getApplicationContext(), this, 8000).sendRequest(map, 0, null);
	}

	private void initWidget() {
		me_fans_name_tv.setText(R.string.fans);
		title_left_tv.setText(R.string.back);
		title_right_tv.setText(R.string.edit);
		title_right_tv.setVisibility(View.VISIBLE);

		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);

		title_right_tv.setTextColor(resources.getColorStateList(R.color.title_text_color));
		// Pull-to-refresh shows the title spinner and fetches again. The refresh header is closed
		// at once, and the spinner is hidden later by case 8000 or 100000.
		fresh_scrollview.setonRefreshListener(new FreshScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				progress_title.setVisibility(View.VISIBLE);
				sendGetUserInfoData(null);
				fresh_scrollview.onRefreshComplete();
			}
		});
		title_left_tv.setFocusable(true);
		title_left_tv.setFocusableInTouchMode(true);
		title_left_tv.requestFocus();

		level_title_ll.setOnClickListener(this);
		me_fans_ll.setOnClickListener(this);
		me_gift_ll.setOnClickListener(this);
		me_medal_ll.setOnClickListener(this);

		auth_img.setOnClickListener(this);
		vip_img.setOnClickListener(this);
		god_img.setOnClickListener(this);

		star_charm_img.setOnClickListener(this);
		star_rich_img.setOnClickListener(this);
		star_love_img.setOnClickListener(this);
		star_rich_img.setOnClickListener(this);
		star_celebrity_img.setOnClickListener(this);
		head_img.setOnClickListener(this);

		// Fades the title bar to alpha 0 over 1 ms so it starts invisible. The same animator is
		// handed to the scroll view in message 20.
		viewPropertyAnimator = ViewPropertyAnimator.animate(title_ll);
		viewPropertyAnimator.setDuration(1);
		viewPropertyAnimator.alpha(0.0f);

		// After 500 ms, message 20 shows the title bar and gives it and the wallpaper to the
		// scroll view.
		handler.sendEmptyMessageDelayed(20, 500);

		findViewById(R.id.me_charm_point_ll).setOnClickListener(this);

	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATEdATA:
					userbasic_listview1.setContentVip(userInfo, 0);
					break;
				case AUTO_DISPLAY:
					// The voice plays on its own only when the channel_live_state config is 0,
					// which is also its default when unset.
					if (userconfigShareprefence.getIntConfig("channel_live_state", 0) == 0) {
						if ((uservoice_view != null) && (uservoice_view.isInit())) {
							uservoice_view.playVoice();
						}
					}
					if ((car_animation != null) && (car_animation.isInit())) {
						car_animation.startCarAnimation();
					}

					break;
				case 20:
					title_ll.setVisibility(View.VISIBLE);
					fresh_scrollview.setRelativeLayout(title_ll);
					fresh_scrollview.setWallpaper_rl(wallpaper_rl, Commtool.getStatusBarHeight(),
							viewPropertyAnimator, screenWidth);
					break;
				case 1:
					progress_title.setVisibility(View.GONE);
					fresh_scrollview.onRefreshComplete();
					break;

				case 8000:
					progress_title.setVisibility(View.GONE);
					// Only a UserInfo result is applied. For any other result, this case only
					// hides the spinner.
					if (msg.obj != null && msg.obj instanceof UserInfo) {
						UserInfo newusInfo = (UserInfo) msg.obj;
						try {
							Bundle data = msg.getData();
							if (data != null) {
								// despatch stores the channel JSON string under other_msg. Any
								// parse failure is caught here, so the rest of the reply is still
								// applied. The channel image reuses the user's head URL.
								String channelJs = (String) data.getSerializable("other_msg");
								if (Commtool.stringValid(channelJs)) {
									channelInfo = new ChannelInfo();
									JSONObject jsObj = new JSONObject(channelJs);
									channelInfo.setChannelId(jsObj.optString("channelId", ""));
									channelInfo.setName(jsObj.optString("name", ""));
									channelInfo.setHotValue(jsObj.optInt("hotValue"));
									channelInfo.setImgUrl(newusInfo.getHead());
									// optInt gives 0 when hotValue is missing, so a channel with
									// no hot value is not shown.
									if (channelInfo.getHotValue() > 0) {
										userbasic_listview1.setChannelInfo(channelInfo);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The dynamic and static parts are saved only when the reply flags them,
						// and the extra part is always saved. userInfo is then reloaded from
						// preferences, so it holds the merged result. userBox, and the photos when
						// the reply has static data, are copied from the reply onto the reloaded
						// object.
						userconfigShareprefence.setValue_int("user_info_complete", newusInfo.getInfoComplete());
						userconfigShareprefence.setValue_int("cardState", newusInfo.getCardState());
						if (newusInfo.isHasDynamic()) {
							userconfigShareprefence.saveDymanicUserinof(newusInfo);
						}
						if (newusInfo.isHasStatic()) {
							userconfigShareprefence.saveStaticUserInfo(newusInfo);
							userInfoDao.insertPictureList(
									newusInfo.getUserPhotos(),
									SharedPreEditor.getUserInfo(getApplicationContext(),
											"Uid"));
						}
						userconfigShareprefence.saveExtraUserInfo(newusInfo);
						userInfo = userconfigShareprefence.getUserinfo();
						userInfo.setUserBox(newusInfo.getUserBox());
						if (newusInfo.isHasStatic()) {
							userInfo.setUserPhotos(newusInfo.getUserPhotos());
							userPhotos = newusInfo.getUserPhotos();
						}
						// This draws from the reply object. setVoice and the gender lookup inside
						// setBasicInfo read the userInfo field instead.
						setBasicInfo(newusInfo);
						starCarAnimation(newusInfo.getCarAnimation());
						if (Commtool.stringValid(newusInfo.getEffects())) {
							loadAnimation(newusInfo.getEffects());
						}
						// famous is reset, then set to 1 only when the fifth ';'-separated star
						// icon is "1". For example, "0;0;0;0;1" gives 1, while "1;1;1;1" has only
						// four parts and stays 0.
						userconfigShareprefence.setValue_int("famous", 0);
						if (Commtool.stringValid(userInfo.getStarIcons())) {
							String[] icons = userInfo.getStarIcons().split(";");
							if ((icons.length) > 4 && (icons[4].equals("1"))) {
								userconfigShareprefence.setValue_int("famous", 1);
							}
						}
						setCharmPointData(newusInfo.getCoinContributors());

						// Two change_data broadcasts go out, with types 0 and 11. This activity's
						// onReceive handles only types 7 and 12 for that action, so they cause no
						// reload here.
						Intent it = new Intent("com.xiehou.action.me.change_data");
						it.putExtra("type", 0);
						sendBroadcast(it);

						Intent it1 = new Intent("com.xiehou.action.me.change_data");
						it1.putExtra("type", 11);
						sendBroadcast(it1);

						handler.sendEmptyMessageDelayed(AUTO_DISPLAY, 300);

					}
					break;
				// Error path posted by handleErrorInfo; the error text is shown as a toast.
				case 100000:
					progress_title.setVisibility(View.GONE);
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				}
			};
		};
	}

	/**
	 * The parameter shadows the userInfo field. Most values come from the parameter, but the
	 * gender, setVoice and the clipboard copy use the field.
	 */
	private void setBasicInfo(UserInfo userInfo) {
		title_tv.setText(userInfo.getName() == null ? "" : userInfo.getName());
		imageLoader.download(userInfo.getHead(), head_img);
		shiming_img.setVisibility(userInfo.getCardState() == 2 ? View.VISIBLE
				: View.GONE);

		lasttime_tv.setText("刚刚");

		Commtool.setGenderAgeBig(userInfo.getAge(), this.userInfo.getGender(), my_age_tv);
		// 位置
		if (Commtool.stringValid(userInfo.getCity())) {
			dis_time_view.setVisibility(View.VISIBLE);
			country_tv.setVisibility(View.VISIBLE);
			country_tv.setText(userInfo.getCity());
		} else {
			dis_time_view.setVisibility(View.GONE);
			country_tv.setVisibility(View.GONE);
		}

		userbasic_listview1.setContentVip(userInfo, 0);
		userbasic_listview1.setOnitemClick(onItemClickListener2);

		userbasic_listview1.setonitemLongClick(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the item tagged 恋恋号 copies the field's uid to the clipboard. Returning true
				// consumes the long press on every item.
				if ((view.getTag(R.string.app_name) != null)) {
					String tag = String.valueOf(view.getTag(R.string.app_name));
					if (tag.equals("恋恋号")) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(UserInfoSelfActivity.this.userInfo.getUid());
						XiehouApplication.getInstance().showToast("恋恋号已经复制到剪贴板");
					}
				}
				return true;
			}
		});
		// An empty photo list hides the grid. The list must not be null here.
		if (userInfo.getUserPhotos().size() < 1) {
			scrollgridview.setVisibility(View.GONE);
		} else {
			scrollgridview.setImageList(userInfo.getUserPhotos(), false, screenWidth, myPageControlView,
					SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
		}

		loadWall_paper(userInfo.getBackground());

		setVoice();

		// Passes whether the medal_new config is positive.
		setFourItemView(userInfo, (userconfigShareprefence.getIntConfig("medal_new", 0) > 0));

		setTitleInfo(userInfo);
		userbasic_listview3.setOnitemClick(onItemClickListener);
		// 其他
		userbasic_listview3.setContentOther(userInfo);
		// Skipped once onDestroy has cleared the handler.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(UPDATEdATA, 1200);
		}

		// 男女，星座 年龄
		userbasic_listview2.setContentMF(userInfo);
		setStarTag(userInfo.getVipLevel(), userInfo.getIsAuth(), userInfo.getGodIcon(),
				userInfo.getStarIcons());

		regist_time.setText(userInfo.getRegTime() == null ? "" : userInfo.getRegTime() + " 加入");

		// Charm point data is first drawn from the cached config string. A server reply later
		// replaces it with getCoinContributors.
		setCharmPointData(userconfigShareprefence.getConfig(
				"user_info_charm_point_broad", ""));
	}

	/**
	 * The voice string is "url;seconds". For example, "a.amr;12" sets url "a.amr" and time 12.
	 * "a.amr" alone or "a.amr;x" hides the voice view.
	 */
	private void setVoice() {
		if (Commtool.stringValid(userInfo.getVoice())) {
			String[] voice = userInfo.getVoice().split(";");
			if (voice.length == 2 && Commtool.isNumeric(voice[1])) {
				userInfo.setVoiceUrl(voice[0]);
				userInfo.setVoiceTime(Integer.valueOf(voice[1]));
				// The voice view is set up only once and reused on later calls.
				if (!uservoice_view.isInit()) {
					uservoice_view.init(this);
				}
				uservoice_view.setVisibility(View.VISIBLE);
				uservoice_view.setContent(userInfo.getVoiceTime());
			} else {
				uservoice_view.setVisibility(View.GONE);
			}
		} else {
			uservoice_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			Intent it = new Intent(this, UserInfoEditActivity.class);
			it.putExtra("userifno", userInfo);
			// Opens the edit screen. onActivityResult reloads only when the returned resultCode is
			// 1301.
			startActivityForResult(it, 1301);
			break;
		case R.id.head_img:
			Intent it3 = new Intent(this, SquareImageActivity.class);
			it3.putExtra("url", userInfo.getHeadBig());
			it3.putExtra("small_url", userInfo.getHead());
			it3.putExtra("local", false);
			startActivity(it3);
			break;
		// Every badge and star icon opens the same title introduction page.
		case R.id.vip_img:
		case R.id.auth_img:
		case R.id.god_img:
		case R.id.star_celebrity_img:
		case R.id.star_rich_img:
		case R.id.star_charm_img:
		case R.id.star_love_img:
		case R.id.star_gift_img:
			Intent it0 = new Intent(this, UserinfoTitleIntroduceActivity.class);
			startActivity(it0);
			break;

		case R.id.me_gift_ll:
			Intent it1 = new Intent(this, GiftReceiveActivity.class);
			it1.putExtra("self", true);
			it1.putExtra("uid", SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
			startActivity(it1);
			break;

		case R.id.me_medal_ll:
			Intent it4 = new Intent(this, UserTitleListActivity.class);
			it4.putExtra("self", true);
			it4.putExtra("uid", SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
			startActivity(it4);
			break;

		case R.id.level_title_ll:
			Intent it2 = new Intent(this, UserLevelDetailActivity.class);
			it2.putExtra("self", true);
			it2.putExtra("userInfo", userInfo);
			it2.putExtra("titleType", userInfo.getTitleType());
			it2.putExtra("titleType", userInfo.getTitleType());
			startActivity(it2);
			break;
		case R.id.me_charm_point_ll:
			Intent it5 = new Intent(this, CharmPointListActivity.class);
			startActivity(it5);
			break;
		case R.id.me_fans_ll:
			Intent it6 = new Intent(this, FansConcernActivity.class);
			it6.putExtra("type", 3);
			startActivity(it6);
			break;
		}
	}

	/**
	 * Click handler for the third list. 徒弟 opens the disciple list, and 小爱情 or 爱情树 opens the
	 * marriage page or the love tree page.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if ((view.getTag(R.string.app_name) != null)) {
				String tag = String.valueOf(view.getTag(R.string.app_name));
				if (tag.equals("徒弟")) {
					Intent it = new Intent(UserInfoSelfActivity.this, MasterDiscipleListActivity.class);
					it.putExtra("tid", getMyUid());
					it.putExtra("self", true);
					startActivity(it);
				} else if (tag.equals("小爱情") || tag.equals("爱情树")) {
					// Any non-null about tag counts as married.
					toMarry(view.getTag(R.string.about) == null ? false : true);
				}
			}
		}
	};

	/**
	 * Click handler for the first list: VIP, talk, head frame and channel entries.
	 */
	AdapterView.OnItemClickListener onItemClickListener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if ((view.getTag(R.string.app_name) != null)) {
				String tag = String.valueOf(view.getTag(R.string.app_name));
				if (tag.equals("会员")) {
					Intent it = new Intent(UserInfoSelfActivity.this, VipMainActivity.class);
					startActivity(it);
				} else if (tag.equals("恋恋说")) {
					toTalk();
				} else if (tag.equals("头衔显示")) {
					toHeadFrame();
				} else if (tag.equals("频道")) {

					if (channelInfo != null) {
						Intent in = new Intent(UserInfoSelfActivity.this, ChannelActivity.class);
						in.putExtra("info", channelInfo);
						startActivity(in);
					}

				}
			}
		}
	};

	private void toHeadFrame() {
		Intent intent = new Intent(this, HeadFrameActivity.class);
		intent.putExtra("user", userInfo);
		startActivity(intent);
	}

	/**
	 * true opens the marriage page for the user's own uid. false opens the loading tree page with
	 * type 1.
	 */
	private void toMarry(boolean isMarry) {
		if (isMarry) {
			Intent it = new Intent(this, MarryMainActivity.class);
			it.putExtra("self", true);
			it.putExtra("uid", getMyUid());
			startActivity(it);
		} else {
			Intent it = new Intent(this, LoadingTreeActivity.class);
			it.putExtra("type", 1);
			startActivity(it);
		}
	}

	private void toTalk() {
		Intent it = new Intent(this, TalkByUidActivity.class);
		it.putExtra("talk_uid", userInfo.getUid());
		it.putExtra("talk_uname", userInfo.getName());
		startActivity(it);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the profile from preferences and the photo table, as onCreate does, without a
		// network call.
		if (resultCode == 1301) {
			userInfo = userconfigShareprefence.getUserinfo();
			userPhotos = userInfoDao.getUserPhotosByUid(SharedPreEditor.getUserInfo(getApplicationContext(),
					"Uid"));
			userInfo.setUserPhotos(userPhotos);
			setBasicInfo(userInfo);
		}
	}

	@Override
	public void recordError(String msg, int what) {

	}

	/**
	 * IAudioListener callback that starts playback, unless the handler has already been cleared by
	 * onDestroy.
	 */
	@Override
	public void decode() {
		if (handler != null) {
			playVoice();
		}

	}

	@Override
	public void handleMediaError(String message) {
		stopVoice();
		XiehouApplication.getInstance().showToast(message);
	}

	@Override
	public void playEnd() {
		stopVoice();
	}

	@Override
	public void playError(String message) {

		stopVoice();
		XiehouApplication.getInstance().showToast(message);

	}

	@Override
	public void playVoice() {
		super.playVoice();
		if (Commtool.stringValid(userInfo.getVoiceUrl())) {
			if (voiceOperation.isFileExit(userInfo.getVoiceUrl())) {
				voiceOperation.play(userInfo.getVoiceUrl());
				uservoice_view.setPlaying();
			} else {
				uservoice_view.setDownLoading();
				voiceOperation.downLoadFile(userInfo.getVoiceUrl());
			}
		}
	}

	@Override
	public void stopVoice() {
		super.stopVoice();
		voiceOperation.stopPlay();
		uservoice_view.setStop();
	}

	@Override
	public void despatch(Object result, Object otherMsg, Object obj, int code, int ctype, int cseq) {

		if (handler != null) {
			Message message = new Message();
			if (otherMsg != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("other_msg", (Serializable) otherMsg);
				message.setData(bundle);
			}
			message.obj = result;
			message.what = code;
			handler.sendMessage(message);
		}

	}

	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int cseq) {
		if (handler != null) {
			Message message = new Message();
			message.what = 100000;
			message.obj = errorMsg;
			handler.sendMessage(message);
		}

	}

	@Override
	public void onReceive(Intent intent) {
		if (intent.getAction().equals("com.xiehou.action.changehead")) {
			userInfo.setHead(SharedPreEditor.getUserInfo(this, "Head"));
			userInfo.setHeadBig(SharedPreEditor.getUserInfo(this, "headbig"));
			imageLoader.download(userInfo.getHead(), head_img);
		} else if (intent.getAction().equals("com.xiehou.action.userinfo.change_album")) {
			// The album is applied only when the extras carry userPhotos and the self flag is
			// true. An empty list hides the grid.
			if (intent.getExtras() != null && intent.getExtras().get("userPhotos") != null
					&& intent.getBooleanExtra("self", false)) {
				userPhotos = (List<UserPhoto>) intent.getExtras().get("userPhotos");
				userInfo.setUserPhotos(userPhotos);
				if (userPhotos.size() > 0) {
					scrollgridview.setImageList(userInfo.getUserPhotos(), false, screenWidth,
							myPageControlView, SharedPreEditor.getUserInfo(getApplicationContext(),
									"Uid"));
				} else {
					scrollgridview.setVisibility(View.GONE);
				}
			}
		} else if (intent.getAction().equals("com.xiehou.action.userinfo.change_auth")) {
			if (userInfo != null) {
				// Reads isAuth from preferences, defaulting to 0. Any positive value shows the
				// auth badge.
				userInfo.setIsAuth(userconfigShareprefence.getIntValue("isAuth", 0));
				auth_img
						.setVisibility(userInfo.getIsAuth() > 0 ? View.VISIBLE : View.GONE);
			}
		} else if (intent.getAction().equals("com.xiehou.action.userinfo.change_voice")) {
			if (userInfo != null) {
				userInfo.setVoice(userconfigShareprefence.getValue("voice", ""));
				setVoice();
			}
		} else if (intent.getAction().equals("com.xiehou.action.me.change_data")) {
			// Type 7 refreshes the title count and type 12 the title type. Other types are
			// ignored.
			if (intent.getIntExtra("type", 0) == 7) {
				userInfo.setTitleNum(userconfigShareprefence.getIntValue("title_count",
						0));
				setFourItemView(userInfo, (userconfigShareprefence.getIntConfig("medal_new", 0) > 0));
			} else if (intent.getIntExtra("type", 0) == 12) {
				userInfo.setTitleType(userconfigShareprefence.getIntValue("titleType",
						0));
				setTitleInfo(userInfo);
			}
		}
	}
}
