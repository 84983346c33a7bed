/*
 * Shows another user's profile to a visitor who is not logged in. It first fills the header from
 * the UserInfo in the launching Intent, then starts the PersonalInfo_Unlogin and UserRgquery
 * requests back to back from onCreate. The network callbacks (despatch, handleErrorInfo,
 * getMedalList, despatchPhotolist, despatchcount, getDynamicData) wrap their results in Messages
 * for the handler built in initHandler, so all view updates happen in handleMessage on the UI
 * thread. The shared field step picks the code despatch uses: it starts at DATA, and the DATA
 * branch switches it to PHOTO before asking for the first photo page; the scroll listener asks for
 * later pages. Three tabs (photos, details, medals) swap the visible content, and most other taps
 * send the visitor to LoginActivity and close this screen.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.Medals;
import com.cn.nortenex.andengine.entity.PersonalInfo_Unlogin;
import com.cn.nortenex.andengine.entity.QueryUserPhoto_Unlogin;
import com.cn.nortenex.andengine.entity.UserRgquery;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.HttpMsg_Dynamic_data;
import com.cn.nortenex.andengine.factory.HttpMsg_Medal;
import com.cn.nortenex.andengine.factory.HttpMsg_Photo;
import com.cn.nortenex.andengine.model.MedalInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.branevia.imageview.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.ImageAdapter;
import os.xiehou360.im.mei.adapter.MedalAdapter;
import os.xiehou360.im.mei.domain.UserTitleInfo;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.TitleItemView;

/*
 * 查看单个人最详细信息
 */
public class IndexToPersonalInfoActivity extends Activity implements
		View.OnClickListener, HttpMsg, HttpMsg_Medal, HttpMsg_Photo,
		HttpMsg_Dynamic_data {

	/* 更多信息布局 */
	private LinearLayout ll_card_user_photo, ll_card_user_info,
			ll_card_user_medla, photo_content, userinfo_content;

	List<Integer> imageList = new ArrayList<Integer>();

	private RelativeLayout company_rl, professional_rl, school_rl, interest_rl,
			place_rl, elucidation_rl;

	private TextView professional_content_tv, company_content_tv,
			school_content_tv, interest_content_tv, place_content_tv,
			elucidation_content_tv, praise_count_tv, level_title_tv,
			visit_count_tv;

	private ImageButton title_left_imgbtn;

	private TextView title_text;

	private Button title_right_btn;

	private ImageView hot_icon, edit_signature, ic_auth;

	private TextView age_tv;

	private RelativeLayout user_card_bg, user_card_bg_parent;

	WallpaperUtil wallpaperUtil;

	/**
	 * Counts ACTION_MOVE events the scroll listener sees between releases. A non-zero value marks
	 * the touch as a drag rather than a tap. It is reset to 0 when a drag is released.
	 */
	private int index = 0;

	private TextView level_tv, relation_content_tv, pic_num;

	private TextView loading_more_tv;// 加载更多的字

	/**
	 * Set by despatchcount. It is compared with the number of loaded photos to decide whether
	 * another page may be requested and which label the PHOTO branch shows.
	 */
	private int pic_count;// 图片总数量

	private TextView gift_count_tv;

	private LinearLayout report_black_ll, more_ll, attention_ll, send_message_ll;

	private TitleItemView title_view_1, title_view_2, title_view_3;

	private MyGridView medla_gridview;

	private TextView charm_tv_value, charm_rich_tv;

	private ImageView attention_ic;

	private TextView attention_text;

	private LinearLayout ll_praised, ll_charm, ll_gift;// 财富值,魅力值

	private LinearLayout line_ll;// 底部的线

	private DisplayMetrics dm;

	private Handler handler;

	private TextView date_tv, distance;

	private TextView medla_num;

	ImageAdapter imageAdapter;

	private TextView xiehou_number_content_tv;

	private TextView signature_tv;

	private ImageView sex_img;

	/* 屏幕宽高 */
	int width, height;

	private RelativeLayout basic_rl;// 上面那一层
	private RelativeLayout xiehou_number_rl;// 上面那一层
	private TextView register_date_content_tv;

	private ProgressBar pull_to_refresh_progress;// 加载更多相片的进度条

	/**
	 * Set true just before the scroll listener requests a page and cleared when the PHOTO message
	 * arrives, so scrolling keeps at most one page request running.
	 */
	private boolean photo_loading;// 是否正在刷新，防止频繁刷新

	private RelativeLayout top_signature;

	private ImageView head_icon;

	private ScrollView scrollview;

	/**
	 * Starts as the object from the launching Intent and is replaced by the server's copy in the
	 * DATA branch. setTopValue, setRichCharm and setUserOtherInfo read this field; setvalue reads
	 * its own parameter.
	 */
	UserInfo userVO; // 查看的用户信息

	private ImageLoader imageDownloader;// 下载功能

	int relation;

	MedalAdapter medalAdapter;

	/* 服务器数据handler消息 */
	private final int MEDAL_LIST = 14, RGQERY = 9, DATA = 1, ERROR = 2,
			PHOTO = 5;

	/* 缺省是基本资料 */
	private int step = 1;

	/**
	 * Set true when a profile or photo request starts, and cleared at the top of every handled
	 * message.
	 */
	boolean loading;

	/**
	 * onCreate overwrites these with the "lat" and "lon" Intent extras, which fall back to these
	 * same values, and sends them with the profile request.
	 */
	double _longit = 113.38, _latit = 23.127;// 默认广州位置

	/**
	 * Stays null until a medal list arrives. onClick treats null as the signal to fetch, so a
	 * non-null list is reused on later tab switches.
	 */
	private List<MedalInfo> medalInfos;

	/**
	 * Backing list for imageAdapter; the PHOTO branch appends each page to it.
	 */
	private List<UserPhoto> userPhotos;

	Resources resources;

	/**
	 * The launching Intent must carry a UserInfo under "userVO", because everything below reads
	 * it. The order matters: views are looked up before setvalue fills them, the adapter is
	 * attached before photos arrive, and initHandler runs before any request starts because every
	 * callback posts to handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.user_info_other);

		wallpaperUtil = new WallpaperUtil();

		dm = new DisplayMetrics();
		// The screen width in pixels sizes the header card in findMaininfo and is passed to
		// ImageAdapter, so it must be read before either.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;

		userVO = (UserInfo) getIntent().getExtras().get("userVO");

		_latit = getIntent().getDoubleExtra("lat", 23.127);
		_longit = getIntent().getDoubleExtra("lon", 113.38);

		System.out.println("_latit:" + _latit + "_longit:" + _longit);

		imageDownloader = ImageLoader.getInstance(this);

		// Stores the viewed user's uid under the "toUid" key through SharedPreEditor before any
		// request is made.
		SharedPreEditor.saveChangeUserInfo_comm(this, "toUid", userVO.getUid());

		resources = getResources();

		// findMaininfo must run before findOtherinfo, because findOtherinfo registers a listener
		// on ll_card_user_medla and findMaininfo is where that view is looked up.
		findMaininfo();
		findOtherinfo();
		findBottominfo();
		// Fills the header at once from the Intent's copy, so the page is not blank while the full
		// profile loads.
		setvalue(userVO);
		userPhotos = new ArrayList<UserPhoto>();
		// The adapter gets the still-empty userPhotos list. PHOTO messages append to that same
		// list and hand it back through setList.
		imageAdapter = new ImageAdapter(this, userPhotos,
				R.layout.gallery_item, true, width, userVO.getImageUrl());
		my_gridview.setAdapter(imageAdapter);

		setShooticonDissmiss();

		initHandler();

		CommLoadingDialog.showDialog(IndexToPersonalInfoActivity.this,
				"正在加载数据...", R.string.about);
		imageDownloader.download(userVO.getImageUrl(), head_icon,
				R.drawable.commhead);

		// despatch tags each result with the current step, so step must be DATA before the profile
		// request starts; the handler's DATA branch is what moves it on to PHOTO.
		step = DATA;
		loading = true;
		System.out.println("资料旧加载资料");
		PersonalInfo_Unlogin personalInfo = new PersonalInfo_Unlogin(this, this);
		personalInfo.personInfo(userVO.getUid(), _latit, _longit);

		// getDynamicData tags its data RGQERY directly rather than using step, so data arriving
		// through it is routed whatever step holds.
		UserRgquery userRgquery = new UserRgquery(this, this);
		userRgquery.queryRg(userVO.getUid());

	}

	/**
	 * Fills the three title views in order from the list. Entries past the third are ignored, and
	 * an empty list leaves all three views as they were. Example: two titles fill title_view_1 and
	 * title_view_2 and leave title_view_3 untouched.
	 */
	private void setTitel(List<UserTitleInfo> userTitleInfos) {
		int size = userTitleInfos.size();

		if (size >= 3) {
			title_view_1.reSetView(userTitleInfos.get(0));
			title_view_2.reSetView(userTitleInfos.get(1));
			title_view_3.reSetView(userTitleInfos.get(2));
		} else if (size == 2) {
			title_view_1.reSetView(userTitleInfos.get(0));
			title_view_2.reSetView(userTitleInfos.get(1));
		} else if (size == 1) {
			title_view_1.reSetView(userTitleInfos.get(0));
		}
	}

	/**
	 * 初始化handler
	 */
	private void initHandler() {
		// The handler is created on the UI thread in onCreate, so handleMessage runs there. The
		// codes it handles are DATA, ERROR, PHOTO, RGQERY and MEDAL_LIST from the constants, plus
		// 10 after a wallpaper download and 11 after the photo count arrives.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Cleared for every kind of message, including errors and wallpaper or count
				// updates.
				loading = false;

				switch (msg.what) {
				case DATA:
					// step becomes PHOTO before the photo request starts, so the first page
					// arriving through despatch goes to the PHOTO branch instead of coming back
					// here as DATA.
					step = PHOTO;
					loading = true;
					QueryUserPhoto_Unlogin queryUserPhoto = new QueryUserPhoto_Unlogin(
							IndexToPersonalInfoActivity.this,
							IndexToPersonalInfoActivity.this);
					// Page 1 of the photos is requested even when msg.obj is null; later pages
					// come from the scroll listener.
					queryUserPhoto.queryUserPhoto(userVO.getUid(), 1);

					// A null result keeps the Intent-based header and skips the details and
					// relation setup.
					if (msg.obj != null) {
						UserInfo userInfo = (UserInfo) msg.obj;
						userVO = userInfo;
						setTopValue();

						setUserOtherInfo();

						SetRelation();

					}
					break;
				// Closes the loading dialog opened in onCreate or on the medal tab, then shows the
				// error text passed to handleErrorInfo.
				case ERROR:
					CommLoadingDialog.closeDialog();
					Commtool.messageBox(IndexToPersonalInfoActivity.this,
							msg.obj.toString());
					break;
				case PHOTO:
					// Clearing photo_loading here lets the scroll listener request the next page.
					photo_loading = false;
					pull_to_refresh_progress.setVisibility(View.GONE);
					List<UserPhoto> moreList = (List<UserPhoto>) msg.obj;

					if (userPhotos == null)
						userPhotos = new ArrayList<UserPhoto>();

					// Pages are appended, never replaced, so the list grows by one page per
					// message.
					userPhotos.addAll(moreList);
					imageAdapter.setList(userPhotos);
					imageAdapter.notifyDataSetChanged();

					loading_more_tv.setVisibility(View.VISIBLE);

					// Example: with pic_count 40 and 30 photos loaded, the label reads "向上滑加载更多"
					// (swipe up for more); once 40 are loaded it reads "没有更多" (no more).
					if (userPhotos.size() < pic_count) {
						loading_more_tv.setText("向上滑加载更多");
					} else {
						loading_more_tv.setText("没有更多");
					}

					// The dialog opened in onCreate stays up until the first photo page arrives,
					// not only until the profile does.
					CommLoadingDialog.closeDialog();
					break;
				case MEDAL_LIST:
					// If the list is null, the dialog still closes, but the tab does not switch
					// and medalInfos stays null, so the next tap on the medal tab requests the
					// list again.
					if (msg.obj != null) {
						medalInfos = (List<MedalInfo>) msg.obj;
						medalAdapter = new MedalAdapter(
								IndexToPersonalInfoActivity.this, medalInfos,
								false);
						medla_gridview.setAdapter(medalAdapter);

						// Matches the cached-list branch in onClick, so the first successful load
						// also ends on the medal tab.
						photo_content.setVisibility(View.GONE);
						userinfo_content.setVisibility(View.GONE);

						line_ll.setBackgroundResource(R.drawable.line_middle);
						medla_gridview.setVisibility(View.VISIBLE);

						ll_card_user_medla.setSelected(true);
						ll_card_user_photo.setSelected(false);
						ll_card_user_info.setSelected(false);
					}
					CommLoadingDialog.closeDialog();
					break;
				// The payload is a JSON string. "titles" holds a JSON array encoded as a string,
				// or the text "null" or empty when there are none. "medalCnt" is the count shown
				// on the medal tab label.
				case RGQERY:
					if (msg.obj != null) {
						System.out.println(String.valueOf(msg.obj));

						try {
							JSONObject jsonObject = new JSONObject(String
									.valueOf(msg.obj));

							String titles = jsonObject.getString("titles");// 用户头衔

							// The literal "null" test covers a JSON null, which getString returns
							// as that text.
							if (titles != null && !titles.equals("null")
									&& !titles.equals("")) {

								JSONArray jsonArray = new JSONArray(titles);
								List<UserTitleInfo> userTitleInfos = new ArrayList<UserTitleInfo>();
								for (int i = 0; i < jsonArray.length(); i++) {
									UserTitleInfo userTitleInfo = new UserTitleInfo();
									userTitleInfo.unshellTitle(jsonArray
											.getJSONObject(i));
									userTitleInfos.add(userTitleInfo);
								}

								setTitel(userTitleInfos);
							}

							// Reached only if the titles parsed; a JSONException from the titles
							// or from a missing medalCnt skips this label and is only logged.
							medla_num.setText("勋章" + " ("
									+ jsonObject.getInt("medalCnt") + ")");

						} catch (JSONException e) {
							System.out.println(e.getMessage());
							e.printStackTrace();
						}
					}
					break;
				// Posted by loadImage's thread once the download is saved. The drawable is read
				// back from local storage by URL, and nothing changes if it is still absent.
				case 10:
					BitmapDrawable bitmapDrawable = wallpaperUtil
							.getLocalWallpaper(String.valueOf(msg.obj));

					if (bitmapDrawable != null) {
						user_card_bg.setBackgroundDrawable(bitmapDrawable);
					}
					break;
				// Posted by despatchcount, which has already stored pic_count before sending.
				case 11:
					pic_num.setText("相片(" + pic_count + "张)");
					break;
				}
			}

		};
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

	/* 初始化未登录的底部 */

	private void findBottominfo() {
		send_message_ll = (LinearLayout) findViewById(R.id.send_message_ll);

		attention_ll = (LinearLayout) findViewById(R.id.attention_ll);

		report_black_ll = (LinearLayout) findViewById(R.id.report_black_ll);

		more_ll = (LinearLayout) findViewById(R.id.more_ll);

		attention_ic = (ImageView) findViewById(R.id.attention_ic);

		attention_text = (TextView) findViewById(R.id.attention_text);

		send_message_ll.setOnClickListener(this);
		attention_ll.setOnClickListener(this);
		report_black_ll.setOnClickListener(this);
		more_ll.setOnClickListener(this);
	}

	/**
	 * Sets the fixed stranger relation text and the add-attention label and icon, whatever userVO
	 * holds.
	 */
	public void SetRelation() {
		relation_content_tv.setText("陌生人");

		attention_text.setText(R.string.add_attention);

		attention_ic.setImageResource(R.drawable.bottom_add_attention);
	}

	/**
	 * 设置初始的基本信息
	 */
	private void setvalue(UserInfo userVO) {

		// Each field falls back to empty text, or "0.0" km for distance, when the Intent's copy
		// lacks it, because this runs before the server profile arrives.
		imageDownloader.download(userVO.getImageUrl(), head_icon,
				R.drawable.commhead);

		title_text.setText(userVO.getUserName() == null ? "" : userVO
				.getUserName());

		xiehou_number_content_tv.setText(userVO.getUid());

		sex_img.setImageResource(userVO.getSex() == 1 ? R.drawable.sex_male_icon
				: R.drawable.sex_female_icon);

		date_tv.setText(userVO.getLasttime() == null ? "" : Commtool
				.getDaysBetween(userVO.getLasttime()));
		distance.setText((userVO.getDis() == null ? "0.0" : userVO.getDis())
				+ "km");

		signature_tv
				.setText(userVO.getDeclaration() == null ? "" : userVO
						.getDeclaration());

	}

	// 设置上面的值
	private void setTopValue() {
		// Unlike setvalue, these setters read the server copy without null fallbacks, except for
		// distance and the hot check.
		loadWall_paper(userVO.getWallPaper());
		title_text.setText(userVO.getUserName());// 用户名
		signature_tv.setText(userVO.getDeclaration());// 签名

		xiehou_number_content_tv.setText(userVO.getUid());// 谢侯号
		ic_auth.setVisibility(userVO.getIsAuth() == 1 ? View.VISIBLE
				: View.GONE);// 认证
		sex_img.setImageResource(userVO.getSex() == 1 ? R.drawable.sex_male_icon
				: R.drawable.sex_female_icon);// 设置性别图片
		date_tv.setText(Commtool.getDaysBetween(userVO.getLasttime()));// 在线时间
		distance.setText((userVO.getDis() == null ? "0.0" : userVO.getDis())
				+ "km");// 距离
		register_date_content_tv.setText(userVO.getRegistdate());// 注册日期

		age_tv.setText(String.valueOf(userVO.getAge()) + "岁");// 设置年龄

		// The hot badge shows only for a numeric hot value above 10: "12" shows it, while "10" or
		// an empty string hides it.
		if (userVO.getHot() != null && !userVO.getHot().equals("")
				&& Integer.valueOf(userVO.getHot()) > 10) {
			hot_icon.setVisibility(View.VISIBLE);
		} else {
			hot_icon.setVisibility(View.GONE);
		}

		praise_count_tv.setText(String.valueOf(userVO.getPraiseCnt()));
		visit_count_tv.setText("访问量:" + String.valueOf(userVO.getVisistCount()));
		gift_count_tv.setText(String.valueOf(userVO.getGiftCount()));// 礼物

		// Both the level image and the level text follow sex: 1 uses the wealth level and any
		// other value uses the glamour level.
		level_tv.setBackgroundResource(Commtool.getLevelImg(userVO.getSex(),
				(userVO.getSex() == 1 ? userVO.getRichLevel() : userVO
						.getGlamourLevel())));// 设置等级图片

		setRichCharm();
	}

	/**
	 * Sex 1 shows the wealth value, label and level; any other value shows glamour. Example: a
	 * user with sex 2 and glamour level 5 gets "魅力值" and "LV.5", and Commtool.getTitle receives 5
	 * along with the sex.
	 */
	public void setRichCharm() {

		charm_tv_value.setText(userVO.getSex() == 1 ? String.valueOf(userVO
				.getMobileRich())
				: String.valueOf(userVO.getMobileGlamour()));// 设置财富值或者魅力值

		charm_rich_tv.setText(userVO.getSex() == 1 ? "财富值" : "魅力值");// 设置财富值或者魅力值名称

		level_tv.setText(userVO.getSex() == 1 ? "LV." + userVO.getRichLevel()
				: "LV." + userVO.getGlamourLevel());// 设置显示的等级个人信息

		level_title_tv.setText(Commtool.getTitle(userVO.getSex() == 1 ? userVO
				.getRichLevel() : userVO.getGlamourLevel(), userVO.getSex()));// 称号
	}

	private MyGridView my_gridview;

	/**
	 * 相片页滑到底部时加载下一页相片
	 */
	private void initScrollview() {

		scrollview = (ScrollView) findViewById(R.id.scrollview);

		// The listener only triggers photo paging. Returning false lets the ScrollView go on
		// handling every touch and scroll itself.
		scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches are ignored unless the photo tab is showing.
				if (photo_content.getVisibility() == View.VISIBLE) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						index++;
						break;
					}
					// On release, a page is requested only if at least one move happened, the view
					// is within 15 px of the bottom, no page request is running, and fewer photos
					// are loaded than pic_count.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (index > 0) {
							index = 0;
							ScrollView scrollView = (ScrollView) v;
							int totalHeight = scrollView.getChildAt(0)
									.getMeasuredHeight();
							// Example: content height 2000, viewport 800 and scrollY 1190 give
							// 1985 <= 1990, which counts as the bottom.
							if ((totalHeight - 15) <= (scrollView.getScrollY() + scrollView
									.getHeight())) {
								System.out.println("滑到底部了");

								if (photo_content.getVisibility() == View.VISIBLE) {
									if (!photo_loading) {
										if (userPhotos != null
												&& imageAdapter.getList()
														.size() < pic_count) {
											pull_to_refresh_progress
													.setVisibility(View.VISIBLE);
											loading_more_tv
													.setVisibility(View.GONE);
											photo_loading = true;
											QueryUserPhoto_Unlogin queryUserPhoto = new QueryUserPhoto_Unlogin(
													IndexToPersonalInfoActivity.this,
													IndexToPersonalInfoActivity.this);
											// The page number treats each page as 15 photos: with
											// 30 loaded it asks for page 3.
											queryUserPhoto
													.queryUserPhoto(
															userVO.getUid(),
															imageAdapter
																	.getList()
																	.size()
																	/ 15 + 1);
											System.gc();
										}
									}
								}
							}
						}

					}
				}

				return false;
			}
		});
	}

	/**
	 * 初始化主要信息
	 */
	private void findMaininfo() {
		title_view_1 = (TitleItemView) findViewById(R.id.title_view_1);

		title_view_2 = (TitleItemView) findViewById(R.id.title_view_2);

		title_view_3 = (TitleItemView) findViewById(R.id.title_view_3);

		title_view_1.setOnClickListener(this);
		title_view_2.setOnClickListener(this);
		title_view_3.setOnClickListener(this);

		pull_to_refresh_progress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);

		loading_more_tv = (TextView) findViewById(R.id.loading_more_tv);

		initScrollview();

		ll_charm = (LinearLayout) findViewById(R.id.ll_charm);
		ll_gift = (LinearLayout) findViewById(R.id.ll_gift);
		ll_praised = (LinearLayout) findViewById(R.id.ll_praised);
		ll_charm.setOnClickListener(this);
		ll_gift.setOnClickListener(this);
		ll_praised.setOnClickListener(this);

		line_ll = (LinearLayout) findViewById(R.id.line_ll);

		user_card_bg = (RelativeLayout) findViewById(R.id.user_card_bg);
		user_card_bg_parent = (RelativeLayout) findViewById(R.id.user_card_bg_parent);

		// The header card is width by two thirds of width, inside a parent of width by 37/48 of
		// width. On a 480 px wide screen that is 480x320 inside 480x370.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, width * 2 / 3);
		LinearLayout.LayoutParams layoutParams_parent = new LinearLayout.LayoutParams(
				width, width * 37 / 48);

		user_card_bg.setLayoutParams(layoutParams);
		user_card_bg_parent.setLayoutParams(layoutParams_parent);

		// The parent is made focusable in touch mode so that requestFocus can take effect while
		// the screen is in touch mode.
		user_card_bg_parent.setFocusable(true);
		user_card_bg_parent.setFocusableInTouchMode(true);
		user_card_bg_parent.requestFocus();

		head_icon = (ImageView) findViewById(R.id.head_icon);

		ic_auth = (ImageView) findViewById(R.id.ic_auth);

		level_tv = (TextView) findViewById(R.id.level_tv);

		pic_num = (TextView) findViewById(R.id.pic_num);

		level_title_tv = (TextView) findViewById(R.id.level_title_tv);

		visit_count_tv = (TextView) findViewById(R.id.visit_count_tv);

		visit_count_tv.setVisibility(View.VISIBLE);

		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);

		title_text = (TextView) findViewById(R.id.title_text);

		hot_icon = (ImageView) findViewById(R.id.hot_icon);

		sex_img = (ImageView) findViewById(R.id.sex_img);

		date_tv = (TextView) findViewById(R.id.date_tv);

		distance = (TextView) findViewById(R.id.distance);

		age_tv = (TextView) findViewById(R.id.age_tv);

		signature_tv = (TextView) findViewById(R.id.signature_text_content);

		my_gridview = (MyGridView) findViewById(R.id.my_gridview);

		basic_rl = (RelativeLayout) findViewById(R.id.basic_rl);

		xiehou_number_rl = (RelativeLayout) findViewById(R.id.xiehou_number_rl);

		xiehou_number_content_tv = (TextView) findViewById(R.id.xiehou_number_content_tv);

		register_date_content_tv = (TextView) findViewById(R.id.register_date_content_tv);

		relation_content_tv = (TextView) findViewById(R.id.relation_content_tv);

		top_signature = (RelativeLayout) findViewById(R.id.top_signature);

		edit_signature = (ImageView) findViewById(R.id.edit_signature);

		gift_count_tv = (TextView) findViewById(R.id.gift_count_tv);

		praise_count_tv = (TextView) findViewById(R.id.praise_count_tv);

		charm_tv_value = (TextView) findViewById(R.id.charm_tv_value);

		charm_rich_tv = (TextView) findViewById(R.id.charm_rich_tv);

		// Tapping any photo needs a login: it shows a prompt, opens LoginActivity and closes this
		// screen.
		my_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent itIntent = new Intent(IndexToPersonalInfoActivity.this,
						LoginActivity.class);
				Commtool.messageBox(IndexToPersonalInfoActivity.this, "请先登录后再进行操作");
				IndexToPersonalInfoActivity.this.startActivity(itIntent);
				IndexToPersonalInfoActivity.this.finish();
			}
		});

		xiehou_number_rl
				.setBackgroundResource(R.drawable.list_above_background);// 设置第一层的样式
		basic_rl.setVisibility(View.GONE);// 设置第二层的样式

		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);

		level_tv.setOnClickListener(this);
		level_title_tv.setOnClickListener(this);

		title_right_btn.setVisibility(View.GONE);
		top_signature.setClickable(false);// 不可点击
		edit_signature.setVisibility(View.GONE);// 不可见

		ll_card_user_medla = (LinearLayout) findViewById(R.id.ll_card_user_medla);

		medla_num = (TextView) findViewById(R.id.medla_num);

		medla_gridview = (MyGridView) findViewById(R.id.medla_gridview);

		// Tapping a medal behaves the same way as tapping a photo.
		medla_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent itIntent = new Intent(IndexToPersonalInfoActivity.this,
						LoginActivity.class);
				Commtool.messageBox(IndexToPersonalInfoActivity.this, "请先登录后再进行操作");
				IndexToPersonalInfoActivity.this.startActivity(itIntent);
				IndexToPersonalInfoActivity.this.finish();
			}
		});

	}

	/**
	 * Result code 5 with a "photos" extra replaces the userPhotos field with the returned list;
	 * other result codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 5) {
			if (data.getExtras().get("photos") != null) {
				userPhotos = (List<UserPhoto>) data.getExtras().get("photos");
			}
		}
	}

	/**
	 * 用户的信息
	 */
	public void setUserOtherInfo() {
		/* 设置专业或者公司或者学校 */
		if (userVO.getProfes() != 0) {

			// Backgrounds follow each row's position among the rows shown: bg_panel for a lone
			// row, list_above_background for a top row and list_below_background for a bottom row.
			// Example: a profession, no company and a school put profession on top and school
			// below.
			professional_rl.setVisibility(View.VISIBLE);

			// The profession value indexes R.array.profession directly, so it must be a valid
			// index into that array; 0 hides the row.
			professional_content_tv.setText(resources
					.getStringArray(R.array.profession)[userVO.getProfes()]);

			if (userVO.getCompany() != null && !userVO.getCompany().equals("")) {
				company_rl.setVisibility(View.VISIBLE);

				company_content_tv.setText(userVO.getCompany());

				if (userVO.getSchool() != null
						&& !userVO.getSchool().equals("")) {
					school_rl.setVisibility(View.VISIBLE);

					school_content_tv.setText(userVO.getSchool());
				} else {
					school_rl.setVisibility(View.GONE);

					company_rl
							.setBackgroundResource(R.drawable.list_below_background);
				}
			} else {
				company_rl.setVisibility(View.GONE);
				if (userVO.getSchool() != null
						&& !userVO.getSchool().equals("")) {
					school_content_tv.setText(userVO.getSchool());

					school_rl.setVisibility(View.VISIBLE);

					school_rl
							.setBackgroundResource(R.drawable.list_below_background);
					professional_rl
							.setBackgroundResource(R.drawable.list_above_background);
				} else {
					school_rl.setVisibility(View.GONE);

					professional_rl
							.setBackgroundResource(R.drawable.bg_panel);
				}
			}
		} else {
			// With no profession, company and school are tested together first, so two rows get
			// the above/below pair and a single row gets bg_panel.
			professional_rl.setVisibility(View.GONE);

			if (userVO.getCompany() != null && !userVO.getCompany().equals("")
					&& (userVO.getSchool() != null)
					&& (!userVO.getSchool().equals(""))) {
				school_rl.setVisibility(View.VISIBLE);
				company_rl.setVisibility(View.VISIBLE);

				company_content_tv.setText(userVO.getCompany());
				school_content_tv.setText(userVO.getSchool());

				company_rl
						.setBackgroundResource(R.drawable.list_above_background);
				school_rl
						.setBackgroundResource(R.drawable.list_below_background);
			} else if (userVO.getCompany() != null
					&& !userVO.getCompany().equals("")) {
				company_rl.setVisibility(View.VISIBLE);

				company_content_tv.setText(userVO.getCompany());
				company_rl.setBackgroundResource(R.drawable.bg_panel);
			} else if (userVO.getSchool() != null
					&& !userVO.getSchool().equals("")) {
				school_rl.setVisibility(View.VISIBLE);

				school_content_tv.setText(userVO.getSchool());
				school_rl.setBackgroundResource(R.drawable.bg_panel);
			} else {
				school_rl.setVisibility(View.GONE);
				company_rl.setVisibility(View.GONE);
			}
		}

		/* 设置兴趣所在或者常在地区或者说明 */

		if (userVO.getInterest() != null && !userVO.getInterest().equals("")) {
			// The second group follows the same pattern. Example: an interest, no place and an
			// about text put the about row on list_below_background.
			interest_rl.setVisibility(View.VISIBLE);
			interest_content_tv.setText(userVO.getInterest());

			if (userVO.getAlwaysPlace() != null
					&& !userVO.getAlwaysPlace().equals("")) {
				place_rl.setVisibility(View.VISIBLE);
				place_content_tv.setText(userVO.getAlwaysPlace());

				if (userVO.getAbout() != null && !userVO.getAbout().equals("")) {
					elucidation_rl.setVisibility(View.VISIBLE);
					elucidation_content_tv.setText(userVO.getAbout());
				} else {
					elucidation_rl.setVisibility(View.GONE);
					place_rl.setBackgroundResource(R.drawable.list_below_background);
				}
			} else {
				place_rl.setVisibility(View.GONE);

				if (userVO.getAbout() != null && !userVO.getAbout().equals("")) {
					elucidation_rl.setVisibility(View.VISIBLE);
					elucidation_content_tv.setText(userVO.getAbout());

					elucidation_rl
							.setBackgroundResource(R.drawable.list_below_background);
				} else {
					elucidation_rl.setVisibility(View.GONE);
					interest_rl.setBackgroundResource(R.drawable.bg_panel);
				}
			}
		} else {
			interest_rl.setVisibility(View.GONE);

			// When place and about are both set they are paired as the above and below rows.
			if (userVO.getAlwaysPlace() != null
					&& !userVO.getAlwaysPlace().equals("")
					&& (userVO.getAbout() != null)
					&& (!userVO.getAbout().equals(""))) {
				elucidation_rl.setVisibility(View.VISIBLE);
				elucidation_content_tv.setText(userVO.getAbout());
				place_content_tv.setText(userVO.getAlwaysPlace());

				place_rl.setVisibility(View.VISIBLE);
				place_rl.setBackgroundResource(R.drawable.list_above_background);
				elucidation_rl
						.setBackgroundResource(R.drawable.list_below_background);
			} else if (userVO.getAlwaysPlace() != null
					&& !userVO.getAlwaysPlace().equals("")) {
				place_rl.setVisibility(View.VISIBLE);
				place_content_tv.setText(userVO.getAlwaysPlace());
				place_rl.setBackgroundResource(R.drawable.bg_panel);
			} else if (userVO.getAbout() != null && !userVO.getAbout().equals("")) {
				elucidation_rl.setVisibility(View.VISIBLE);
				elucidation_content_tv.setText(userVO.getAbout());
				elucidation_rl.setBackgroundResource(R.drawable.bg_panel);
			} else {
				elucidation_rl.setVisibility(View.GONE);
				place_rl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置不可见的拍照
	 */
	private void setShooticonDissmiss() {
		// Hides the seven shoot icons and the signature edit icon, so this profile shows neither.
		ImageView shoot_icon_1 = (ImageView) findViewById(R.id.shoot_icon_1);
		ImageView shoot_icon_2 = (ImageView) findViewById(R.id.shoot_icon_2);
		ImageView shoot_icon_3 = (ImageView) findViewById(R.id.shoot_icon_3);
		ImageView shoot_icon_4 = (ImageView) findViewById(R.id.shoot_icon_4);
		ImageView shoot_icon_5 = (ImageView) findViewById(R.id.shoot_icon_5);
		ImageView shoot_icon_6 = (ImageView) findViewById(R.id.shoot_icon_6);
		ImageView shoot_icon_7 = (ImageView) findViewById(R.id.shoot_icon_7);

		ImageView edit_signature = (ImageView) findViewById(R.id.edit_signature);

		shoot_icon_1.setVisibility(View.GONE);
		shoot_icon_2.setVisibility(View.GONE);
		shoot_icon_3.setVisibility(View.GONE);
		shoot_icon_4.setVisibility(View.GONE);
		shoot_icon_5.setVisibility(View.GONE);
		shoot_icon_6.setVisibility(View.GONE);
		shoot_icon_7.setVisibility(View.GONE);

		edit_signature.setVisibility(View.GONE);
	}

	/**
	 * 初始化其他信息，用户的
	 */
	private void findOtherinfo() {
		ll_card_user_photo = (LinearLayout) findViewById(R.id.ll_card_user_photo);

		ll_card_user_info = (LinearLayout) findViewById(R.id.ll_card_user_info);

		photo_content = (LinearLayout) findViewById(R.id.photo_content);
		userinfo_content = (LinearLayout) findViewById(R.id.userinfo_content);

		ll_card_user_medla.setOnClickListener(this);

		ll_card_user_medla.setSelected(false);
		ll_card_user_photo.setSelected(true);
		ll_card_user_info.setSelected(false);

		ll_card_user_photo.setOnClickListener(this);

		ll_card_user_info.setOnClickListener(this);

		// All detail rows start hidden; setUserOtherInfo reveals the ones that have data once the
		// server profile arrives.
		professional_rl = (RelativeLayout) findViewById(R.id.professional_rl);
		company_rl = (RelativeLayout) findViewById(R.id.company_rl);
		school_rl = (RelativeLayout) findViewById(R.id.school_rl);

		interest_rl = (RelativeLayout) findViewById(R.id.interest_rl);
		place_rl = (RelativeLayout) findViewById(R.id.place_rl);
		elucidation_rl = (RelativeLayout) findViewById(R.id.elucidation_rl);

		company_rl.setVisibility(View.GONE);
		professional_rl.setVisibility(View.GONE);
		school_rl.setVisibility(View.GONE);
		interest_rl.setVisibility(View.GONE);
		place_rl.setVisibility(View.GONE);
		elucidation_rl.setVisibility(View.GONE);

		// 找到相应的控件
		professional_content_tv = (TextView) findViewById(R.id.professional_content_tv);
		company_content_tv = (TextView) findViewById(R.id.company_content_tv);
		school_content_tv = (TextView) findViewById(R.id.school_content_tv);
		interest_content_tv = (TextView) findViewById(R.id.interest_content_tv);
		place_content_tv = (TextView) findViewById(R.id.place_content_tv);
		elucidation_content_tv = (TextView) findViewById(R.id.elucidation_content_tv);

	}

	/**
	 * Handles the three tabs and the back button. Every other view that registered this listener
	 * (title views, wealth, gift and praise blocks, level views, bottom action bar) falls to the
	 * default branch, which prompts for login, opens LoginActivity and finishes this activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_card_user_photo:

			photo_content.setVisibility(View.VISIBLE);
			userinfo_content.setVisibility(View.GONE);

			medla_gridview.setVisibility(View.GONE);

			line_ll.setBackgroundResource(R.drawable.line_left);

			ll_card_user_photo.setSelected(true);
			ll_card_user_info.setSelected(false);
			ll_card_user_medla.setSelected(false);

			// Returns the photo grid to its first item on each switch to the photos tab.
			my_gridview.setSelection(0);

			break;

		case R.id.ll_card_user_medla:
			if (medalInfos == null) {
				CommLoadingDialog.showDialog(IndexToPersonalInfoActivity.this,
						"正在加载勋章列表", R.string.about);
				// Only a tap with no cached list fetches here. Once the list arrives, the
				// MEDAL_LIST branch switches the tab.
				Medals medals = new Medals(this, this, 2);
				medals.getMedaltList(userVO.getUid());
			} else {
				photo_content.setVisibility(View.GONE);
				userinfo_content.setVisibility(View.GONE);

				line_ll.setBackgroundResource(R.drawable.line_middle);
				medla_gridview.setVisibility(View.VISIBLE);

				ll_card_user_medla.setSelected(true);
				ll_card_user_photo.setSelected(false);
				ll_card_user_info.setSelected(false);
			}

			break;

		case R.id.ll_card_user_info:
			photo_content.setVisibility(View.GONE);
			medla_gridview.setVisibility(View.GONE);
			userinfo_content.setVisibility(View.VISIBLE);

			line_ll.setBackgroundResource(R.drawable.line_right);

			ll_card_user_photo.setSelected(false);
			ll_card_user_info.setSelected(true);
			ll_card_user_medla.setSelected(false);
			break;

		case R.id.title_left_imgbtn:
			finish();
			break;

		default:

			Intent itIntent = new Intent(IndexToPersonalInfoActivity.this,
					LoginActivity.class);
			Commtool.messageBox(IndexToPersonalInfoActivity.this, "请先登录后再进行操作");
			IndexToPersonalInfoActivity.this.startActivity(itIntent);
			IndexToPersonalInfoActivity.this.finish();

			break;
		}
	}

	/**
	 * Tags a result with the current step rather than a fixed code: DATA until the profile branch
	 * runs, PHOTO after it. The handler then does the UI work on its own thread.
	 */
	@Override
	public void despatch(Object o) {
		Message msg = new Message();
		msg.obj = o;
		msg.what = step;
		handler.sendMessage(msg);
	}

	/**
	 * Every failure shares the ERROR code, whichever request it came from.
	 */
	@Override
	public void handleErrorInfo(String err) {
		Message msg = new Message();
		msg.obj = err;
		msg.what = ERROR;
		handler.sendMessage(msg);
	}

	/**
	 * Tries the locally stored copy first. Only a non-empty URL with no local copy starts a
	 * background download; otherwise, with no local copy, the default background stays.
	 */
	private void loadWall_paper(final String url) {
		BitmapDrawable bitmapDrawable = wallpaperUtil
				.getLocalWallpaper(url);

		if (bitmapDrawable != null) {
			user_card_bg.setBackgroundDrawable(bitmapDrawable);
		} else if (url != null && !url.equals("")) {
			loadImage(url);
		}

	}

	/**
	 * 从网络读取图片
	 */
	public void loadImage(final String url) {
		// Downloading and saving run off the UI thread. The thread then posts code 10 with the
		// URL, so the handler reads the saved copy and sets it on the UI thread.
		new Thread() {
			public void run() {
				super.run();
				wallpaperUtil.loadAndSaveimage(url);

				Message message = new Message();
				message.what = 10;
				message.obj = url;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Closes the shared loading dialog so it does not stay on screen after this activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		CommLoadingDialog.closeDialog();
	}

	/**
	 * Left empty, so medal activation has no effect on this screen.
	 */
	@Override
	public void activateMedal(MedalInfo medalInfo) {

	}

	/**
	 * 返回勋章列表
	 */
	@Override
	public void getMedalList(List<MedalInfo> medalInfoList) {
		// Medal lists are tagged MEDAL_LIST directly, independent of step.
		Message msg = new Message();
		msg.obj = medalInfoList;
		msg.what = MEDAL_LIST;
		handler.sendMessage(msg);
	}

	@Override
	public void despatchPhotolist(Object photos) {
		// Photo pages are tagged PHOTO directly, so they reach the PHOTO branch whatever step
		// holds.
		Message msg = new Message();
		msg.obj = photos;
		msg.what = PHOTO;
		handler.sendMessage(msg);
	}

	@Override
	public void despatchcount(int count) {
		// pic_count is written before the message is sent, so the handler reads the new total when
		// it updates the label.
		this.pic_count = count;

		Message msg = new Message();
		msg.what = 11;
		handler.sendMessage(msg);
	}

	@Override
	public void getDynamicData(String data) {

		// The raw string is tagged RGQERY and parsed as JSON in the handler.
		Message msg = new Message();
		msg.obj = data;
		msg.what = RGQERY;
		handler.sendMessage(msg);
	}
}
