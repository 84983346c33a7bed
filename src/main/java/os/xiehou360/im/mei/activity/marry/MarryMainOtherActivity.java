/*
 * Shows another user's couple page. It asks the server for the couple's MarryInfo under code 2201.
 * Depending on who is in the couple and the marriage level, it then opens the self page or the
 * wedding-site page, closes, or fills the header and loads the bless list (code 2250) one page at
 * a time. Network results reach despatch and handleErrorInfo, which wrap them in Messages for the
 * handler built in initHandler, so view updates run through that handler. blessList, pageNum,
 * hasMore and the inherited loading flag are shared by the handler, the scroll listener and the
 * footer click listener so that page requests do not overlap.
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.tree.LoadingTreeActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.CommentAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MarryViewSendText;
import os.xiehou360.im.mei.widget.MessageTextWatcher;
import os.xiehou360.im.mei.widget.PullToRefreshListViewMarry;
import os.xiehou360.im.mei.widget.PullToRefreshListViewMarry.OnRefreshListener;

/**
 * 查看恩爱指数（其他人）
 * 
 */
public class MarryMainOtherActivity extends BaseActivity implements
		OnClickListener, HttpMsg {

	/** 头部view **/
	private View headView;
	/**
	 * Holds the bless entries below headView. Its scroll and footer callbacks drive paging.
	 */
	private PullToRefreshListViewMarry listview;
	// 头像1
	private FrameLayout head_fl1;
	private ImageView head_img1;
	// 头像2
	private FrameLayout head_fl2;
	private ImageView head_img2;
	private TextView name_tv;
	// 婚姻状态
	private TextView marry_title_tv;
	// 婚姻天数
	private TextView marry_day_tv;
	// 祝福数
	private TextView bless_tv;
	private View bless_close_view; // 祝福和亲密中间的分隔线
	// 亲密数
	private TextView close_tv;
	// 爱情树
	private ImageView tree_img;
	// 恩爱等级
	private TextView marry_level_tv;
	private TextView marry_value_tv;
	private LinearLayout marry_value_ll;
	private RelativeLayout wallpaper_rl;

	/** 对方 **/
	private LinearLayout marry_other_ll;

	/** 祝福墙 **/
	private LinearLayout marry_bless_other_ll;
	private TextView marry_bless_tv;
	/** 结婚证 **/
	private LinearLayout marry_certificate_other_ll;
	private TextView marry_certificate_tv;
	/** 爱情戒 **/
	private LinearLayout marry_identify_other_ll;
	private TextView marry_identify_tv;

	private Intent it;
	private CommDialog commDialog;
	/** 他人uid **/
	private String uid;
	/** 缓存的 **/
	private FileCacheUtil fileCacheUtil;
	private FaceUtil faceUtil;
	private ImageLoader imageLoader;
	private CommentAdapter commentAdapter;
	/** 聊爱功能面板 **/
	private MarryViewSendText marryViewSendText;
	private WallpaperUtil wallpaperUtil;
	/** 分页--页数 **/
	private int pageNum = 1;
	/**
	 * True only when the most recently received page had more than 10 entries. Both the
	 * scroll-to-end loader and the footer-tap loader check it.
	 */
	private boolean hasMore;

	/** 祝福数据源 */
	private List<UserPhotoReply> blessList = new ArrayList<UserPhotoReply>();
	/** 恩爱数据 **/
	private MarryInfo marryInfo;
	/**
	 * Built in initHandler. Every server reply and error for this screen ends up here.
	 */
	private Handler handler;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marry_main_other);
		uid = getIntent().getStringExtra("uid");
		faceUtil = new FaceUtil(this);
		fileCacheUtil = XiehouApplication.getInstance().getFileCacheUtil();
		XiehouApplication.getInstance().recentFaceInfos = (List) fileCacheUtil.readObjectFromFile(4, new ArrayList());
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		wallpaperUtil = new WallpaperUtil(5);

		// The handler has to exist before getData starts a request, because the reply is posted to
		// it.
		initHandler();
		findWidget();
		initWidget();
		getData(true);
	}

	/**
	 * Shows the title progress and sets loading so that the paging listeners stay idle. It then
	 * requests the couple info for this user and the viewed uid. The reply comes back through
	 * despatch as type 2201.
	 */
	private void getData(boolean progress) {

		progress_title.setVisibility(View.VISIBLE);
		loading = true;
		// 恩爱总数信息
		MarryOperation marryOperation = new MarryOperation(
				getApplicationContext(), this, 2201);
		marryOperation.getMarryInfo(getMyUid(), uid, getLoginKey(), false);
	}

	private void findWidget() {
		// 标题控件
		findTitleView();
		listview = (PullToRefreshListViewMarry) findViewById(R.id.listview);
		marryViewSendText = (MarryViewSendText) findViewById(R.id.marryview_sendtext);
		// Inflated with no parent. Its size and the position of its children are set later in
		// initWidget.
		headView = LayoutInflater.from(this).inflate(
				R.layout.include_pulltofresh_marry_head, null);
		wallpaper_rl = (RelativeLayout) headView.findViewById(R.id.wallpaper_rl);
		tree_img = (ImageView) headView.findViewById(R.id.tree_img);
		marry_value_ll = (LinearLayout) headView
				.findViewById(R.id.marry_value_ll);
		marry_level_tv = (TextView) headView.findViewById(R.id.marry_level_tv);
		marry_value_tv = (TextView) headView.findViewById(R.id.marry_value_tv);
		head_fl1 = (FrameLayout) headView.findViewById(R.id.head_fl1);
		head_img1 = (ImageView) headView.findViewById(R.id.head_img1);
		head_fl2 = (FrameLayout) headView.findViewById(R.id.head_fl2);
		head_img2 = (ImageView) headView.findViewById(R.id.head_img2);
		name_tv = (TextView) headView.findViewById(R.id.name_tv);
		marry_title_tv = (TextView) headView.findViewById(R.id.marry_title_tv);
		marry_day_tv = (TextView) headView.findViewById(R.id.marry_day_tv);
		bless_tv = (TextView) headView.findViewById(R.id.bless_tv);
		close_tv = (TextView) headView.findViewById(R.id.close_tv);
		bless_close_view = headView.findViewById(R.id.bless_close_view);

		marry_other_ll = (LinearLayout) headView
				.findViewById(R.id.marry_other_ll);
		marry_bless_other_ll = (LinearLayout) headView
				.findViewById(R.id.marry_bless_other_ll);
		marry_certificate_other_ll = (LinearLayout) headView
				.findViewById(R.id.marry_certificate_other_ll);
		marry_identify_other_ll = (LinearLayout) headView
				.findViewById(R.id.marry_identify_other_ll);
		marry_bless_tv = (TextView) headView.findViewById(R.id.marry_bless_tv);
		marry_certificate_tv = (TextView) headView
				.findViewById(R.id.marry_certificate_tv);
		marry_identify_tv = (TextView) headView.findViewById(R.id.marry_identify_tv);
	}

	/**
	 * 初始化空间控件
	 */
	private void initWidget() {
		listview.setHeadView(headView, screenWidth / 3, screenWidth);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_right_imagebutton.setVisibility(View.GONE);
		title_tv.setText(R.string.me_little_love);

		listview.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				progress_title.setVisibility(View.VISIBLE);
				getData(false);
			}

		});
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listview.setFistitemIndex(firstVisibleItem);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This loader fires only when no request is in flight, more pages are known to
				// exist and the list is not empty. For example, with 12 entries it fires once
				// getLastVisiblePosition() returns 12 or more.
				if (!loading) {
					if (hasMore && blessList.size() > 0) {
						if (listview.getLastVisiblePosition() >= blessList.size()) {
							loading = true;
							listview.setFootLoading();
							getCommList(pageNum + 1);
						}
					}
				}
			}
		});

		listview.addFootView();
		listview.setFootClick(moreDataClickListener);

		// Makes the wallpaper a square as wide as the screen. The level box is pinned to the
		// right, with a top margin of one third of the screen width plus Commtool.dip2px of 12. On
		// a 720 px wide screen that is 240 px plus that converted value.
		LinearLayout.LayoutParams layoutParams_parent = new LinearLayout.LayoutParams(screenWidth,
				screenWidth);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, screenWidth / 3
				+ Commtool.dip2px(getApplicationContext(), 12),
				Commtool.dip2px(getApplicationContext(), 12), 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		marry_value_ll.setLayoutParams(layoutParams);
		wallpaper_rl.setLayoutParams(layoutParams_parent);
		tree_img.setOnClickListener(this);
		marry_value_ll.setOnClickListener(this);

		title_left_tv.setOnClickListener(this);
		title_right_imagebutton.setOnClickListener(this);
		wallpaper_rl.setOnClickListener(this);
		// 先加载默认壁纸
		wallpaper_rl.setBackgroundDrawable(new BitmapDrawable(Commtool
				.getDefaultImage(getApplicationContext(), R.drawable.bg_test)));

		head_fl1.setOnClickListener(this);
		head_fl2.setOnClickListener(this);

		marry_bless_other_ll.setOnClickListener(this);
		marry_certificate_other_ll.setOnClickListener(this);
		marry_identify_other_ll.setOnClickListener(this);
		// Any touch on the list hides the face panel and the keyboard. Returning false lets the
		// list still scroll.
		listview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				marryViewSendText.scrollface_operation.setVisibility(View.GONE);
				Commtool.closeKeybord(MarryMainOtherActivity.this,
						marryViewSendText.message_et);
				return false;
			}
		});
		// 初始化恩爱聊天功能
		marryViewSendText.init();
		initSendText();
	}

	private void initSendText() {
		marryViewSendText.img_chat_face.setOnClickListener(this);
		marryViewSendText.btn_send_msg.setOnClickListener(this);
		marryViewSendText.message_et.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_DOWN it swaps the face panel for the keyboard. Returning false lets
				// the EditText still take focus and place the cursor.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					marryViewSendText.scrollface_operation.setVisibility(View.GONE);
					Commtool.openKeybord(MarryMainOtherActivity.this,
							marryViewSendText.message_et);
				}

				return false;
			}
		});
		// MessageTextWatcher links the input field to the send button.
		marryViewSendText.message_et.addTextChangedListener(new MessageTextWatcher(
				marryViewSendText.message_et, marryViewSendText.btn_send_msg).textWatcher);
	}

	/** 获取评论列表 **/
	private void getCommList(int page) {
		MarryOperation marryOperation = new MarryOperation(
				getApplicationContext(), this, 2250);
		marryOperation.getMarrylistOther(1, marryInfo.getUid(),
				marryInfo.getUidOther(), page, getLoginKey());
	}

	private void setMarryInfo() {
		try {
			// Chooses one of three outcomes: redirect to another screen, close, or fill the
			// header. The choice depends on who the partners are and on the marriage level.
			if (marryInfo != null) {
				// 恩爱是自己
				if (marryInfo.getUid().equals(
						SharedPreEditor.getUserInfo(getApplicationContext(),
								"Uid"))
						|| (marryInfo.getUidOther() != null && marryInfo
								.getUidOther().equals(
										SharedPreEditor
												.getUserInfo(
														getApplicationContext(),
														"Uid")))) {
					// If the signed-in uid matches either partner, the self version of the page
					// replaces this one.
					Intent it = new Intent(this, MarryMainActivity.class);
					it.putExtra("self", true);
					it.putExtra("uid", getMyUid());
					startActivity(it);
					finish();
					return;
				}

				tree_img.setVisibility(View.VISIBLE);
				// 设置恩爱值
				if (marryInfo.getMarryLevel() < 1) {
					// Level 0 opens the wedding-site page with the current blessList and
					// marryInfo. A negative level, for example -1, shows the dissolved-marriage
					// toast and closes.
					if (marryInfo.getMarryLevel() == 0) {
						Intent it = new Intent(this, MarryWeddingSiteActivity.class);
						it.putExtra("self", false);
						it.putExtra("blessList", (Serializable) blessList);
						it.putExtra("marryInfo", marryInfo);
						startActivity(it);
						finish();
					} else {
						XiehouApplication.getInstance().showToast("对方已解除婚姻关系");
						finish();
					}
				} else {
					// Levels of 1 and above fill the header. Each header counter is built from a
					// MarryInfo field.
					marry_value_ll.setVisibility(View.VISIBLE);
					marry_value_tv.setText(Commtool.getMarryTitle(marryInfo.getMarryLevel()));
					marry_level_tv.setText("LV." + marryInfo.getMarryLevel());

					name_tv.setText(marryInfo.getName() + "  "
							+ marryInfo.getNameOther());
					marry_title_tv.setText(Commtool.getCloseTitle(marryInfo
							.getMarryTitle()));
					marry_day_tv.setText(marryInfo.getMarryDay() + "天");
					bless_tv.setText(marryInfo.getBlessCount() + "祝福");
					close_tv.setText(marryInfo.getCloseValue() + "亲密");
					// 加载用户头像
					imageLoader.download(marryInfo.getHead(), head_img1);
					head_fl2.setVisibility(View.VISIBLE);
					imageLoader.download(marryInfo.getHeadOther(), head_img2);
					loadWall_paper(marryInfo.getBackground());
					name_tv.setText(marryInfo.getName() + " 和 "
							+ marryInfo.getNameOther() + " 的小爱情");

					marry_other_ll.setVisibility(View.VISIBLE);
					marryViewSendText.setVisibility(View.VISIBLE);
					// The isInit check makes sure the send panel is initialised and wired no more
					// than once.
					if(!marryViewSendText.isInit()){
						marryViewSendText.init();
						initSendText();
					}
					
					setOtherCount();
					// The header bless count is hidden because marry_bless_tv shows the same
					// number, filled in by setOtherCount.
					bless_tv.setVisibility(View.GONE);
					bless_close_view.setVisibility(View.GONE);
					// The adapter is created on the first info reply and reused afterwards. It
					// must exist before the 2250 handler calls setCommentList.
					if (commentAdapter == null) {
						commentAdapter = new CommentAdapter(this, blessList);
						listview.setAdapter(commentAdapter);
					} else {
						commentAdapter.notifyDataSetChanged();

					}
					// Each info reply restarts the bless list from page 1.
					getCommList(1);
				}
			}
		} catch (Exception e) {
		}
	}

	private void loadWall_paper(String wallpaper) {
		// Nothing happens without a valid name and an SD card, so the default bg_test background
		// set in initWidget stays. A locally stored copy is used first. Otherwise the image is
		// downloaded.
		if (Commtool.stringValid(wallpaper) && wallpaperUtil.sdCardExist()) {
			BitmapDrawable bitmapDrawable = wallpaperUtil.getLocalWallpaper(wallpaper);
			if (bitmapDrawable != null) {
				wallpaper_rl.setBackgroundDrawable(bitmapDrawable);
			} else {
				if (wallpaper != null && !wallpaper.equals("")) {
					loadImage(wallpaper);

				}
			}
		}
	}

	/**
	 * Handles message 20 from loadImage. It reads the wallpaper back from local storage using
	 * marryInfo.getBackground() rather than msg.obj, and applies it only if the read succeeds.
	 */
	private Handler myhHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 壁纸下载完成
			if (msg.what == 20) {
				BitmapDrawable bitmapDrawable = wallpaperUtil
						.getLocalWallpaper(marryInfo.getBackground());
				if (bitmapDrawable != null) {
					wallpaper_rl.setBackgroundDrawable(bitmapDrawable);
				}
			}
		}
	};

	/**
	 * Downloads and saves the image on a new thread. It then posts message 20 to myhHandler so the
	 * background is set there, not on the worker thread.
	 */
	public void loadImage(final String url) {
		new Thread() {
			public void run() {
				super.run();
				wallpaperUtil.loadAndSaveimage(url);
				Message message = new Message();
				message.what = 20;
				message.obj = url;
				myhHandler.sendMessage(message);

			}
		}.start();
	}

	// 异步消息处理
	private void initHandler() {
		// Before it switches on the message type, every message clears the footer loading state,
		// the loading flag and the pull-to-refresh header, whatever the type.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				listview.setFootUnLoading();
				setUnloading();
				listview.onRefreshComplete();
				switch (msg.what) {
				case 2201:// 恩爱信息
					setMarryInfo();
					break;
				case 2250:// 祝福列表
					// arg1 was filled in by despatch from the server's page number.
					pageNum = msg.arg1;
					// Page 1 replaces the whole list. For example, 11 entries show the footer and
					// set hasMore, while exactly 10 hide the footer and stop paging.
					if (pageNum == 1) {
						blessList = (List<UserPhotoReply>) msg.obj;
						commentAdapter.setCommentList(blessList);
						commentAdapter.notifyDataSetChanged();
						listview.setFootViewVisit(blessList.size() > 10 ? View.VISIBLE
								: View.GONE);
						hasMore = blessList.size() > 10;
					} else {
						// Later pages are appended, and hasMore depends only on the size of this
						// page. For example, pages of 15 and then 8 entries leave hasMore false
						// after the second page.
						List<UserPhotoReply> moreinList = (List<UserPhotoReply>) msg.obj;
						blessList.addAll(moreinList);
						commentAdapter.setCommentList(blessList);
						commentAdapter.notifyDataSetChanged();
						listview.setFootViewVisit(moreinList.size() > 10 ? View.VISIBLE
								: View.GONE);
						hasMore = moreinList.size() > 10;
					}
					break;
				case 1: // 表情面板显示
					// Posted 200 ms after the keyboard is closed in onClick. The face panel is
					// built lazily with the screen width on its first display.
					if (!marryViewSendText.scrollface_operation.isInit()) {
						marryViewSendText.scrollface_operation.init(
								MarryMainOtherActivity.this, screenWidth);
					}
					marryViewSendText.scrollface_operation
							.setVisibility(View.VISIBLE);
					break;
				case 2263:// 祝福添加
					// The new bless is put at the top of the list. The input is cleared and the
					// bless count is raised locally without a refetch.
					UserPhotoReply userPhotoReply = (UserPhotoReply) msg.obj;
					blessList.add(0, userPhotoReply);
					commentAdapter.setCommentList(blessList);
					commentAdapter.notifyDataSetChanged();
					marryViewSendText.message_et.setText("");
					marryInfo.setBlessCount(marryInfo.getBlessCount() + 1);
					setOtherCount();
					break;
				case 100000:// 错误信息
					// Codes 600 and 601 show the account dialog, unless the activity is already
					// finishing. Any other error shows its text as a toast.
					if (msg.arg2 == 601 || msg.arg2 == 600) {
						if (!isFinishing()) {
							showAccountDialog(msg.arg2);
						}
					} else {
						XiehouApplication.getInstance().showToast(
								String.valueOf(msg.obj));
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void despatch(Object obj, Object objlist, Object ob, int type,
			int pageNum, int totalPageCount) {
		// Types 2201 and 2200 store marryInfo and, when given, a bless list straight into the
		// fields, then post an empty message. All other types send obj and the page number inside
		// the message.
		if (type == 2201 || type == 2200) {
			marryInfo = (MarryInfo) obj;
			if (objlist != null)
				blessList = (List<UserPhotoReply>) objlist;
			handler.sendEmptyMessage(type);
		} else {
			Message message = new Message();
			message.what = type;
			message.obj = obj;
			message.arg1 = pageNum;
			handler.sendMessage(message);
		}
	}

	@Override
	public void handleErrorInfo(String info, int type, int operationCode) {
		Message message = new Message();
		message.what = 100000;
		message.obj = info;
		message.arg1 = operationCode;
		message.arg2 = type;
		handler.sendMessage(message);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// If the face panel is open, Back closes it and returns false, so the activity is
				// not left. Otherwise the key is handled normally.
				if (marryViewSendText.scrollface_operation != null
						&& marryViewSendText.scrollface_operation
								.getVisibility() == View.VISIBLE) {
					marryViewSendText.scrollface_operation
							.setVisibility(View.GONE);
					return false;
				} else {
					return super.dispatchKeyEvent(event);
				}
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void sendOperation() {
		// Needs marryInfo and a non-blank message. The new entry takes its head, name and uid from
		// the stored profile and its time from the current date. The loading dialog is cleared by
		// setUnloading when the 2263 reply or an error arrives.
		if (marryInfo != null
				&& !marryViewSendText.message_et.getText().toString().trim()
						.equals("")) {
			setLoading(R.string.loading_data, "正在操作,请稍后...");
			UserPhotoReply userPhotoReply = new UserPhotoReply();
			userPhotoReply.setContent(marryViewSendText.message_et.getText()
					.toString());
			userPhotoReply.setHead(SharedPreEditor.getUserInfo(
					getApplicationContext(), "Head"));
			userPhotoReply.setName(SharedPreEditor.getUserInfo(
					getApplicationContext(), "username"));
			userPhotoReply.setTime(Commtool.getCurrentdate());
			userPhotoReply.setUid(SharedPreEditor.getUserInfo(
					getApplicationContext(), "Uid"));
			MarryOperation marryOperation = new MarryOperation(
					getApplicationContext(), this, 2263);
			marryOperation.blessAdd(marryInfo.getUid(), marryInfo.getUidOther(),
					userPhotoReply, 4, getLoginKey());
		}
	}

	@Override
	public void deleteFaceImage() {
		super.deleteFaceImage();
		// Sends a delete key down to the field, so the character before the cursor is removed in
		// the same way as a typed backspace.
		marryViewSendText.message_et.dispatchKeyEvent(new KeyEvent(
				KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void setFace(int random, int pageSize) {
		super.setFace(random, pageSize);
		setFaceContent(faceUtil.getFaceText(random, pageSize));
	}

	@Override
	public void setFaceContent(String text) {
		// An empty or whitespace-only field has its whole text replaced by the face text, with the
		// cursor at the end.
		if (marryViewSendText.message_et.getText().toString().trim().equals("")) {
			marryViewSendText.message_et.setText(faceUtil.addSmileySpans(text));
			Editable ea = marryViewSendText.message_et.getText();
			Selection.setSelection(ea, ea.length());
		} else {
			int index = marryViewSendText.message_et.getSelectionStart();
			Editable edit = marryViewSendText.message_et.getEditableText();// 获取EditText的文字
			// If the cursor is missing or at the end, the face text is appended. For example, with
			// "abc" and the cursor at 3, 3 >= length gives the append branch.
			if (index < 0 || index >= edit.length()) {
				marryViewSendText.message_et.setText(faceUtil.addSmileySpans(marryViewSendText.message_et.getText() + text));
				Editable ea = marryViewSendText.message_et.getText();
				Selection.setSelection(ea, ea.length());

			} else {
				// If the cursor is inside the text, the face text is inserted there and the whole
				// text is re-spanned. For example, with "abc", the cursor at 1 and a 3-character
				// face text, the cursor ends at 4.
				edit.insert(index, text);
				marryViewSendText.message_et.setText(faceUtil.addSmileySpans(marryViewSendText.message_et.getText()));
				Editable ea = marryViewSendText.message_et.getText();
				Selection.setSelection(ea, text.length() + index);

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.img_chat_face:
			// The keyboard is closed first, and the panel is shown by message 1 after 200 ms.
			if (marryViewSendText.scrollface_operation.getVisibility() == View.GONE) {
				Commtool.closeKeybord(this, marryViewSendText.message_et);
				handler.sendEmptyMessageDelayed(1, 200);
			} else {
				marryViewSendText.scrollface_operation.setVisibility(
						View.GONE);
			}
			break;
		case R.id.btn_send_msg:
			sendOperation();
			break;
		case R.id.head_fl1:
			if (marryInfo != null) {
				// Tapping the first partner's avatar opens the signed-in user's own profile if the
				// uid matches. Otherwise it opens that partner's profile built from the uid, name
				// and head.
				if (marryInfo.getUid().equals(
						SharedPreEditor.getUserInfo(getApplicationContext(),
								"Uid"))) {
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
				// Tapping the second partner's avatar works the same way, using the Other fields
				// of marryInfo.
				if (marryInfo.getUidOther().equals(
						SharedPreEditor.getUserInfo(getApplicationContext(),
								"Uid"))) {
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
			if(marryViewSendText.isInit()){
				if (marryViewSendText.scrollface_operation != null) {
					marryViewSendText.scrollface_operation
							.setVisibility(View.GONE);
					Commtool.closeKeybord(this, marryViewSendText.message_et);
				}
			}
			break;
		case R.id.tree_img:// 进入爱情树
			it = new Intent(this, LoadingTreeActivity.class);
			it.putExtra("type", 2);
			// Opens the tree screen for the first partner's uid with type 2.
			it.putExtra("uid", marryInfo.getUid());
			startActivity(it);
			break;
		case R.id.marry_value_ll:// 恩爱等级说明
			// The dialog is created on the first tap and reused after that. Its details button
			// goes to marryClickListener.
			if (commDialog == null) {
				commDialog = new CommDialog(this);
			}
			commDialog
					.showDialogComm2(
							marryClickListener,
							"恩爱等级是随着亲密值提高而提升。可通过聊天、送礼物、评论相册、广播@对方等方式提升2人亲密值。\n",
							null, "关闭", "查看详情", "恩爱等级说明");
			break;
		case R.id.marry_certificate_other_ll: // 结婚证
			if (marryInfo != null) {
				// The certificate list opens only when the count is above zero. Otherwise a toast
				// is shown.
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
		case R.id.marry_identify_other_ll: // 爱情戒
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
			
		default:
			break;
		}
	}

	/** 分页加载更多 **/
	OnClickListener moreDataClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Applies the same checks as the scroll loader, for a tap on the footer.
			if (!loading) {
				if (hasMore && blessList.size() > 0) {
					loading = true;
					listview.setFootLoading();
					getCommList(pageNum + 1);
				}
			}
		}
	};
	OnClickListener marryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the level dialog and opens the level help page in a web view.
			commDialog.dismiss();
			Intent it = new Intent(MarryMainOtherActivity.this,
					GeneralWebViewActivity.class);
			it.putExtra("url",
					"http://help.example/mobile/helper/marriage/marriage7.html");
			it.putExtra("name", "恩爱等级");
			startActivity(it);
		}
	};

	/**
	 * Copies the bless, certificate and title counts into the three counters below the header. It
	 * runs after each info reply and after each added bless.
	 */
	private void setOtherCount() {
		if (marryInfo != null) {
			marry_bless_tv.setText("" + marryInfo.getBlessCount());
			marry_certificate_tv.setText("" + marryInfo.getCertificateCount());
			marry_identify_tv.setText("" + marryInfo.getTitleCount());
		}

	}
}
