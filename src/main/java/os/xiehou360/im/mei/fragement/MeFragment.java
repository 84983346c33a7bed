/*
 * Builds and runs the signed-in user's own profile page. onCreateView places an inner content
 * layout inside a FreshScrollView, looks up and wires the widgets, registers for three broadcast
 * actions, and starts a profile request. Counters, flags and level data come from local
 * preferences through userconfigShareprefence and SharedPreEditor. Network results arrive through
 * despatch and handleErrorInfo, which turn them into Messages for the handler built in
 * initHandler; that handler updates the views on its own thread. Broadcasts reach onReceive, which
 * refreshes single sections, while taps go through onClick, which opens other screens and clears
 * the matching "new" markers in preferences.
 */
package os.xiehou360.im.mei.fragement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.CheckinInfo;
import com.cn.nortenex.andengine.model.LoginAwardInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.CharmPointListActivity;
import os.xiehou360.im.mei.activity.FansConcernActivity;
import os.xiehou360.im.mei.activity.GiftReceiveActivity;
import os.xiehou360.im.mei.activity.ProfitActivity;
import os.xiehou360.im.mei.activity.SettingActivity;
import os.xiehou360.im.mei.activity.VisitListActivity;
import os.xiehou360.im.mei.activity.mall.PropMarketActivity;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.activity.unlogin.BindPhoneActivity;
import os.xiehou360.im.mei.activity.unlogin.SettingHasbindActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.activity.userinfo.UserLevelDetailActivity;
import os.xiehou360.im.mei.activity.userinfo.UserTitleListActivity;
import os.xiehou360.im.mei.activity.userinfo.UserinfoTitleIntroduceActivity;
import os.xiehou360.im.mei.activity.vip.VipMainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.widget.FreshScrollView;

/**
 * Acts as the click listener for every tappable row, the listener for the registered broadcasts,
 * and the HttpMsg callback for every request it starts, so all three kinds of input meet in this
 * one object.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener,
		IBroadcastReceiveListener, HttpMsg {

	/**
	 * Content inflated from fragement_me_5 and placed inside the scroll view; nearly every widget
	 * is looked up in it, except title_ll, which comes from the outer view.
	 */
	private View mChildView;
	/**
	 * Built in initHandler; it receives the codes 20, 1301, 1204, 100000, 1339 and 10598, plus any
	 * other request tag that despatch passes through unchanged.
	 */
	private Handler handler;

	private ImageView head_img;
	private ImageLoader imageLoader;
	private TextView me_gift_tv, me_medal_tv, me_loveme_tv, me_prop_unread_tv,
			me_visit_tv, me_signin_tv, me_lianai_tv, me_title_tv, me_vip_tv,
			titel_tv, level_tag_tv, level_tv, me_set_new_tv, me_profit_tv,
			me_wallet_tv;

	private LinearLayout me_signin_ll, me_setting_ll, me_visitors_ll,
			bind_phone_tip, me_gift_ll, me_medal_ll, me_prop_ll,
			me_recommend_ll, me_vip_ll, level_title_ll, me_charm_point_ll,
			me_profit_ll, me_wallet_ll, star_ll;
	/**
	 * Source of every counter and unread flag this page shows; the click and message handlers
	 * write back into it when a marker is cleared or new data arrives.
	 */
	private UserconfigShareprefence userconfigShareprefence;
	// 更新UI的广播
	private BaseReceiver baseReceiver;

	private ImageView vip_img, wallet_img;

	// 魅力值
	private ImageView[] iv_charm_point = new ImageView[3];

	private FreshScrollView fresh_scrollview;

	private RelativeLayout wallpaper_rl;
	private LinearLayout title_ll;

	/**
	 * URL of the avatar last handed to the image loader; setHeadInfo compares it with the stored
	 * "Head" value so the avatar is downloaded again only when that value changes.
	 */
	private String mHeadUrl = "";
	private WallpaperUtil wallpaperUtil;
	/**
	 * Animator on title_ll; findWidget uses it to fade the title bar out, and message 20 passes it
	 * to fresh_scrollview.
	 */
	private ViewPropertyAnimator viewPropertyAnimator;
	ImageView ic_recommend_point;
	private ImageView ic_medal_point;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The outer layout goes into the inherited view field, so findWidget can later look up
		// title_ll in it.
		view = inflater.inflate(R.layout.activity_userinfo, container, false);
		mChildView = inflater.inflate(R.layout.fragement_me_5, null);

		fresh_scrollview = (FreshScrollView) view
				.findViewById(R.id.fresh_scrollview);

		// Scroll view margin set to 32 dp, converted to pixels for this device.
		fresh_scrollview.setMarginHieght(Commtool.dip2px(getActivity(), 32));

		// The content view is added as the scroll view's first child; the widget lookups below
		// depend on it being inflated already.
		fresh_scrollview.addChild(mChildView, 0);
		System.gc();

		// title_left_tv, title_right_tv and later title_tv are only used after findTitleView has
		// run.
		findTitleView();

		title_left_tv.setVisibility(View.GONE);

		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("资料");
		// A tap on this title button goes to the same onClick case as a tap on the avatar, opening
		// the profile editor.
		title_right_tv.setOnClickListener(this);

		imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());
		userconfigShareprefence = new UserconfigShareprefence(getActivity());

		baseReceiver = new BaseReceiver(getActivity(), this);

		wallpaperUtil = new WallpaperUtil(1);

		// onReceive branches on exactly these three actions; a new action has to be added both
		// here and there.
		String[] fiter = { "com.xiehou.action.me.change_data",
				"com.xiehou.action.me.change_data_total",
				"com.xiehou.bind_phone" };
		baseReceiver.register(fiter);

		// initHandler must come before findWidget, because findWidget posts message 20 and may
		// start loadImage, which sends through handler; a null handler would throw.
		initHandler();
		findWidget();
		initWidget();

		changeBind();

		// userInfo has to be set before the request below reads its uid, and before setStarInfo
		// runs when the 1301 reply arrives.
		userInfo = userconfigShareprefence.getUserinfo();

		// Tagged 1301; despatch passes the reply through its default branch, and the handler then
		// redraws the badges and, when the reply carries dynamic data, the counters.
		UserinfoOperation userinfoOperation = new UserinfoOperation(
				getActivity(), this, 1301);
		// The user's own uid is passed for both uid arguments, together with the stored last
		// update time.
		userinfoOperation.getUserinfo(userInfo.getUid(), userInfo.getUid(),
				userInfo.getLastUpdateTime(), 0, 0);
		// Snapshot taken after initWidget has already run setHeadInfo, so later calls download the
		// avatar again only when the stored Head value changes.
		mHeadUrl = SharedPreEditor.getUserInfo(
				XiehouApplication.getInstance(), "Head");

		setCharmPointData();
		return view;
	}

	private UserInfo userInfo;

	private RelativeLayout me_money_ll;

	/**
	 * Looks up the wallpaper in three tiers: the image loader's memory cache, then a local copy
	 * through wallpaperUtil when an SD card exists, then a background download. With no SD card
	 * and no cached bitmap, nothing changes and the bg_test default set in findWidget stays.
	 */
	private void loadWall_paper(String wallpager) {
		if (Commtool.stringValid(wallpager)) {
			Bitmap bitmap = imageLoader.getBitmapFromCash(wallpager);
			if (bitmap != null) {
				wallpaper_rl.setBackgroundDrawable(new BitmapDrawable(bitmap));

			} else {
				if (wallpaperUtil.sdCardExist()) {
					BitmapDrawable bitmapDrawable = wallpaperUtil
							.getLocalWallpaper(wallpager);
					if (bitmapDrawable != null) {
						wallpaper_rl.setBackgroundDrawable(bitmapDrawable);
					} else {
						if (wallpager != null && !wallpager.equals("")) {
							loadImage(wallpager);
						}
					}
				}
			}
		}

	}

	/**
	 * Downloads and saves the image off the main thread, then sends 10598 with the URL so the
	 * handler can reload the saved copy and set it on the view from the handler's own thread. If
	 * the save failed, that reload returns null and the background is left as it was.
	 */
	private void loadImage(final String imageUrl) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				wallpaperUtil.loadAndSaveimage(imageUrl);

				Message message = new Message();
				message.what = 10598;
				message.obj = imageUrl;
				handler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * Scratch lists for setStarInfo: lit badges go into images and grey ones into images_grey;
	 * both are cleared at the start of each call.
	 */
	private List<Integer> images = new ArrayList<Integer>();
	private List<Integer> images_grey = new ArrayList<Integer>();

	/**
	 * Every check adds exactly one resource: three for VIP, auth and god, and five for the star
	 * flags on every path, so the merged list always holds eight. Lit badges come first and grey
	 * ones follow, so each button shows whatever lands in its slot, not a fixed badge. Example:
	 * not VIP, auth set, god unset, star "1;0;0;0;1" gives lit [auth, celebrity, rich] plus grey
	 * [vip, god, charm, love, gift]; vip_img2 then shows auth and star_celebrity_img shows grey
	 * vip.
	 */
	private void setStarInfo(String star) {
		images.clear();
		images_grey.clear();
		if (Commtool.isVip(userInfo.getVipLevel())) {
			images.add(R.drawable.ic_vip_circle_tag3);
		} else {
			images_grey.add(R.drawable.ic_vip_circle_tag3_grey);
		}

		if (userInfo.getIsAuth() > 0) {
			images.add(R.drawable.ic_auth_circle_tag);
		} else {
			images_grey.add(R.drawable.ic_auth_circle_tag_grey);
		}

		if (userInfo.getGodIcon() > 0) {
			images.add(R.drawable.ic_god_circle_red);
		} else {
			images_grey.add(R.drawable.ic_god_circle_grey);
		}

		if (Commtool.stringValid(star)) {

			// Fields 0 to 3 are rich, charm, love and gift, and field 4 is celebrity; only the
			// exact text "1" counts as lit. With exactly four fields celebrity is grey, and with
			// fewer than four all five are grey.
			String[] stars = star.split(";");
			if (stars.length > 3) {
				if (stars.length > 4) {
					if (stars[4].equals("1")) {
						images.add(R.drawable.ic_celebrity_circle_tag);
					} else {
						images_grey.add(R.drawable.ic_celebrity_circle_tag_grey);
					}
				} else {
					images_grey.add(R.drawable.ic_celebrity_circle_tag_grey);
				}

				if (stars[0].equals("1")) {
					images.add(R.drawable.ic_rich_circle_tag);
				} else {
					images_grey.add(R.drawable.ic_rich_circle_tag_grey);
				}
				if (stars[1].equals("1")) {
					images.add(R.drawable.ic_charm_circle_tag);
				} else {
					images_grey.add(R.drawable.ic_charm_circle_tag_grey);
				}
				if (stars[2].equals("1")) {
					images.add(R.drawable.ic_love_circle_tag);
				} else {
					images_grey.add(R.drawable.ic_love_circle_tag_grey);
				}
				if (stars[3].equals("1")) {
					images.add(R.drawable.ic_gift_circle_tag);
				} else {
					images_grey.add(R.drawable.ic_gift_circle_tag_grey);
				}
			} else {
				images_grey.add(R.drawable.ic_celebrity_circle_tag_grey);
				images_grey.add(R.drawable.ic_rich_circle_tag_grey);
				images_grey.add(R.drawable.ic_charm_circle_tag_grey);
				images_grey.add(R.drawable.ic_love_circle_tag_grey);
				images_grey.add(R.drawable.ic_gift_circle_tag_grey);
			}
		} else {
			images_grey.add(R.drawable.ic_celebrity_circle_tag_grey);
			images_grey.add(R.drawable.ic_rich_circle_tag_grey);
			images_grey.add(R.drawable.ic_charm_circle_tag_grey);
			images_grey.add(R.drawable.ic_love_circle_tag_grey);
			images_grey.add(R.drawable.ic_gift_circle_tag_grey);
		}
		// Grey badges are appended after lit ones, so the eight setImageResource calls below read
		// indexes 0 to 7 from one ordered list.
		images.addAll(images_grey);

		vip_img2.setImageResource(images.get(0));
		auth_img.setImageResource(images.get(1));
		god_img.setImageResource(images.get(2));
		star_celebrity_img.setImageResource(images.get(3));
		star_rich_img.setImageResource(images.get(4));
		star_charm_img.setImageResource(images.get(5));
		star_love_img.setImageResource(images.get(6));
		star_gift_img.setImageResource(images.get(7));

	}

	private ImageButton vip_img2, auth_img, god_img, star_rich_img,
			star_charm_img, star_celebrity_img, star_love_img, star_gift_img;

	/**
	 * Undoes the registration made in onCreateView through the hosting activity; if the fragment
	 * is already detached, the unregister is skipped.
	 */
	@Override
	public void onDestroy() {
		if (baseReceiver != null) {
			if (getActivity() != null) {
				getActivity().unregisterReceiver(baseReceiver);
			}
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The Handler binds to the thread that runs onCreateView, so messages sent from
		// loadImage's worker thread or from despatch are handled there.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Any message clears the loading flag and closes the dialog, so a sign-in tap is
				// unblocked by both the 1204 success and the 100000 error message.
				loading = false;
				CommLoadingDialog.closeDialog();
				// Once the fragment is detached, nothing below runs, since those branches use
				// getActivity() and resources.
				if (getActivity() == null) {
					return;
				}
				// Posted by findWidget 500 ms after setup; it shows the title bar and hands it,
				// the wallpaper view, the status bar height, the animator and screenWidth to the
				// scroll view.
				if (msg.what == 20) {

					title_ll.setVisibility(View.VISIBLE);
					fresh_scrollview.setRelativeLayout(title_ll);
					fresh_scrollview.setWallpaper_rl(wallpaper_rl,
							Commtool.getStatusBarHeight(),
							viewPropertyAnimator, screenWidth);

				}
				// Profile reply: it replaces userInfo and redraws the badges; dynamic data is
				// saved and the counters redrawn only when isHasDynamic is true.
				if (msg.what == 1301) {
					if (msg.obj != null && msg.obj instanceof UserInfo) {
						UserInfo newusInfo = (UserInfo) msg.obj;

						userInfo = newusInfo;

						setStarInfo(newusInfo.getStarIcons());
						if (newusInfo.isHasDynamic()) {
							userconfigShareprefence.saveDymanicUserinof(newusInfo);
							setDainicData();
						}
					}

				}

				// Sign-in result: obj holds the award list and the bundle holds the CheckinInfo
				// under "other_msg", packed there by despatch. The day count is stored before
				// setSignin redraws the label, so the label shows the new count; the broadcast
				// then carries both objects. A null list changes nothing.
				if (msg.what == 1204) {
					// 签到成功
					List<LoginAwardInfo> list = (List<LoginAwardInfo>) msg.obj;
					if (list != null) {
						CheckinInfo ob = (CheckinInfo) msg.getData()
								.get("other_msg");
						userconfigShareprefence.setIntConfig("sign_count",
								ob.getDays());
						Intent itIntent = new Intent(
								"com.xiehou.action.signin");
						itIntent.putExtra("loginAward",
								(java.io.Serializable) list);
						itIntent.putExtra("checkInfo", ob);

						setSignin();

						getActivity().sendBroadcast(itIntent);
					}
				} else if (msg.what == 100000) {
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));

				} else if (msg.what == 1339) {
					UserInfo userinfo = (UserInfo) msg.obj;
					userconfigShareprefence.setValue_int("richLevel",
							userinfo.getRichLevel());
					userconfigShareprefence.setValue_int("richValueCurrent",
							userinfo.getRichCurrent());
					userconfigShareprefence.setValue_int("richValueNext",
							userinfo.getRichNext());
					userconfigShareprefence.setValue_int("glamourLevel",
							userinfo.getGlamourLevel());
					userconfigShareprefence.setValue_int("glamourValueCurrent",
							userinfo.getGlamourValueCurrent());
					userconfigShareprefence.setValue_int("glamourValueNext",
							userinfo.getGlamourValueNext());
					setTitleInfo();

				} else if (msg.what == 10598) {

					BitmapDrawable bitmapDrawable = wallpaperUtil
							.getLocalWallpaper(String.valueOf(msg.obj));
					if (bitmapDrawable != null) {
						wallpaper_rl.setBackgroundDrawable(bitmapDrawable);
					}

				}
			}
		};
	}

	/**
	 * Looks up and caches the widgets, mostly from mChildView. It sets the default wallpaper
	 * before trying the saved one, so the header never stays empty, and hides the title bar
	 * through the animator until message 20 makes it visible.
	 */
	private void findWidget() {
		head_img = (ImageView) mChildView.findViewById(R.id.head_img);
		me_lianai_tv = (TextView) mChildView.findViewById(R.id.me_lianai_tv);
		me_title_tv = (TextView) mChildView.findViewById(R.id.me_title_tv);

		me_vip_ll = (LinearLayout) mChildView.findViewById(R.id.me_vip_ll);
		me_vip_tv = (TextView) mChildView.findViewById(R.id.me_vip_tv);
		vip_img = (ImageView) mChildView.findViewById(R.id.vip_img);

		me_gift_ll = (LinearLayout) mChildView.findViewById(R.id.me_gift_ll);
		me_gift_tv = (TextView) mChildView.findViewById(R.id.me_gift_tv);

		me_medal_ll = (LinearLayout) mChildView.findViewById(R.id.me_medal_ll);
		me_medal_tv = (TextView) mChildView.findViewById(R.id.me_medal_tv);
		ic_medal_point = (ImageView) mChildView
				.findViewById(R.id.ic_medal_point);

		me_money_ll = (RelativeLayout) mChildView
				.findViewById(R.id.me_money_ll);
		me_loveme_tv = (TextView) mChildView.findViewById(R.id.me_loveme_tv);

		me_prop_ll = (LinearLayout) mChildView.findViewById(R.id.me_prop_ll);
		me_prop_unread_tv = (TextView) mChildView
				.findViewById(R.id.me_prop_unread_tv);

		star_ll = (LinearLayout) mChildView.findViewById(R.id.star_ll);

		vip_img2 = (ImageButton) mChildView.findViewById(R.id.vip_img2);
		auth_img = (ImageButton) mChildView.findViewById(R.id.auth_img);
		god_img = (ImageButton) mChildView.findViewById(R.id.god_img);
		star_rich_img = (ImageButton) mChildView
				.findViewById(R.id.star_rich_img);
		star_charm_img = (ImageButton) mChildView
				.findViewById(R.id.star_charm_img);
		star_celebrity_img = (ImageButton) mChildView
				.findViewById(R.id.star_celebrity_img);
		star_love_img = (ImageButton) mChildView
				.findViewById(R.id.star_love_img);
		star_gift_img = (ImageButton) mChildView
				.findViewById(R.id.star_gift_img);

		me_visitors_ll = (LinearLayout) mChildView
				.findViewById(R.id.me_visitors_ll);
		me_visit_tv = (TextView) mChildView.findViewById(R.id.me_visit_tv);

		me_signin_ll = (LinearLayout) mChildView
				.findViewById(R.id.me_signin_ll);
		me_signin_tv = (TextView) mChildView.findViewById(R.id.me_signin_tv);

		me_setting_ll = (LinearLayout) mChildView
				.findViewById(R.id.me_setting_ll);
		me_set_new_tv = (TextView) mChildView.findViewById(R.id.me_set_new_tv);

		bind_phone_tip = (LinearLayout) mChildView
				.findViewById(R.id.bind_phone_tip);

		me_recommend_ll = (LinearLayout) mChildView
				.findViewById(R.id.me_recommend_ll);
		ic_recommend_point = (ImageView) mChildView
				.findViewById(R.id.ic_recommend_point);

		me_charm_point_ll = (LinearLayout) mChildView
				.findViewById(R.id.me_charm_point_ll);

		level_title_ll = (LinearLayout) mChildView
				.findViewById(R.id.level_title_ll);
		level_tag_tv = (TextView) mChildView.findViewById(R.id.level_tag_tv);
		level_tv = (TextView) mChildView.findViewById(R.id.level_tv);
		titel_tv = (TextView) mChildView.findViewById(R.id.titel_tv);

		me_profit_ll = (LinearLayout) mChildView
				.findViewById(R.id.me_profit_ll);
		me_wallet_ll = (LinearLayout) mChildView
				.findViewById(R.id.me_wallet_ll);
		me_profit_tv = (TextView) mChildView.findViewById(R.id.me_profit_tv);
		me_wallet_tv = (TextView) mChildView.findViewById(R.id.me_wallet_tv);

		wallet_img = (ImageView) mChildView.findViewById(R.id.wallet_img);
		iv_charm_point[0] = (ImageView) mChildView
				.findViewById(R.id.iv_charm_point_1);
		iv_charm_point[1] = (ImageView) mChildView
				.findViewById(R.id.iv_charm_point_2);
		iv_charm_point[2] = (ImageView) mChildView
				.findViewById(R.id.iv_charm_point_3);

		title_ll = (LinearLayout) view.findViewById(R.id.title_ll);
		wallpaper_rl = (RelativeLayout) mChildView
				.findViewById(R.id.wallpaper_rl);
		wallpaper_rl.setBackgroundDrawable(new BitmapDrawable(Commtool
				.getDefaultImage(getActivity(), R.drawable.bg_test)));
		viewPropertyAnimator = ViewPropertyAnimator.animate(title_ll);
		// A 1 ms fade to alpha 0 hides the title bar almost at once.
		viewPropertyAnimator.setDuration(1).alpha(0.0f);

		handler.sendEmptyMessageDelayed(20, 500);

		// Wallpaper URL taken from the stored user info's background.
		loadWall_paper(userconfigShareprefence.getUserinfo().getBackground());

	}

	/**
	 * 设置头衔
	 */
	private void setTitleInfo() {
		// level_tag_tv is made visible first so each call starts from a shown tag. Title type 1
		// shows the wealth title; from rich level 15 up, only the special background is shown and
		// every text is hidden. Other types show the glamour title. Levels below 10 get two
		// trailing spaces: level 7 becomes "7  " and level 12 stays "12".
		level_tag_tv.setVisibility(View.VISIBLE);
		UserInfo info = userconfigShareprefence.getUserinfo();
		if (info.getTitleType() == 1) {
			if (info.getRichLevel() >= 15) {
				level_title_ll.setBackgroundResource(R.drawable.bg_caifu_title_15);
				level_tv.setVisibility(View.GONE);
				titel_tv.setVisibility(View.GONE);
				level_tag_tv.setVisibility(View.GONE);
			} else {
				level_title_ll.setBackgroundResource(R.drawable.bg_caifu_title);
				level_tv.setText(info.getRichLevel() > 9 ? ""
						+ info.getRichLevel() : info.getRichLevel() + "  ");
				titel_tv.setText(Commtool.getRichTitle(info.getRichLevel()));
				titel_tv.setTextColor(getResources().getColor(
						R.color.color_caifu));
				level_tv.setVisibility(View.VISIBLE);
				titel_tv.setVisibility(View.VISIBLE);
			}

		} else {
			level_title_ll.setBackgroundResource(R.drawable.bg_meili_title);
			level_tv.setText(info.getGlamourLevel() > 9 ? ""
					+ info.getGlamourLevel() : info.getGlamourLevel() + "  ");
			titel_tv.setText(Commtool.getGlamourTitle(info.getGlamourLevel()));

			titel_tv.setTextColor(getResources()
					.getColor(R.color.color_meili));
		}
	}

	/**
	 * Reads the stored "Head" URL and downloads it into head_img only when it differs from
	 * mHeadUrl, then records it, so repeated resumes and broadcasts don't reload an unchanged
	 * avatar.
	 */
	private void setHeadInfo() {

		// 加载头像
		if (!android.text.TextUtils.equals(mHeadUrl, SharedPreEditor.getUserInfo(
				XiehouApplication.getInstance(), "Head"))) {
			imageLoader.download(SharedPreEditor.getUserInfo(
					XiehouApplication.getInstance(), "Head"), head_img);
			mHeadUrl = SharedPreEditor.getUserInfo(
					XiehouApplication.getInstance(), "Head");
		}

	}

	private void setsetHeadDecoration() {
	}

	/**
	 * Attaches this fragment as the click listener of every row, writes the account number label
	 * from the stored Uid, and fills the preference-backed sections through setData.
	 */
	private void initWidget() {
		me_vip_ll.setOnClickListener(this);
		me_gift_ll.setOnClickListener(this);
		me_medal_ll.setOnClickListener(this);
		me_money_ll.setOnClickListener(this);
		me_prop_ll.setOnClickListener(this);
		star_ll.setOnClickListener(this);
		me_visitors_ll.setOnClickListener(this);
		me_signin_ll.setOnClickListener(this);
		me_setting_ll.setOnClickListener(this);
		bind_phone_tip.setOnClickListener(this);
		me_recommend_ll.setOnClickListener(this);
		me_charm_point_ll.setOnClickListener(this);

		me_lianai_tv.setText("恋恋号："
				+ SharedPreEditor.getUserInfo(getActivity(), "Uid"));

		head_img.setOnClickListener(this);
		me_profit_ll.setOnClickListener(this);
		me_wallet_ll.setOnClickListener(this);
		level_title_ll.setOnClickListener(this);

		setData();

		me_set_new_tv.setVisibility(View.GONE);

	}

	/**
	 * Builds a long-press listener that copies the given text to the clipboard and shows a toast.
	 * It returns true even when the text is null, so the long press is consumed either way.
	 */
	public View.OnLongClickListener getonLongClickListener(final String text) {
		return new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (text != null) {
					ClipboardManager clipboard = (ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
					XiehouApplication.getInstance().showToast(
							"恋恋号已经复制到剪贴板");
				}
				return true;
			}
		};
	}

	/**
	 * Wallet shows the "diamond" value and profit shows "me_coin_data", both 0 when unset. The
	 * wallet dot appears when "me_account_new" is above 0 and is cleared by the wallet tap in
	 * onClick.
	 */
	private void setMoneyData() {
		me_wallet_tv.setText(""
				+ userconfigShareprefence.getIntValue("diamond", 0));
		me_profit_tv.setText(userconfigShareprefence.getIntValue(
				"me_coin_data", 0) + "");

		wallet_img.setVisibility(userconfigShareprefence.getIntConfig(
				"me_account_new", 0) > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The icon is shown and the text hidden before Commtool.setVipBg runs, so the visibility check
	 * after it reflects only this call; if setVipBg hid the icon, the VIP text is shown instead.
	 */
	private void changeViplevel() {
		int viplevel = userconfigShareprefence.getIntValue("vipLevel", 0);

		vip_img.setVisibility(View.VISIBLE);
		me_vip_tv.setVisibility(View.GONE);

		Commtool.setVipBg(viplevel, vip_img);

		if (vip_img.getVisibility() == View.GONE) {
			me_vip_tv.setText(Commtool.getVipText(viplevel));
			me_vip_tv.setVisibility(View.VISIBLE);
		}
	}

	private void setGiftData() {
		me_gift_tv.setText(""
				+ userconfigShareprefence.getIntValue("giftCount", 0));
	}

	private void setMedalData() {
		me_medal_tv.setText(""
				+ userconfigShareprefence.getIntValue("title_count", 0));

		ic_medal_point.setVisibility(userconfigShareprefence.getIntConfig(
				"medal_new", 0) > 0 ? View.VISIBLE : View.GONE);
	}

	private void setLikeMeData() {
		me_loveme_tv.setText(""
				+ userconfigShareprefence.getIntValue("fanCount", 0));
	}

	/**
	 * The prop row's unread marker follows the "me_gift_new" flag; the prop tap clears that flag.
	 */
	private void changeAccount() {
		me_prop_unread_tv
				.setVisibility(userconfigShareprefence.getIntConfig(
						"me_gift_new", 0) > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows "+N" when the unread visit count is above 0, for example 3 gives "+3", and blank text
	 * otherwise; the visitors tap resets it to 0.
	 */
	private void changeVisitCount() {
		me_visit_tv
				.setText(userconfigShareprefence.getIntConfig("visit_count", 0) > 0 ? "+"
						+ userconfigShareprefence
								.getIntConfig("visit_count", 0) : "");
	}

	/**
	 * Compares today's date with the stored "sign_date". If they differ, it shows the unsigned
	 * label; otherwise it shows this month's count from "sign_count", which the 1204 handler
	 * stores.
	 */
	private void setSignin() {
		if (!Commtool.isToday(Commtool.getCurrentdate(),
				userconfigShareprefence.getConfig("sign_date", null))) {
			me_signin_tv.setText("今日未签到");
			me_signin_tv.setTextColor(getResources().getColor(
					R.color.unsignin_color));
		} else {
			me_signin_tv.setText("本月已签到"
					+ userconfigShareprefence.getIntConfig("sign_count", 0)
					+ "天");
			me_signin_tv.setTextColor(getResources().getColor(
					R.color.auxi_text_color));
		}

	}

	/**
	 * Reports a key and value for the current account under tag 1333. despatch forwards the reply
	 * as message 1333, which the handler matches to no branch, so its only effect there is
	 * clearing the loading flag and the dialog.
	 */
	private void changeData(String key, int value) {

		UserinfoOperation userinfoOperation = new UserinfoOperation(
				getActivity(), this, 1333);

		userinfoOperation.updateMeLiananState(
				SharedPreEditor.getUserInfo(getActivity(), "Uid"),
				SharedPreEditor.getUserInfo(getActivity(), "loginCode"), key,
				value);
	}

	/**
	 * The binding tip is shown only while "bind_phone" is 0; the "com.xiehou.bind_phone" broadcast
	 * re-runs this check.
	 */
	private void changeBind() {
		if (userconfigShareprefence.getIntConfig("bind_phone", 0) == 0) {
			bind_phone_tip.setVisibility(View.VISIBLE);
		} else {
			bind_phone_tip.setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws the VIP, gift, medal, fan and sign-in sections from preferences; called from
	 * onResume and after a 1301 reply that carries dynamic data.
	 */
	private void setDainicData() {
		userconfigShareprefence.getIntValue("titleType", 0);

		changeViplevel();
		setGiftData();
		setMedalData();
		setLikeMeData();
		setSignin();

	}

	/**
	 * Reads a comma-separated list of image URLs. Slots past the list length are hidden, and at
	 * most three are downloaded. For example "a,b" hides the third slot and loads two; with four
	 * or more URLs the first loop is skipped and the second stops at three. An empty value hides
	 * the whole row.
	 */
	private void setCharmPointData() {
		String heads = userconfigShareprefence.getConfig(
				"user_info_charm_point_broad", "");
		if (StringUtils.isEmpty(heads)) {
			me_charm_point_ll.setVisibility(View.GONE);
		} else {
			String[] head = heads.split(",");
			me_charm_point_ll.setVisibility(View.VISIBLE);
			for (int i = head.length; i < 3; i++) {
				iv_charm_point[i].setVisibility(View.GONE);
			}
			for (int i = 0; i < head.length && i < iv_charm_point.length; i++) {
				imageLoader.download(head[i], iv_charm_point[i]);
			}
		}
	}

	/**
	 * Fills the sections that only need preferences, with no network request.
	 */
	private void setData() {
		changeVisitCount();
		changeAccount();
		setSignin();
		setTitleInfo();
		setHeadInfo();
		setMoneyData();
	}

	/**
	 * Each resume asks for fresh level details (tag 1339), then redraws the preference-backed
	 * sections and sets the title to the stored username.
	 */
	@Override
	public void onResume() {
		super.onResume();

		getData();
		changeBind();
		setDainicData();
		setsetHeadDecoration();
		me_recommend_ll.setVisibility(View.GONE);
		title_tv.setText(SharedPreEditor.getUserInfo(
				XiehouApplication.getInstance(), "username"));
		setMoneyData();
	}

	/**
	 * Routes every registered tap by view id. Several cases also clear an unread marker in
	 * preferences and broadcast "com.xiehou.action.lianai_me_unread" with type 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.head_img:
		case R.id.title_right_tv: {
			Intent it = new Intent(getActivity(), UserInfoSelfActivity.class);
			startActivity(it);
			break;
		}
		// The saved binding flag chooses the screen: the bind-phone page while it is 0, the
		// already-bound settings page otherwise.
		case R.id.bind_phone_tip:
			if (userconfigShareprefence.getIntConfig("bind_phone", 0) == 0) {
				Intent it = new Intent(getActivity(), BindPhoneActivity.class);
				it.putExtra("page_bind", true);
				startActivity(it);
				break;
			} else {
				Intent it = new Intent(getActivity(),
						SettingHasbindActivity.class);
				startActivity(it);
				break;
			}

		case R.id.me_gift_ll: {
			Intent it = new Intent(getActivity(), GiftReceiveActivity.class);
			it.putExtra("self", true);
			it.putExtra("uid", SharedPreEditor.getUserInfo(getActivity(), "Uid"));
			startActivity(it);
			break;
		}

		case R.id.me_medal_ll: {
			Intent it = new Intent(getActivity(), UserTitleListActivity.class);
			it.putExtra("self", true);
			it.putExtra("uid", SharedPreEditor.getUserInfo(getActivity(), "Uid"));
			startActivity(it);
			// The medal dot is cleared only if it is showing, so the preference reset and the
			// unread broadcast happen once per new medal.
			if (ic_medal_point.getVisibility() == View.VISIBLE) {
				ic_medal_point.setVisibility(View.GONE);
				userconfigShareprefence.setIntConfig("medal_new", 0);
				Intent visitIntent = new Intent(
						"com.xiehou.action.lianai_me_unread");
				visitIntent.putExtra("type", 1);
				getActivity().sendBroadcast(visitIntent);
			}
			break;
		}

		case R.id.me_money_ll: {
			Intent it = new Intent(getActivity(), FansConcernActivity.class);
			it.putExtra("type", 3);
			startActivity(it);

			break;
		}

		case R.id.me_vip_ll: {

			Intent it = new Intent(getActivity(), VipMainActivity.class);
			startActivity(it);

			// The VIP badge is redrawn right after the VIP screen is started, from the value
			// stored at that moment.
			changeViplevel();

			Intent vipIntent = new Intent("com.xiehou.action.lianai_me_unread");
			vipIntent.putExtra("type", 1);
			getActivity().sendBroadcast(vipIntent);
			break;
		}

		case R.id.me_prop_ll: {
			// Only when the "new" flag is set is the server told and the flag cleared; the marker
			// is hidden and a broadcast sent whatever its state.
			if (userconfigShareprefence.getIntConfig("me_gift_new", 0) > 0) {
				changeData("gift", 0);
				userconfigShareprefence.setIntConfig("me_gift_new", 0);
				Intent itIntent = new Intent(
						"com.xiehou.action.lianai_me_unread");
				itIntent.putExtra("type", 1);
				getActivity().sendBroadcast(itIntent);
			}
			me_prop_unread_tv.setVisibility(View.GONE);

			Intent propIntent = new Intent(
					"com.xiehou.action.lianai_me_unread");
			propIntent.putExtra("type", 1);
			getActivity().sendBroadcast(propIntent);

			Intent it = new Intent(getActivity(), PropMarketActivity.class);
			startActivity(it);
			break;
		}
		case R.id.me_visitors_ll: {
			// Resets the unread visit count before the list opens, so the label is already blank
			// when the user returns.
			userconfigShareprefence.setIntConfig("visit_count", 0);
			me_visit_tv.setText("");
			Intent it = new Intent(getActivity(), VisitListActivity.class);
			startActivity(it);

			Intent visitIntent = new Intent(
					"com.xiehou.action.lianai_me_unread");
			visitIntent.putExtra("type", 1);
			getActivity().sendBroadcast(visitIntent);
			break;
		}

		case R.id.me_signin_ll:
			// The loading flag blocks a second sign-in request while one is pending; the handler
			// clears it on any message, including the 100000 error.
			if (!loading) {
				userconfigShareprefence
						.addOneClick(ClickAnalysisConfigs.PAGE_HOUSE05, 0);
				loading = true;
				CommLoadingDialog.showDialog(getActivity(), null,
						R.string.loading_data);
				MainPageOperation mainPageOperation = new MainPageOperation(
						getActivity(), this, 1204);
				mainPageOperation.LoginAwardOperation(
						SharedPreEditor.getUserInfo(getActivity(), "Uid"),
						SharedPreEditor.getUserInfo(getActivity(), "loginCode"));
			}
			break;

		case R.id.me_setting_ll: {
			userconfigShareprefence
					.addOneClick(ClickAnalysisConfigs.PAGE_HOUSE02, 0);
			Intent it = new Intent(getActivity(), SettingActivity.class);
			startActivity(it);
			break;
		}
		case R.id.level_title_ll: {
			Intent it = new Intent(getActivity(), UserLevelDetailActivity.class);
			it.putExtra("self", true);
			it.putExtra("userInfo", userconfigShareprefence.getUserinfo());
			it.putExtra("edit", true);
			// The level screen gets the stored title type together with the full stored user info
			// and the self and edit flags.
			it.putExtra("titleType",
					userconfigShareprefence.getIntValue("titleType", 0));
			startActivity(it);
			break;
		}
		case R.id.star_ll: {
			Intent it = new Intent(getActivity(),
					UserinfoTitleIntroduceActivity.class);
			startActivity(it);
			break;
		}

		case R.id.me_charm_point_ll:
			userconfigShareprefence.addOneClick(
					ClickAnalysisConfigs.ME_CHARM_POINT, 0);
			// This declaration sits at switch-block scope, so the two cases after it reuse it by
			// assignment; moving those cases above this one would stop them compiling.
			Intent it = new Intent(getActivity(), CharmPointListActivity.class);
			startActivity(it);
			break;

		case R.id.me_profit_ll:
			userconfigShareprefence
					.addOneClick(ClickAnalysisConfigs.ME_PROFIT, 0);

			it = new Intent(getActivity(), ProfitActivity.class);
			startActivity(it);
			break;
		case R.id.me_wallet_ll:

			if (wallet_img.getVisibility() == View.VISIBLE) {
				userconfigShareprefence.setIntConfig("me_account_new", 0);
				wallet_img.setVisibility(View.GONE);
			}

			it = new Intent(getActivity(), RechargeMainActivity.class);
			startActivity(it);

			break;


		default:
			break;
		}

	}

	/**
	 * Requests the user's own level details under tag 1339; despatch sends the reply to the 1339
	 * branch of the handler.
	 */
	private void getData() {

		UserinfoOperation userinfoOperation = new UserinfoOperation(
				getActivity(), this, 1339);

		userinfoOperation.getLevelDetailSelf(SharedPreEditor.getUserInfo(
				getActivity(), "Uid"), 6);

	}

	/**
	 * A detached fragment ignores broadcasts. For change_data, type 0 refreshes the avatar, 5 the
	 * VIP badge, and 2 and 6 both refresh the visit count and re-broadcast the unread event; other
	 * types do nothing. change_data_total refreshes the prop marker, sign-in and fan count, and
	 * bind_phone refreshes the binding tip.
	 */
	@Override
	public void onReceive(Intent intent) {

		if (getActivity() == null) {
			return;
		}

		if (intent.getAction().equals("com.xiehou.action.me.change_data")) {
			int type = intent.getIntExtra("type", 0);
			if (type == 0) {
				setHeadInfo();
			}
			if (type == 2) {
				changeVisitCount();
				Intent visitIntent = new Intent(
						"com.xiehou.action.lianai_me_unread");
				visitIntent.putExtra("type", 1);
				getActivity().sendBroadcast(visitIntent);
			}

			if (type == 5) {
				changeViplevel();
			}
			if (type == 6) {
				changeVisitCount();
				Intent visitIntent = new Intent(
						"com.xiehou.action.lianai_me_unread");
				visitIntent.putExtra("type", 1);
				getActivity().sendBroadcast(visitIntent);
			}

		}

		else if (intent.getAction().equals(
				"com.xiehou.action.me.change_data_total")) {
			changeAccount();
			setSignin();
			setLikeMeData();
		}

		else if (intent.getAction().equals("com.xiehou.bind_phone")) {
			changeBind();
		}

	}

	/**
	 * Gets the request tag in what and posts a message with that tag to the handler, so view
	 * updates run on the handler's thread whatever thread calls this. Only 1204 also sends
	 * otherMsg in the bundle under "other_msg", with offset in arg1 and status code in arg2; 1339
	 * and other tags carry only data.
	 */
	@Override
	public void despatch(Object data, Object otherMsg, Object extra, int what,
			int statusCode, int offset) {
		if (what == 1204) {
			Message message = new Message();
			message.what = 1204;

			Bundle bundle = new Bundle();
			bundle.putSerializable("other_msg", (java.io.Serializable) otherMsg);
			message.setData(bundle);
			message.arg1 = offset;
			message.arg2 = statusCode;
			message.obj = data;
			handler.sendMessage(message);

		} else if (what == 1339) {

			Message message = new Message();
			message.obj = data;
			message.what = 1339;
			handler.sendMessage(message);

		} else {
			Message message = new Message();
			message.obj = data;
			message.what = what;
			handler.sendMessage(message);
		}

	}

	/**
	 * Only errors whose offset is 1204 become message 100000 with the error text; errors for other
	 * requests post nothing.
	 */
	@Override
	public void handleErrorInfo(String info, int statusCode, int offset) {
		if (offset == 1204) {
			Message message = new Message();
			message.what = 100000;

			message.obj = info;
			handler.sendMessage(message);
		}

	}

}
