/*
 * Shows a couple's marriage screen, either for the signed-in user or for another user, depending
 * on the "self" extra, and lets the user act on it. onCreate wires the widgets and the broadcast
 * receiver, then getData sends a MarryOperation request. That request reports back through
 * despatch or handleErrorInfo, which post a Message, keyed by request code, to the handler built
 * in initHandler; the handler then repaints through setMarryInfo or updates the blessing list.
 * marryInfo, blessList, pageNum, hasMore and the inherited loading flag are shared by the click
 * listeners, the scroll listeners and that handler. setMarryInfo picks the single, engaged or
 * married layout from the marry level and stores relationship values in UserconfigShareprefence,
 * where the fee dialogs read them later.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.XiehouActivity;
import os.xiehou360.im.mei.activity.tree.LoadingTreeActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.CommentAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.FreshScrollView;
import os.xiehou360.im.mei.widget.FreshScrollView.OnRefreshListener;
import os.xiehou360.im.mei.widget.FreshScrollView.OnScrollToBottomListener;
import os.xiehou360.im.mei.widget.MarryViewSelfLayout;
import os.xiehou360.im.mei.widget.MarryViewSendText;
import os.xiehou360.im.mei.widget.MessageTextWatcher;
import os.xiehou360.im.mei.widget.MyListview;

/**
 * Implements HttpMsg so MarryOperation requests can call back despatch and handleErrorInfo, and
 * IBroadcastReceiveListener so baseReceiver can hand intents to onReceive.
 */
public class MarryMainActivity extends BaseActivity implements OnClickListener, HttpMsg, IBroadcastReceiveListener {

	private BaseReceiver baseReceiver;
	private UserconfigShareprefence userconfigShareprefence;
	private ImgHandler mImgHandler;// 图片处理类
	private ImageLoader imageLoader;
	// 输入框表情
	private FileCacheUtil fileCacheUtil;
	private FaceUtil faceUtil;

	/**
	 * Reused by many onClick branches to hold the Intent being launched; it keeps no state between
	 * clicks.
	 */
	private Intent it;
	private FreshScrollView fresh_scrollview;
	private MarryViewSendText marryViewSendText;
	private View marry_main_view;
	private RelativeLayout wallpaper_rl;

	private ImageView tree_img, ic_tree_point;
	private LinearLayout marry_value_ll;
	private TextView marry_level_tv, marry_value_tv;
	private FrameLayout head_fl1;
	private ImageView head_img1;
	private FrameLayout head_fl2;
	private ImageView head_img2;
	private View bless_close_view;
	private LinearLayout unmarried_ll, married_ll;
	private MarryViewSelfLayout marryViewSelfLayout;
	private TextView single_name_tv, single_day_tv, name_tv, marry_title_tv, marry_day_tv, bless_tv, close_tv;

	private LinearLayout marry_other_ll, marry_bless_other_ll, marry_certificate_other_ll, marry_identify_other_ll;
	private TextView marry_bless_tv, marry_certificate_tv, marry_identify_tv, count_tv;
	private MyListview my_listview;

	private WallpaperUtil wallpaperUtil;
	// 对方和自己的信息传值传递信息
	private MarryInfo marryInfo;// 婚姻基本信息
	/**
	 * True when the screen shows the signed-in user's own relationship; it defaults to true when
	 * the extra is missing. It picks the request code in getData and the layout branch in
	 * setMarryInfo.
	 */
	private boolean self;
	/**
	 * Id of the user being viewed, taken from the launching intent; getData sends it only when
	 * self is false.
	 */
	private String uid;

	/**
	 * Last blessing page received. Each 2250 reply overwrites it from arg1, and the next request
	 * asks for pageNum + 1.
	 */
	private int pageNum = 1;
	/**
	 * Replaced wholesale by 2200/2201 replies and by page 1 of 2250 replies, so the handler passes
	 * each new reference to the adapter through setCommentList.
	 */
	private List<UserPhotoReply> blessList = new ArrayList<UserPhotoReply>();// 祝福列表

	/**
	 * Confirmation dialog, created lazily by whichever path needs it first and then reused.
	 */
	private CommDialog commDialog;
	/**
	 * List dialog shared by the operation menu and the photo-source picker; showPicDialog(false)
	 * swaps the items of the instance already on screen.
	 */
	private CommListviewDialog commListviewDialog;
	private CommentAdapter commentAdapter;

	/**
	 * Menu shown by the title-bar button when not married (level 0 or below) and the break state
	 * is 0. Each string is also the tag that onItemClickListener compares against, so renaming one
	 * means changing the matching branch.
	 */
	String[] operation2 = new String[] { "解除婚约" };
	/**
	 * Menu for a married couple whose break state is 0.
	 */
	String[] operation3 = new String[] { "离婚", "更换背景" };

	/**
	 * Used instead of operation2 once the break state is nonzero; the handler sets it to -1 after
	 * a request to end the engagement has been sent.
	 */
	String[] operation4 = new String[] { "强制解除婚约" };
	/**
	 * Used instead of operation3 once the break state is nonzero, for example after a divorce
	 * request has been sent.
	 */
	String[] operation5 = new String[] { "强制离婚", "更换背景" };

	// Handler
	private Handler handler;
	/**
	 * Receives what=20 from loadImage's worker thread after a wallpaper has been downloaded and
	 * saved, then applies the cached file on the main thread. It looks up
	 * marryInfo.getBackground() at that moment rather than msg.obj, so the newest background wins.
	 * A null drawable leaves the current background in place.
	 */
	private Handler myhHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 20) {
				BitmapDrawable bm = wallpaperUtil.getLocalWallpaper(marryInfo.getBackground());
				if (bm != null) {
					wallpaper_rl.setBackgroundDrawable(bm);
				}
			}

		}
	};

	/**
	 * Footer tap that loads the next blessing page. It applies the same guards as the
	 * scroll-to-bottom listener: no request in flight, more pages expected, and a non-empty list.
	 */
	View.OnClickListener moreDataClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!loading && hasMore && blessList.size() > 0) {
				my_listview.setFootLoading();
				getCommList(pageNum + 1);
			}
		}
	};

	/**
	 * True only when the last page received held more than 10 items; paging checks it before
	 * asking for another page.
	 */
	private boolean hasMore;
	/**
	 * Handles the photo-source list opened by showPicDialog. The item tag picks the camera ("拍照")
	 * or the album ("相册") through ImgHandler, and the chosen image comes back in onActivityResult.
	 */
	AdapterView.OnItemClickListener onItemClickListener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			commListviewDialog.dismiss();
			Object object = view.getTag(R.string.app_name);
			if (object != null) {
				String tag = String.valueOf(object);
				if (tag.equals("拍照")) {
					mImgHandler.chooseFromPhoto();
				} else if (tag.equals("相册")) {
					mImgHandler.chooseFromPic();
				}
			}
		}
	};
	/**
	 * Handles the operation menu. A null tag only closes the menu. Plain actions confirm through
	 * commDialog with getOperationClick type 1 (end engagement) or type 2 (divorce). Forced
	 * actions go to showForceDialog1 or showForceDialog2, which quote a fee. "更换背景" keeps the
	 * dialog open and swaps its items to the photo sources through showPicDialog(false).
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object object = view.getTag(R.string.app_name);
			if (object == null) {
				commListviewDialog.dismiss();
			} else {
				String tag = String.valueOf(object);
				if (tag.equals("强制解除婚约")) {
					commListviewDialog.dismiss();
					showForceDialog1();
				} else if (tag.equals("解除婚约")) {
					commListviewDialog.dismiss();
					if (commDialog == null) {
						commDialog = new CommDialog(MarryMainActivity.this);
					}
					commDialog.showDialogComm(getOperationClick(1), 45, null, null);
				} else if (tag.equals("强制离婚")) {
					commListviewDialog.dismiss();
					showForceDialog2();
				} else if (tag.equals("离婚")) {
					commListviewDialog.dismiss();
					if (commDialog == null) {
						commDialog = new CommDialog(MarryMainActivity.this);
					}
					commDialog.showDialogComm(getOperationClick(2), 46, null, null);
				} else if (tag.equals("更换背景")) {
					showPicDialog(false);
				}
			}
		}
	};

	/**
	 * Detail button of the level-explanation dialog opened from marry_value_ll. It closes that
	 * dialog and opens the help page, with its title, in GeneralWebViewActivity.
	 */
	OnClickListener marryClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			Intent it = new Intent(MarryMainActivity.this, GeneralWebViewActivity.class);
			it.putExtra("url", "http://mob.app.example/mobile/helper/marriage/marriage7.html");
			it.putExtra("name", "恩爱等级");
			startActivity(it);
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate; the null check covers an onCreate that
		// never reached that point.
		super.onDestroy();
		System.gc();
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marry_main);
		uid = getIntent().getStringExtra("uid");
		self = getIntent().getBooleanExtra("self", true);

		faceUtil = new FaceUtil(this);
		fileCacheUtil = XiehouApplication.getInstance().getFileCacheUtil();
		XiehouApplication.getInstance().recentFaceInfos = (List) fileCacheUtil.readObjectFromFile(4, new ArrayList());
		imageLoader = ImageLoader.getInstance(getApplicationContext());

		userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
		baseReceiver = new BaseReceiver(this, this);
		mImgHandler = new ImgHandler(this, MutilMediaType.marryBackground);

		String[] fiter = new String[] { "com.xiehou.marry.data_change", "com.xiehou.marry.wedding_begin", "com.xiehou.marry.bless_count" };
		baseReceiver.register(fiter);

		wallpaperUtil = new WallpaperUtil(5);
		initHandler();
		findWidget();
		initWidget();
		getData(true);

	}

	private void getData(boolean progress_title) {
		// Sets loading before sending. The handler calls setUnloading for every reply, including
		// errors, which ends this state.
		this.progress_title.setVisibility(View.VISIBLE);
		loading = true;
		// Uses request code 2200 for one's own info and 2201 for another user's; both reach the
		// same handler case. For one's own info the target uid is sent as null.
		MarryOperation marryOperation = new MarryOperation(getApplicationContext(), this, self ? 2200 : 2201);
		marryOperation.getMarryInfo(getMyUid(), self ? null : uid, getLoginKey(), self);

	}

	/**
	 * marry_view_main is inflated separately and not attached here; initWidget puts it into
	 * fresh_scrollview with addChild. findTitleView fills the inherited title fields that
	 * initWidget uses.
	 */
	private void findWidget() {
		findTitleView();
		fresh_scrollview = (FreshScrollView) findViewById(R.id.fresh_scrollview);
		marryViewSendText = (MarryViewSendText) findViewById(R.id.marryview_sendtext);

		marry_main_view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.marry_view_main, null);
		wallpaper_rl = (RelativeLayout) marry_main_view.findViewById(R.id.wallpaper_rl);
		tree_img = (ImageView) marry_main_view.findViewById(R.id.tree_img);
		ic_tree_point = (ImageView) marry_main_view.findViewById(R.id.ic_tree_point);

		marry_value_ll = (LinearLayout) marry_main_view.findViewById(R.id.marry_value_ll);
		marry_level_tv = (TextView) marry_main_view.findViewById(R.id.marry_level_tv);
		marry_value_tv = (TextView) marry_main_view.findViewById(R.id.marry_value_tv);

		head_fl1 = (FrameLayout) marry_main_view.findViewById(R.id.head_fl1);
		head_img1 = (ImageView) marry_main_view.findViewById(R.id.head_img1);

		head_fl2 = (FrameLayout) marry_main_view.findViewById(R.id.head_fl2);
		head_img2 = (ImageView) marry_main_view.findViewById(R.id.head_img2);

		unmarried_ll = (LinearLayout) marry_main_view.findViewById(R.id.unmarried_ll);
		single_name_tv = (TextView) marry_main_view.findViewById(R.id.single_name_tv);
		single_day_tv = (TextView) marry_main_view.findViewById(R.id.single_day_tv);

		married_ll = (LinearLayout) marry_main_view.findViewById(R.id.married_ll);
		name_tv = (TextView) marry_main_view.findViewById(R.id.name_tv);
		marry_title_tv = (TextView) marry_main_view.findViewById(R.id.marry_title_tv);
		marry_day_tv = (TextView) marry_main_view.findViewById(R.id.marry_day_tv);
		bless_tv = (TextView) marry_main_view.findViewById(R.id.bless_tv);
		close_tv = (TextView) marry_main_view.findViewById(R.id.close_tv);
		bless_close_view = marry_main_view.findViewById(R.id.bless_close_view);

		marryViewSelfLayout = (MarryViewSelfLayout) marry_main_view.findViewById(R.id.marryview_selflayout);

		marry_other_ll = (LinearLayout) marry_main_view.findViewById(R.id.marry_other_ll);
		marry_bless_other_ll = (LinearLayout) marry_main_view.findViewById(R.id.marry_bless_other_ll);
		marry_certificate_other_ll = (LinearLayout) marry_main_view.findViewById(R.id.marry_certificate_other_ll);
		marry_identify_other_ll = (LinearLayout) marry_main_view.findViewById(R.id.marry_identify_other_ll);
		marry_bless_tv = (TextView) marry_main_view.findViewById(R.id.marry_bless_tv);
		marry_certificate_tv = (TextView) marry_main_view.findViewById(R.id.marry_certificate_tv);
		marry_identify_tv = (TextView) marry_main_view.findViewById(R.id.marry_identify_tv);

		count_tv = (TextView) marry_main_view.findViewById(R.id.count_tv);
		my_listview = (MyListview) marry_main_view.findViewById(R.id.my_listview);

	}

	private void initWidget() {
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.me_little_love);

		fresh_scrollview.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				progress_title.setVisibility(View.VISIBLE);
				getData(false);
			}
		});

		fresh_scrollview.setOnScrollToBottomLintener(new OnScrollToBottomListener() {
			@Override
			public void onScrollBottomListener(boolean isBottom) {
				if (isBottom) {
					// Scroll paging runs only when viewing another user, because only that layout
					// shows the blessing list. It sets loading here so repeated bottom events do
					// not queue duplicate page requests.
					if (!self && !loading && hasMore && blessList.size() > 0) {
						loading = true;
						my_listview.setFootLoading();
						getCommList(pageNum + 1);
					}
				}
			}
		});

		my_listview.addFootView();
		my_listview.setFootClick(moreDataClickListener);

		// The wallpaper area is a square one screen-width wide. The level badge sits at the right
		// edge, a third of the width down plus 12dp. Example: on a 1080 px wide screen the box is
		// 1080×1080 and the badge's top margin is 360 px plus 12dp.
		LinearLayout.LayoutParams layoutParams_parent = new LinearLayout.LayoutParams(screenWidth, screenWidth);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, screenWidth / 3 + Commtool.dip2px(getApplicationContext(), 12), Commtool.dip2px(getApplicationContext(), 12), 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		marry_value_ll.setLayoutParams(layoutParams);
		wallpaper_rl.setLayoutParams(layoutParams_parent);

		tree_img.setOnClickListener(this);
		marry_value_ll.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		title_right_imagebutton.setOnClickListener(this);
		wallpaper_rl.setOnClickListener(this);
		wallpaper_rl.setBackgroundDrawable(new BitmapDrawable(Commtool.getDefaultImage(getApplicationContext(), R.drawable.bg_test)));
		unmarried_ll.setOnClickListener(this);
		head_fl1.setOnClickListener(this);
		head_fl2.setOnClickListener(this);
		marry_bless_other_ll.setOnClickListener(this);
		marry_certificate_other_ll.setOnClickListener(this);
		marry_identify_other_ll.setOnClickListener(this);

		// Touching the blessing list hides the face panel and the keyboard. It returns false so
		// the list still scrolls and takes clicks.
		my_listview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				marryViewSendText.scrollface_operation.setVisibility(View.GONE);
				Commtool.closeKeybord(MarryMainActivity.this, marryViewSendText.message_et);
				return false;
			}
		});

		// Uses the same third of the screen width as the badge offset above.
		fresh_scrollview.setMarginHieght(screenWidth / 3);
		fresh_scrollview.addChild(marry_main_view, 0);
		// Gives focus to the title text view, keeping it off the message field when the screen
		// opens.
		title_tv.setFocusable(true);
		title_tv.setFocusableInTouchMode(true);
		title_tv.requestFocus();
	}

	/**
	 * Called only right after marryViewSelfLayout.init(), under an isInit() check, so these
	 * listeners are attached once per activity.
	 */
	private void setMarryClick() {
		marryViewSelfLayout.marry_blessing_ll.setOnClickListener(this);
		marryViewSelfLayout.marry_diary_ll.setOnClickListener(this);
		marryViewSelfLayout.marry_certificate_ll.setOnClickListener(this);
		marryViewSelfLayout.marry_identify_ll.setOnClickListener(this);
		marryViewSelfLayout.marry_memoryday_ll.setOnClickListener(this);
	}

	/**
	 * Same once-only pattern for the message bar. It runs after marryViewSendText.init(), when its
	 * child views are used.
	 */
	private void initSendText() {
		marryViewSendText.img_chat_face.setOnClickListener(this);
		marryViewSendText.btn_send_msg.setOnClickListener(this);
		marryViewSendText.message_et.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on ACTION_DOWN, so a tap hides the face panel and opens the keyboard
				// once rather than on every move event. Returning false leaves normal EditText
				// handling, such as cursor placement, intact.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					marryViewSendText.scrollface_operation.setVisibility(View.GONE);
					Commtool.openKeybord(MarryMainActivity.this, marryViewSendText.message_et);
				}
				return false;
			}
		});
		marryViewSendText.message_et.addTextChangedListener(new MessageTextWatcher(marryViewSendText.message_et, marryViewSendText.btn_send_msg).textWatcher);
	}

	/**
	 * Requests one page of blessings for the pair in marryInfo; the reply arrives as code 2250. It
	 * needs marryInfo to be set by an earlier 2200/2201 reply. The parameter shadows the field,
	 * which changes only when the reply arrives.
	 */
	private void getCommList(int pageNum) {
		MarryOperation marryOperation = new MarryOperation(getApplicationContext(), this, 2250);
		marryOperation.getMarrylistOther(1, marryInfo.getUid(), marryInfo.getUidOther(), pageNum, getLoginKey());
	}

	/**
	 * Picks the layout from the marry level: below 0 is single, 0 is engaged, 1 and above is
	 * married. For one's own screen below level 1 it shows the self layout with the unmarried
	 * card. For another user, level 0 hands off to MarryWeddingSiteActivity and closes, and a
	 * level below 0 just closes. At level 1 and above it shows the married card, with the self
	 * layout for one's own screen or the blessing list and input for another user. It ends with
	 * setTreeInfo because tree visibility may have changed.
	 */
	private void setMarryInfo() {
		if (marryInfo == null)
			return;
		// The tree icon is hidden only on one's own screen while engaged.
		if (self && marryInfo.getMarryLevel() == 0) {
			tree_img.setVisibility(View.GONE);
		} else {
			tree_img.setVisibility(View.VISIBLE);
		}

		// The operation button appears only on one's own screen at level 0 or above, that is, when
		// engaged or married.
		title_right_imagebutton.setVisibility(self ? (marryInfo.getMarryLevel() > -1 ? View.VISIBLE : View.GONE) : View.GONE);

		if (marryInfo.getMarryLevel() < 1) {
			if (self) {
				// Single: fills uid, head and name in marryInfo from the locally stored login
				// data, and records level -1 with partner id "0" in the preferences.
				if (marryInfo.getMarryLevel() < 0) {
					if (userconfigShareprefence.getBooleanConfig("marry_guide_tip", true)) {
						userconfigShareprefence.setBooleanConfig("marry_guide_tip", false);
					}
					marryInfo.setUid(getMyUid());
					marryInfo.setHead(SharedPreEditor.getUserInfo(getApplicationContext(), "Head"));
					marryInfo.setName(SharedPreEditor.getUserInfo(getApplicationContext(), "username"));
					userconfigShareprefence.setValue_int("marryLevel", -1);
					userconfigShareprefence.setConfig("marryUid", "0");
				} else {
					userconfigShareprefence.setBooleanConfig("marry_guide_tip", false);
				}

				married_ll.setVisibility(View.GONE);
				marry_other_ll.setVisibility(View.GONE);
				marryViewSelfLayout.setVisibility(View.VISIBLE);
				if (marryViewSelfLayout.isInit() == false) {
					marryViewSelfLayout.init();
					setMarryClick();
				}
				marryViewSelfLayout.setPoint(marryInfo.getMedalCan() > 0, marryInfo.getMarriageCan() > 0);
				unmarried_ll.setVisibility(View.VISIBLE);
				marry_value_ll.setVisibility(View.GONE);
				marryViewSendText.setVisibility(View.GONE);

				single_name_tv.setText(marryInfo.getMarryLevel() == 0 ? "初定终身" : "单身贵族");
				// At level 0 the text reports the days engaged. Otherwise it reports the days
				// single, using 女 when the stored sex is 1 and 男 for anything else.
				single_day_tv.setText(marryInfo.getMarryLevel() == 0 ? ("已定婚" + marryInfo.getSingleDay() + "天，快去准备一场浪漫的婚礼吧") : "已单身" + marryInfo.getSingleDay() + "天，去邂逅一个完美"
						+ (userconfigShareprefence.getIntValue("sex", 0) == 1 ? "女" : "男") + "友结束单身吧");

				imageLoader.download(marryInfo.getHead(), head_img1);
				// Engaged: stores the partner id and the end-engagement fee and currency type,
				// which showForceDialog1 reads later.
				if (marryInfo.getMarryLevel() == 0) {
					userconfigShareprefence.setIntConfig("me_marry_day", -1);
					userconfigShareprefence.setIntConfig("me_single_day", marryInfo.getSingleDay());
					head_fl2.setVisibility(View.VISIBLE);
					imageLoader.download(marryInfo.getHeadOther(), head_img2);
					setBlessCount();
					userconfigShareprefence.setValue_int("marryLevel", 0);
					// The partner is whichever uid is not the signed-in one. Example: uid "A"
					// equals mine and uidOther is "B", so "B" is stored.
					userconfigShareprefence.setConfig("marryUid", marryInfo.getUid().equals(getMyUid()) ? marryInfo.getUidOther() : marryInfo.getUid());

					userconfigShareprefence.setAppInfo_Int("relieve_price", marryInfo.getMarryQuitCost());
					userconfigShareprefence.setAppInfo_Int("relieve_costType", marryInfo.getMarryQuitCostType());
				} else {
					userconfigShareprefence.setIntConfig("me_marry_day", -1);
					userconfigShareprefence.setIntConfig("me_single_day", marryInfo.getSingleDay());
					head_fl2.setVisibility(View.GONE);
					marryViewSelfLayout.bless_unread_tv.setVisibility(View.GONE);
				}
				setOperationContent();
			} else {
				// Another user who is only engaged: passes the current blessList and marryInfo to
				// the wedding site screen, then closes this one.
				if (marryInfo.getMarryLevel() == 0) {// 发过求婚
					Intent itIntent = new Intent(this, MarryWeddingSiteActivity.class);
					itIntent.putExtra("self", self);
					itIntent.putExtra("blessList", (Serializable) blessList);
					itIntent.putExtra("marryInfo", marryInfo);
					startActivity(itIntent);
					MarryMainActivity.this.finish();
				} else {

					MarryMainActivity.this.finish();
				}
			}

		} else {
			married_ll.setVisibility(View.VISIBLE);
			unmarried_ll.setVisibility(View.GONE);
			marry_value_ll.setVisibility(View.VISIBLE);
			marry_value_tv.setText(Commtool.getMarryTitle(marryInfo.getMarryLevel()));
			marry_level_tv.setText("LV." + marryInfo.getMarryLevel());
			name_tv.setText(marryInfo.getName() + "  " + marryInfo.getNameOther());
			marry_title_tv.setText(Commtool.getCloseTitle(marryInfo.getMarryTitle()));
			marry_day_tv.setText(marryInfo.getMarryDay() + "天");
			bless_tv.setText(marryInfo.getBlessCount() + "祝福");
			close_tv.setText(marryInfo.getCloseValue() + "亲密");
			imageLoader.download(marryInfo.getHead(), head_img1);

			head_fl2.setVisibility(View.VISIBLE);
			imageLoader.download(marryInfo.getHeadOther(), head_img2);
			loadWall_paper(marryInfo.getBackground());

			// Own married screen: stores the marriage days and clears the single-day count with
			// -1. It also saves the divorce fee and currency type, which showForceDialog2 reads.
			if (self) {
				userconfigShareprefence.setIntConfig("me_marry_day", marryInfo.getMarryDay());
				userconfigShareprefence.setIntConfig("me_single_day", -1);

				userconfigShareprefence.setBooleanConfig("marry_guide_tip", false);
				name_tv.setText("我们的小爱情");
				marry_other_ll.setVisibility(View.GONE);
				marryViewSelfLayout.setVisibility(View.VISIBLE);
				if (marryViewSelfLayout.isInit() == false) {
					marryViewSelfLayout.init();
					setMarryClick();
				}
				marryViewSelfLayout.setPoint(marryInfo.getMedalCan() > 0, marryInfo.getMarriageCan() > 0);
				setOperationContent();
				setBlessCount();
				marryViewSendText.setVisibility(View.GONE);
				userconfigShareprefence.setValue_int("marryLevel", marryInfo.getMarryLevel());
				userconfigShareprefence.setConfig("marryUid", marryInfo.getUid().equals(getMyUid()) ? marryInfo.getUidOther() : marryInfo.getUid());

				userconfigShareprefence.setAppInfo_Int("divoce_price", marryInfo.getMarryQuitCost());
				userconfigShareprefence.setAppInfo_Int("divoce_costType", marryInfo.getMarryQuitCostType());

			} else {
				// Another user's married screen: shows the counters, the blessing list and the
				// message bar, and reloads blessing page 1 every time the info reloads.
				name_tv.setText(marryInfo.getName() + " 和 " + marryInfo.getNameOther() + " 的小爱情");

				marry_other_ll.setVisibility(View.VISIBLE);
				marryViewSelfLayout.setVisibility(View.GONE);
				marryViewSendText.setVisibility(View.VISIBLE);

				if (marryViewSendText.isInit() == false) {
					marryViewSendText.init();
					initSendText();
				}

				count_tv.setText("已收到" + marryInfo.getBlessCount() + "条祝福");
				setOtherCount();
				bless_tv.setVisibility(View.GONE);
				bless_close_view.setVisibility(View.GONE);
				my_listview.setVisibility(View.VISIBLE);
				// The adapter is created once; later reloads reuse it and only notify it.
				if (commentAdapter == null) {
					commentAdapter = new CommentAdapter(this, blessList);
					my_listview.setAdapter(commentAdapter);
				} else {
					commentAdapter.notifyDataSetChanged();
				}

				getCommList(1);
			}

		}

		setTreeInfo();
	}

	/**
	 * Shows the red dot on the tree icon when the icon is visible and either there are unread tree
	 * messages, or the stored "tree_operation" date is not today and "tree_die" is false. onResume
	 * calls it too, so the dot refreshes after returning from another screen.
	 */
	private void setTreeInfo() {
		if (tree_img.getVisibility() == View.VISIBLE) {
			int tree_count = userconfigShareprefence.getIntConfig("tree_message_count", 0);
			if (tree_count > 0) {
				ic_tree_point.setVisibility(View.VISIBLE);
			} else {
				if (!Commtool.isToday(Commtool.getCurrentdate(), userconfigShareprefence.getConfig("tree_operation", "")) && !userconfigShareprefence.getBooleanConfig("tree_die", false)) {
					ic_tree_point.setVisibility(View.VISIBLE);
				} else {
					ic_tree_point.setVisibility(View.GONE);
				}
			}

		} else {
			ic_tree_point.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the cached wallpaper file when there is one; otherwise it starts a download through
	 * loadImage. It does nothing when the URL is not valid or there is no SD card, which keeps the
	 * default drawable set in initWidget.
	 */
	private void loadWall_paper(String background) {
		if (Commtool.stringValid(background) && wallpaperUtil.sdCardExist()) {
			BitmapDrawable bm = wallpaperUtil.getLocalWallpaper(background);
			if (bm != null) {
				wallpaper_rl.setBackgroundDrawable(bm);
			} else {
				if (background != null && !background.equals("")) {
					loadImage(background);
				}
			}
		}
	}

	/**
	 * Downloads and saves the image on a new thread, which keeps network work off the main thread,
	 * then posts what=20 so myhHandler applies the saved file on the main thread.
	 */
	public void loadImage(final String url) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				wallpaperUtil.loadAndSaveimage(url);
				Message msg = new Message();
				msg.what = 20;
				msg.obj = url;
				myhHandler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * Sets the lock icons on the self layout. When married, every lock is removed and the
	 * certificate and medal counts are shown. Otherwise every feature is locked, except blessings
	 * at level 0, so an engaged couple can still open them.
	 */
	private void setOperationContent() {
		imageLoader.download(marryInfo.getHead(), head_img1);
		imageLoader.download(marryInfo.getHeadOther(), head_img2);
		if (marryInfo.getMarryLevel() > 0) {
			marryViewSelfLayout.ic_lock_bless.setVisibility(View.GONE);
			marryViewSelfLayout.ic_lock_certificate.setVisibility(View.GONE);
			marryViewSelfLayout.ic_lock_identify.setVisibility(View.GONE);
			marryViewSelfLayout.ic_lock_diary.setVisibility(View.GONE);
			marryViewSelfLayout.ic_lock_memoryday.setVisibility(View.GONE);
			marryViewSelfLayout.marry_certificate_tv.setText(marryInfo.getCertificateCount() > 0 ? "已领取" + marryInfo.getCertificateCount() + "种结婚证" : "尚未获得结婚证");
			marryViewSelfLayout.marry_identify_tv.setText(marryInfo.getTitleCount() > 0 ? "已领取" + marryInfo.getTitleCount() + "种婚姻勋章" : "尚未获得爱情の鉴定");
		} else {
			marryViewSelfLayout.ic_lock_bless.setVisibility(marryInfo.getMarryLevel() != 0 ? View.VISIBLE : View.GONE);
			marryViewSelfLayout.ic_lock_certificate.setVisibility(View.VISIBLE);
			marryViewSelfLayout.ic_lock_identify.setVisibility(View.VISIBLE);
			marryViewSelfLayout.ic_lock_diary.setVisibility(View.VISIBLE);
			marryViewSelfLayout.ic_lock_memoryday.setVisibility(View.VISIBLE);
			marryViewSelfLayout.marry_certificate_tv.setText("尚未获得结婚证");
			marryViewSelfLayout.marry_identify_tv.setText("尚未获得爱情の鉴定");
		}
	}

	/**
	 * The fee and currency come from the preferences written in setMarryInfo, defaulting to 100
	 * and type 2. Type 2 is labelled 钻石 and any other type 魔豆. Example: price 150 with type 1
	 * gives "强制解除需要花费150魔豆手续费，是否强制解除？". Confirming sends action 14, and the reply comes back as
	 * 2216.
	 */
	private void showForceDialog1() {
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		commDialog.showDialogComm(getOperationClickListener(14, 2216), 47, "强制解除需要花费" + userconfigShareprefence.getAppInfo_Int("relieve_price", 100)
				+ (userconfigShareprefence.getAppInfo_Int("relieve_costType", 2) == 2 ? "钻石" : "魔豆") + "手续费，是否强制解除？", null);
	}

	/**
	 * Divorce version of the forced dialog: defaults of 200 and type 2, action 18, reply code
	 * 2220.
	 */
	private void showForceDialog2() {
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		commDialog.showDialogComm(getOperationClickListener(18, 2220), 47, "强制离婚需要花费" + userconfigShareprefence.getAppInfo_Int("divoce_price", 200)
				+ (userconfigShareprefence.getAppInfo_Int("divoce_costType", 2) == 2 ? "钻石" : "魔豆") + "手续费，是否强制离婚？", null);
	}

	/**
	 * Confirm handler for the forced actions. requestType is the action sent to the server and
	 * myType is the request code under which the handler gets the reply. The target is whichever
	 * of the two uids is not the signed-in one. Taps made while loading are ignored, so a double
	 * tap does not send twice.
	 */
	private OnClickListener getOperationClickListener(final int requestType, final int myType) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commDialog != null) {
					commDialog.dismiss();
				}
				if (!loading) {
					setLoading(R.string.loading_data, "正在加载数据，请稍后...");
					MarryOperation PhotoOpera = new MarryOperation(getApplicationContext(), MarryMainActivity.this, myType);
					PhotoOpera.marryAction(getMyUid(), marryInfo.getUidOther().equals(getMyUid()) ? marryInfo.getUid() : marryInfo.getUidOther(), requestType, getLoginKey(), -1, 0, null, -1);
				}
			}
		};
	}

	/**
	 * Every message first clears the list footer spinner, the loading overlay and the
	 * pull-to-refresh state, whatever its code, and then branches on the request code.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				my_listview.setFootUnLoading();
				setUnloading();
				fresh_scrollview.onRefreshComplete();
				switch (msg.what) {
				// New blessing accepted: it is added at the top, the input is cleared, and the
				// count goes up by one locally without a reload.
				case 2263:
					UserPhotoReply userPhotoReply = (UserPhotoReply) msg.obj;
					blessList.add(0, userPhotoReply);
					commentAdapter.setCommentList(blessList);
					commentAdapter.notifyDataSetChanged();
					marryViewSendText.message_et.setText("");
					marryInfo.setBlessCount(marryInfo.getBlessCount() + 1);
					count_tv.setText("已收到" + marryInfo.getBlessCount() + "条祝福");
					setOtherCount();
					break;
				// Posted with a 200 ms delay by the face button after the keyboard closes. It
				// initializes the face panel on first use, then shows it.
				case 1:
					if (marryViewSendText.scrollface_operation.isInit() == false) {
						marryViewSendText.scrollface_operation.init(MarryMainActivity.this, screenWidth);
					}
					marryViewSendText.scrollface_operation.setVisibility(View.VISIBLE);
					break;
				case 2200:
				case 2201:
					// The info reply's pageinfo carries the initial blessing list. A failed cast
					// is ignored and the previous list is kept.
					try {
						if (msg.obj != null) {
							blessList = (List<UserPhotoReply>) msg.obj;
						}
					} catch (Exception e) {
					}
					setMarryInfo();
					break;
				case 2250:
					// despatch puts rspCode into arg1, and this case treats it as the page number
					// of the reply. Page 1 replaces the list and later pages are appended.
					// Example: page 2 with 8 items hides the footer and sets hasMore to false;
					// page 1 with 15 items shows the footer.
					pageNum = msg.arg1;
					if (pageNum == 1) {
						blessList = (List<UserPhotoReply>) msg.obj;
						commentAdapter.setCommentList(blessList);
						commentAdapter.notifyDataSetChanged();
						my_listview.setFootViewVisit(blessList.size() > 10 ? View.VISIBLE : View.GONE);
						hasMore = blessList.size() > 10 ? true : false;
					} else {
						List<UserPhotoReply> moreinList = (List<UserPhotoReply>) msg.obj;
						blessList.addAll(moreinList);
						commentAdapter.setCommentList(blessList);
						commentAdapter.notifyDataSetChanged();
						my_listview.setFootViewVisit(moreinList.size() > 10 ? View.VISIBLE : View.GONE);
						hasMore = moreinList.size() > 10 ? true : false;
					}
					break;
				case 2213:// 解除婚约
					// Request sent: setting the break state to -1 makes the next menu open with
					// the forced option (operation4).
					marryInfo.setMarryBreakState(-1);
					XiehouApplication.getInstance().showToast("请求已发出， 等待对方回复");
					break;
				case 2216:
					XiehouApplication.getInstance().showToast("成功解除婚姻");
					// The forced action finished, so the info is reloaded from the server.
					getData(false);
					break;
				case 2217:// 离婚
					XiehouApplication.getInstance().showToast("请求已发出， 等待对方回复");
					// Same as 2213 for divorce; the next menu shows operation5.
					marryInfo.setMarryBreakState(-1);
					break;
				case 2220:
					XiehouApplication.getInstance().showToast("成功离婚");
					getData(false);
					break;
				case 100000:
					// Errors posted by handleErrorInfo. Codes 600 and 601 open the account dialog
					// unless the activity is finishing; any other error shows the server text as a
					// toast.
					if (msg.arg2 == 601 || msg.arg2 == 600) {
						if (MarryMainActivity.this.isFinishing() == false) {
							showAccountDialog(msg.arg2);
						}
						break;
					}
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				}
			}
		};
	}

	@Override
	public void despatch(Object data, Object pageinfo, Object reserve1, int requestCode, int rspCode, int type) {
		if (requestCode == 2201 || requestCode == 2200) {
			marryInfo = (MarryInfo) data;
			Message msg = new Message();
			msg.what = requestCode;
			if (pageinfo != null) {
				msg.obj = pageinfo;
			} else {
				msg.obj = null;
			}
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = requestCode;
			msg.obj = data;
			msg.arg1 = rspCode;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void handleErrorInfo(String errorInfo, int errorCode, int requestCode) {
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = errorInfo;
		msg.arg1 = requestCode;
		msg.arg2 = errorCode;
		handler.sendMessage(msg);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (marryViewSendText.scrollface_operation != null && marryViewSendText.scrollface_operation.getVisibility() == View.VISIBLE) {
				marryViewSendText.scrollface_operation.setVisibility(View.GONE);
				return false;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * With true, from a wallpaper tap, it creates or shows the photo-source list. With false, from
	 * the operation menu, it replaces the items of the list dialog already open. Both paths route
	 * taps to onItemClickListener2.
	 */
	private void showPicDialog(boolean b) {
		if (b) {
			if (commListviewDialog == null) {
				commListviewDialog = new CommListviewDialog(this);
			}
			commListviewDialog.showDialogList(getResources().getStringArray(R.array.add_photo_type), R.string.change_background);
		} else {
			commListviewDialog.updateData(getResources().getStringArray(R.array.add_photo_type), R.string.change_background);
		}
		commListviewDialog.setOnitemClick(onItemClickListener2);
	}

	/**
	 * Confirm handler for the plain actions: type 1 sends action 11 with reply code 2213 (end
	 * engagement), and type 2 sends action 15 with 2217 (divorce). The target is the uid that is
	 * not the signed-in one.
	 */
	private OnClickListener getOperationClick(final int type) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commDialog != null) {
					commDialog.dismiss();
				}
				if (!loading) {
					setLoading(R.string.loading_data, "正在操作,请稍后...");
					if (type == 1) {
						MarryOperation PhotoOpera = new MarryOperation(getApplicationContext(), MarryMainActivity.this, 2213);
						PhotoOpera.marryAction(getMyUid(), marryInfo.getUid().equals(getMyUid()) ? marryInfo.getUidOther() : marryInfo.getUid(), 11, getLoginKey(), -1, 0, null, -1);
					} else if (type == 2) {
						MarryOperation PhotoOpera = new MarryOperation(getApplicationContext(), MarryMainActivity.this, 2217);
						PhotoOpera.marryAction(getMyUid(), marryInfo.getUid().equals(getMyUid()) ? marryInfo.getUidOther() : marryInfo.getUid(), 15, getLoginKey(), -1, 0, null, -1);
					}
				}
			}
		};
	}

	/**
	 * Resets the item listener to onItemClickListener, since showPicDialog may have replaced it on
	 * the shared dialog.
	 */
	private void showListDialog(String[] operation) {
		if (commListviewDialog == null) {
			commListviewDialog = new CommListviewDialog(this);
		}
		commListviewDialog.showDialogList(operation, R.string.operation);
		commListviewDialog.setOnitemClick(onItemClickListener);
	}

	@Override
	public void sendOperation() {
		if (!marryViewSendText.message_et.getText().toString().trim().equals("")) {
			setLoading(R.string.loading_data, "正在操作,请稍后...");
			UserPhotoReply userPhotoReply = new UserPhotoReply();
			userPhotoReply.setContent(marryViewSendText.message_et.getText().toString());
			userPhotoReply.setHead(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
			userPhotoReply.setName(SharedPreEditor.getUserInfo(getApplicationContext(), "username"));
			userPhotoReply.setTime(Commtool.getCurrentdate());
			userPhotoReply.setUid(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
			MarryOperation PhotoOpera = new MarryOperation(getApplicationContext(), this, 2263);
			PhotoOpera.blessAdd(marryInfo.getUid(), marryInfo.getUidOther(), userPhotoReply, 4, getLoginKey());
		}
	}

	@Override
	public void deleteFaceImage() {
		super.deleteFaceImage();
		marryViewSendText.message_et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void setFace(int groupId, int faceId) {
		super.setFace(groupId, faceId);
		setFaceContent(faceUtil.getFaceText(groupId, faceId));
	}

	@Override
	public void setFaceContent(String str) {
		if (marryViewSendText.message_et.getText().toString().trim().equals("")) {
			marryViewSendText.message_et.setText(faceUtil.addSmileySpans(str));
			Editable ea = marryViewSendText.message_et.getText();
			Selection.setSelection(ea, ea.length());
		} else {
			int index = marryViewSendText.message_et.getSelectionStart();
			Editable edit = marryViewSendText.message_et.getEditableText();
			if (index < 0 || index >= edit.length()) {
				marryViewSendText.message_et.setText(faceUtil.addSmileySpans(marryViewSendText.message_et.getText().toString() + str));
				Editable ea = marryViewSendText.message_et.getText();
				Selection.setSelection(ea, ea.length());
			} else {
				edit.insert(index, str);
				marryViewSendText.message_et.setText(faceUtil.addSmileySpans(marryViewSendText.message_et.getText()));
				Editable ea = marryViewSendText.message_et.getText();
				Selection.setSelection(ea, str.length() + index);
			}
		}
	}

	/**
	 * Returns true only when married. It shows a toast when not married and returns false without
	 * one when marryInfo is null.
	 */
	private boolean operationValid() {
		boolean valid = false;
		if (marryInfo != null) {
			if (marryInfo.getMarryLevel() > 0) {
				valid = true;
			} else {
				XiehouApplication.getInstance().showToast("结婚后可开启该功能");
			}
		}
		return valid;
	}

	/**
	 * Fills the three counters of the other-user summary row.
	 */
	private void setOtherCount() {
		if (marryInfo != null) {
			marry_bless_tv.setText("" + marryInfo.getBlessCount());
			marry_certificate_tv.setText("" + marryInfo.getCertificateCount());
			marry_identify_tv.setText("" + marryInfo.getTitleCount());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			MarryMainActivity.this.finish();
			break;
		case R.id.title_right_imagebutton:
			// The menu depends on whether the couple is married and on whether a break request is
			// pending (nonzero state).
			if (marryInfo == null || loading)
				return;
			if (marryInfo.getMarryLevel() > 0) {
				if (marryInfo.getMarryBreakState() == 0) {
					showListDialog(operation3);
				} else {
					showListDialog(operation5);
				}
			} else {
				if (marryInfo.getMarryBreakState() == 0) {
					showListDialog(operation2);
				} else {
					showListDialog(operation4);
				}
			}
			break;
		case R.id.img_chat_face:
			if (marryViewSendText.scrollface_operation.getVisibility() == View.GONE) {
				Commtool.closeKeybord(this, marryViewSendText.message_et);
				// Closes the keyboard first and shows the panel 200 ms later through message 1.
				handler.sendEmptyMessageDelayed(1, 200);
			} else {
				marryViewSendText.scrollface_operation.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_send_msg:
			sendOperation();
			break;
		case R.id.head_fl1:
			if (marryInfo != null) {
				// Opens one's own profile when this head is the signed-in user; otherwise it opens
				// the other profile with a UserInfo holding only uid, name and head.
				if (marryInfo.getUid().equals(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"))) {
					it = new Intent(this, UserInfoSelfActivity.class);
					startActivity(it);
				} else {
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(marryInfo.getUid());
					userInfo.setName(marryInfo.getName());
					userInfo.setHead(marryInfo.getHead());
					it = new Intent(this, UserInfoOtherActivity.class);
					it.putExtra("userInfo", userInfo);
					startActivity(it);
				}
			}
			break;
		case R.id.head_fl2:
			if (marryInfo != null) {
				if (marryInfo.getUidOther().equals(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"))) {
					it = new Intent(this, UserInfoSelfActivity.class);
					startActivity(it);
				} else {
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(marryInfo.getUidOther());
					userInfo.setName(marryInfo.getNameOther());
					userInfo.setHead(marryInfo.getHeadOther());
					it = new Intent(this, UserInfoOtherActivity.class);
					it.putExtra("userInfo", userInfo);
					startActivity(it);
				}
			}
			break;
		case R.id.wallpaper_rl:
			// A tap on the wallpaper also hides the face panel and the keyboard, but only after
			// the message bar has been initialized.
			if (marryViewSendText.isInit() && marryViewSendText.scrollface_operation != null) {
				marryViewSendText.scrollface_operation.setVisibility(View.GONE);
				Commtool.closeKeybord(this, marryViewSendText.message_et);
			}
			// Only one's own married couple can change the background.
			if (self && marryInfo != null && marryInfo.getMarryLevel() > 0) {
				showPicDialog(true);
			}
			break;
		case R.id.tree_img:
			// Opens the tree screen with type 1 for one's own tree, or type 2 with the viewed
			// couple's uid.
			if (self) {
				it = new Intent(this, LoadingTreeActivity.class);
				it.putExtra("type", 1);
				startActivity(it);
			} else {
				it = new Intent(this, LoadingTreeActivity.class);
				it.putExtra("type", 2);
				it.putExtra("uid", marryInfo.getUid());
				startActivity(it);
			}

			break;
		case R.id.marry_value_ll:
			if (commDialog == null) {
				commDialog = new CommDialog(this);
			}
			String needinfoString = "恩爱等级是随着亲密值提高而提升。可通过聊天、送礼物、评论相册、广播@对方等方式提升2人亲密值。\n";
			commDialog.showDialogComm2(marryClickListener, needinfoString, null, "关闭", "查看详情", "恩爱等级说明");
			break;
		case R.id.marry_certificate_other_ll:// 结婚证
			if (marryInfo != null) {
				if (marryInfo.getCertificateCount() > 0) {
					it = new Intent(this, MarryCertificateListActivity.class);
					it.putExtra("marryInfo", marryInfo);
					it.putExtra("self", false);
					startActivity(it);
				} else {
					XiehouApplication.getInstance().showToast("暂无结婚证");
				}

			}
			break;
		case R.id.marry_identify_other_ll:// 勋章
			if (marryInfo != null) {
				if (marryInfo.getTitleCount() > 0) {
					it = new Intent(this, MarryTitleOtherListActivity.class);
					it.putExtra("marryInfo", marryInfo);
					startActivity(it);
				} else {
					XiehouApplication.getInstance().showToast("暂无爱情の鉴");
				}
			}
			break;
		case R.id.unmarried_ll:
			if (marryInfo != null) {
				// Engaged: engage state 0 opens wedding preparation with the partner, taken from
				// whichever side is not the signed-in user; any other state opens the wedding
				// site. Single (level below 0) opens XiehouActivity.
				if (marryInfo.getMarryLevel() == 0) {
					if (marryInfo.getEngageState() == 0) {
						it = new Intent(this, MarryPrepareWeddingActivity.class);
						if (marryInfo.getUid().equals(getMyUid())) {
							it.putExtra("uidOther", marryInfo.getUidOther());
							it.putExtra("nameOther", marryInfo.getNameOther());
							it.putExtra("headOther", marryInfo.getHeadOther());
							it.putExtra("self", true);
						} else {
							it.putExtra("uidOther", marryInfo.getUid());
							it.putExtra("nameOther", marryInfo.getName());
							it.putExtra("headOther", marryInfo.getHead());
							it.putExtra("self", true);
						}
						startActivity(it);
					} else {
						it = new Intent(this, MarryWeddingSiteActivity.class);
						it.putExtra("marryInfo", marryInfo);
						it.putExtra("self", true);
						startActivity(it);
					}
				} else if (marryInfo.getMarryLevel() < 0) {// 小恩爱，恩爱等级为-1
					it = new Intent(this, XiehouActivity.class);
					startActivity(it);
				}
			}
			break;
		case R.id.marry_blessing_ll:
			if (marryInfo == null)
				return;
			if (marryInfo.getMarryLevel() < 0) {
				XiehouApplication.getInstance().showToast("结婚后可开启该功能");
				return;
			}
			// Blocked for single users and when the count is 0. Opening the list clears the unread
			// badge and broadcasts bless_count, which this activity also receives and handles with
			// setBlessCount.
			if (marryInfo.getBlessCount() == 0) {
				XiehouApplication.getInstance().showToast("暂无祝福");
				return;
			}
			it = new Intent(MarryMainActivity.this, MarryBlessListActivity.class);
			it.putExtra("blessCount", marryInfo.getBlessCount());
			it.putExtra("count", userconfigShareprefence.getIntConfig("bless_count", 0));
			it.putExtra("tid", getMyUid().equals(marryInfo.getUid()) ? marryInfo.getUidOther() : marryInfo.getUid());
			startActivity(it);
			if (marryViewSelfLayout.bless_unread_tv.getVisibility() == View.VISIBLE) {
				marryViewSelfLayout.bless_unread_tv.setVisibility(View.GONE);
				Intent it = new Intent("com.xiehou.marry.bless_count");
				MarryMainActivity.this.sendBroadcast(it);
			}
			break;
		case R.id.marry_diary_ll:
			if (operationValid()) {
				it = new Intent(MarryMainActivity.this, MarryDiaryListActivity.class);
				it.putExtra("tid", getMyUid().equals(marryInfo.getUid()) ? marryInfo.getUidOther() : marryInfo.getUid());
				startActivity(it);
			}

			break;
		case R.id.marry_memoryday_ll:
			if (operationValid()) {
				it = new Intent(MarryMainActivity.this, MarryMemorialdayMainActivity.class);
				it.putExtra("marryInfo", marryInfo);
				it.putExtra("tid", getMyUid().equals(marryInfo.getUid()) ? marryInfo.getUidOther() : marryInfo.getUid());
				startActivity(it);
			}
			break;
		case R.id.marry_certificate_ll:
			if (operationValid()) {
				it = new Intent(MarryMainActivity.this, MarryCertificateListActivity.class);
				it.putExtra("marryInfo", marryInfo);
				startActivity(it);
				// Opening the certificate list clears the local "can" flag and its dot without a
				// reload.
				if (marryInfo.getMarriageCan() > 0) {
					marryInfo.setMarriageCan(0);
					marryViewSelfLayout.setPoint(marryInfo.getMedalCan() > 0, false);
				}
			}
			break;
		case R.id.marry_identify_ll:
			if (operationValid()) {
				it = new Intent(MarryMainActivity.this, MarryTitleListActivity.class);
				it.putExtra("tid", getMyUid().equals(marryInfo.getUid()) ? marryInfo.getUidOther() : marryInfo.getUid());
				startActivity(it);
				// Same local clearing for the medal flag and its dot.
				if (marryInfo.getMedalCan() > 0) {
					marryInfo.setMedalCan(0);
					marryViewSelfLayout.setPoint(false, marryInfo.getMarriageCan() > 0);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1316) {
			int count1 = data.getIntExtra("count1", 0);
			int count2 = data.getIntExtra("count2", 0);
			marryInfo.setAddNum(count1);
			marryInfo.setSubNum(count2);
		} else {
			int check = mImgHandler.activityResult(requestCode, resultCode, data);
			switch (check) {
			case 1:
				try {
					JSONObject jsonObject = mImgHandler.getRtMsg(data);
					if (jsonObject == null) {
						XiehouApplication.getInstance().showToast("图片上传失败");
					} else {
						// An upload reply with "state" true carries the new background URL, which
						// is stored and loaded. Otherwise the server "msg" is shown, with a
						// default text. JSON exceptions are ignored.
						boolean state = jsonObject.getBoolean("state");
						if (state) {
							marryInfo.setBackground(jsonObject.optString("url"));
							loadWall_paper(marryInfo.getBackground());
						} else {
							XiehouApplication.getInstance().showToast(jsonObject.optString("msg", "图片上传失败"));
						}
					}
				} catch (Exception e) {
				}
				break;
			case 2:
				XiehouApplication.getInstance().showToast("图片太小，无法上传");
				break;
			case 10:
				XiehouApplication.getInstance().showToast("图片上传失败");
				break;

			default:
				break;

			}
		}

	}

	/**
	 * Shows the unread blessing count stored under "bless_count", but only on one's own screen at
	 * level 0 or above and when the count is positive.
	 */
	private void setBlessCount() {
		if (marryViewSelfLayout.bless_unread_tv != null) {
			if (marryInfo != null && marryInfo.getMarryLevel() > -1 && self && userconfigShareprefence.getIntConfig("bless_count", 0) > 0) {
				marryViewSelfLayout.bless_unread_tv.setVisibility(View.VISIBLE);
				marryViewSelfLayout.bless_unread_tv.setText("" + userconfigShareprefence.getIntConfig("bless_count", 0));
			} else {
				marryViewSelfLayout.bless_unread_tv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the tree dot whenever the screen comes back, for example after visiting the
		// tree.
		setTreeInfo();
	}

	@Override
	public void onReceive(Intent intent) {
		if (intent.getAction().equals("com.xiehou.marry.data_change")) {
			getData(false);
		} else if (intent.getAction().equals("com.xiehou.marry.wedding_begin")) {
			if (marryInfo != null && marryInfo.getEngageState() == 0) {
				marryInfo.setEngageState(1);
			}
		} else if (intent.getAction().equals("com.xiehou.marry.bless_count")) {
			setBlessCount();
		}
	}

}
