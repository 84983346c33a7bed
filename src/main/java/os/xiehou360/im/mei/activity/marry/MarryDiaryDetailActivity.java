/*
 * Shows one diary entry with its author, text and up to six images, and lists its comments, which
 * load in pages. Users can add a comment, insert face symbols into it, delete a comment, or delete
 * the whole diary. Each server request goes through a MarryOperation built with a request code.
 * Results come back through despatch or handleErrorInfo, which post a Message to the handler, and
 * the handler's switch on that code updates the shared commentList, the adapter and the counters.
 * The handler must exist before the first request is made, which is why onCreate creates it before
 * calling getCommList.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MarryDiaryInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.CommentAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.MessageTextWatcher;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;
import os.xiehou360.im.mei.widget.ScrollToBottomScrollView;

public class MarryDiaryDetailActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg {

	/**
	 * Created in initHandler on the main thread, so despatch and the delayed UI steps all run
	 * their work there.
	 */
	private Handler handler;
	/**
	 * pageNum is the last page the server confirmed (msg.arg1), id is the diary id sent with every
	 * request, and index is the caller's list position, returned in the result intent.
	 */
	private int pageNum, id, index;
	/**
	 * hasMore gates paging and from_message picks where to go after the diary is found deleted.
	 */
	private boolean hasMore, from_message;
	private ImageLoader imageLoader;
	private FaceUtil faceUtil;
	private UserconfigShareprefence userconfigShareprefence;
	private CommListviewDialog commListviewDialog;
	private CommDialog commDialog;
	/**
	 * Sent as-is with every comment-list request.
	 */
	private String tid;

	@Override
	protected void onDestroy() {
		// Drops pending delayed messages (121 and 1) so they cannot touch views after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marry_diary_detail);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		faceUtil = new FaceUtil(getApplicationContext());
		// A diary passed in by the caller is drawn right away; otherwise the header stays empty
		// until the first comment-list reply supplies it through despatch.
		if (getIntent().getExtras().get("marryDiaryInfo") != null) {
			marryDiaryInfo = (MarryDiaryInfo) getIntent().getExtras().get(
					"marryDiaryInfo");
		}
		userconfigShareprefence = new UserconfigShareprefence(
				getApplicationContext());
		from_message = getIntent().getBooleanExtra("from_message", false);
		index = getIntent().getIntExtra("index", -1);
		id = getIntent().getIntExtra("id", 0);
		tid = getIntent().getStringExtra("tid");
		// Order matters: views must be found before initWidget wires them, and the handler must
		// exist before getCommList can get a reply.
		findWidget();
		initWidget();
		initHandler();
		// Page 1 with set false only marks loading, so no blocking progress dialog appears on
		// open.
		getCommList(1, false);
		setContent();
	}

	private MarryDiaryInfo marryDiaryInfo;
	private LinearLayout diary_ll;
	private ImageView head_img;
	private TextView name_tv, time_tv, content_tv, comment_tv, age_tv,
			empty_tv;
	private FrameLayout content_fl1, content_fl2, content_fl3, content_fl4,
			content_fl5, content_fl6;
	private List<FrameLayout> frameLayouts = new ArrayList<FrameLayout>();
	private ImageView content_img1, content_img2, content_img3, content_img4,
			content_img5, content_img6;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ScrollToBottomScrollView scrollView1;
	private MyListview my_listview;
	private View devide_view;

	private ImageView img_chat_face;
	private EditText message_et;
	private Button btn_send_msg;
	private ScrollFaceOperation scrollface_operation;

	private void findWidget() {
		findTitleView();
		diary_ll = (LinearLayout) findViewById(R.id.diary_ll);
		head_img = (ImageView) findViewById(R.id.head_img);
		name_tv = (TextView) findViewById(R.id.name_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		content_fl1 = (FrameLayout) findViewById(R.id.content_fl1);
		content_img1 = (ImageView) findViewById(R.id.content_img1);
		content_fl2 = (FrameLayout) findViewById(R.id.content_fl2);
		content_img2 = (ImageView) findViewById(R.id.content_img2);
		content_fl3 = (FrameLayout) findViewById(R.id.content_fl3);
		content_img3 = (ImageView) findViewById(R.id.content_img3);
		content_fl4 = (FrameLayout) findViewById(R.id.content_fl4);
		content_img4 = (ImageView) findViewById(R.id.content_img4);
		content_fl5 = (FrameLayout) findViewById(R.id.content_fl5);
		content_img5 = (ImageView) findViewById(R.id.content_img5);
		content_fl6 = (FrameLayout) findViewById(R.id.content_fl6);
		content_img6 = (ImageView) findViewById(R.id.content_img6);
		comment_tv = (TextView) findViewById(R.id.comment_tv);
		age_tv = (TextView) findViewById(R.id.age_tv);
		scrollView1 = (ScrollToBottomScrollView) findViewById(R.id.scrollView1);
		my_listview = (MyListview) findViewById(R.id.my_listview);
		img_chat_face = (ImageView) findViewById(R.id.img_chat_face);
		message_et = (EditText) findViewById(R.id.message_et);
		btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
		scrollface_operation = (ScrollFaceOperation) findViewById(R.id.scrollface_operation);
		empty_tv = (TextView) findViewById(R.id.empty_tv);
		devide_view = findViewById(R.id.devide_view);
	}

	/**
	 * The divider is shown exactly when the empty-text label is hidden, so the two always change
	 * together.
	 */
	private void setEmpty() {
		if (commentList.size() > 0) {
			empty_tv.setVisibility(View.GONE);
			devide_view.setVisibility(View.VISIBLE);
		} else {
			empty_tv.setVisibility(View.VISIBLE);
			devide_view.setVisibility(View.GONE);
		}
	}

	private void initWidget() {
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.love_diary_detail);
		title_right_imagebutton.setOnClickListener(this);

		title_left_tv.setOnClickListener(this);
		title_left_tv.setText(R.string.back);

		scrollView1
				.setScrollBottomListener(new ScrollToBottomScrollView.ScrollBottomListener() {

					@Override
					public void scrollBottom() {
						// load the next page when scrolled to the bottom
						if (!loading && hasMore && commentList.size() > 0) {
							my_listview.setFootLoading();
							getCommList(pageNum + 1, false);
						}
					}
				});

		// The footer doubles as a "load more" button, using the same conditions as scrolling to
		// the bottom.
		my_listview.addFootView();
		my_listview.setFootClick(moreDataClickListener);
		// Touching the comment list closes both the face panel and the keyboard; returning false
		// keeps scrolling and item clicks working.
		my_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollface_operation.setVisibility(View.GONE);
				Commtool.closeKeybord(MarryDiaryDetailActivity.this,
						message_et);
				return false;
			}
		});
		// On press the face panel is hidden before the keyboard opens, so the two never show at
		// once.
		message_et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scrollface_operation.setVisibility(View.GONE);
					Commtool.openKeybord(MarryDiaryDetailActivity.this,
							message_et);
				}
				return false;
			}
		});
		message_et.addTextChangedListener(new MessageTextWatcher(message_et,
				btn_send_msg).textWatcher);
		my_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long rowId) {
						// Negative row ids are skipped; only non-negative ids are used as
						// positions in commentList.
						if (rowId >= 0) {
							final int index = (int) rowId;
							final UserPhotoReply blessInfo = commentList
									.get(index);
							// The delete menu opens only for the comment's author or the diary's
							// owner; for anyone else a long press does nothing.
							if (blessInfo.getUid().equals(getMyUid())
									|| (marryDiaryInfo != null && marryDiaryInfo
											.getUid().equals(getMyUid()))) {
								if (commListviewDialog == null) {
									commListviewDialog = new CommListviewDialog(
											MarryDiaryDetailActivity.this);
								}
								commListviewDialog.showDialogList(
										operationStrings, R.string.operation);
								commListviewDialog
										.setOnitemClick(getOnItemClickListener(
												blessInfo, index));
							}
						}
						return false;
					}
				});

		img_chat_face.setOnClickListener(this);
		btn_send_msg.setOnClickListener(this);
		diary_ll.setOnClickListener(this);
		commentAdapter = new CommentAdapter(MarryDiaryDetailActivity.this,
				commentList);
		my_listview.setAdapter(commentAdapter);
		setContent();
	}

	/**
	 * The position captured here travels with the delete request, and the 2269 reply uses msg.arg2
	 * as the position to remove.
	 */
	private AdapterView.OnItemClickListener getOnItemClickListener(
			final UserPhotoReply blessInfo, final int index) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				commListviewDialog.dismiss();
				if (!loading) {
					setLoading(R.string.loading_data, "正在操作,请稍后...");
					MarryOperation marryOperation = new MarryOperation(
							getApplicationContext(),
							MarryDiaryDetailActivity.this,
							2269);
					marryOperation.diaryDelete(10, getLoginKey(), getMyUid(),
							id, blessInfo.getId(), index);
				}
			}
		};
	}

	/**
	 * With set true a progress dialog is shown; otherwise only the loading flag is raised, as
	 * paging does so the list keeps scrolling.
	 */
	private void getCommList(int pageNum, boolean set) {
		if (set) {
			setLoading(R.string.loading_data, "正在加载数据，请稍后...");
		} else {
			loading = true;
		}
		MarryOperation marryOperation = new MarryOperation(
				getApplicationContext(), MarryDiaryDetailActivity.this,
				2239);
		marryOperation.getDiaryCommentList(getMyUid(), tid, pageNum, getLoginKey(), id);
	}

	/**
	 * Each reply first clears the footer spinner and the loading state, so a failure (code 100000)
	 * also unlocks new requests.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				my_listview.setFootUnLoading();
				setUnloading();
				switch (msg.what) {
				case 2239:
					// The page number comes from the reply rather than the request, so pageNum
					// only advances once a page has really arrived.
					pageNum = msg.arg1;
					if (pageNum == 1) {
						// Page 1 replaces the whole list and also redraws the header, since
						// despatch may have just set marryDiaryInfo from this reply.
						commentList = (List<UserPhotoReply>) msg.obj;
						commentAdapter.setCommentList(commentList);
						commentAdapter.notifyDataSetChanged();
						// More than 10 rows means there may be another page; for example 12 rows
						// shows the footer and sets hasMore, while exactly 10 hides it.
						my_listview.setFootViewVisit(commentList.size() > 10 ? View.VISIBLE
								: View.GONE);
						hasMore = commentList.size() > 10 ? true : false;
						setContent();
					} else {
						// Later pages are appended, and only the size of this page decides
						// hasMore, counted in the same way as page 1.
						List<UserPhotoReply> moreinList = (List<UserPhotoReply>) msg.obj;
						commentList.addAll(moreinList);
						commentAdapter.setCommentList(commentList);
						commentAdapter.notifyDataSetChanged();
						my_listview
								.setFootViewVisit(moreinList.size() > 10 ? View.VISIBLE
										: View.GONE);
						hasMore = moreinList.size() > 10 ? true : false;
					}
					setEmpty();
					break;
				// A comment was added: it goes to the end of the list, the shown count rises by
				// one and the input is cleared.
				case 2268:
					count++;
					UserPhotoReply userPhotoReply = (UserPhotoReply) msg.obj;
					commentList.add(userPhotoReply);
					commentAdapter.setCommentList(commentList);
					commentAdapter.notifyDataSetChanged();
					message_et.setText("");
					if (marryDiaryInfo != null) {
						marryDiaryInfo.setCommentCount(marryDiaryInfo
								.getCommentCount() + 1);
						comment_tv.setText(marryDiaryInfo.getCommentCount()
								+ "条评论");
					}
					setEmpty();
					Commtool.closeKeybord(MarryDiaryDetailActivity.this,
							message_et);
					scrollface_operation.setVisibility(View.GONE);
					// Message 121 scrolls to the bottom 300 ms later, so the comment just appended
					// at the end of the list is in view.
					handler.sendEmptyMessageDelayed(121, 300);
					break;
				// The diary itself was deleted; result type 1 with the caller's index tells the
				// caller, then the screen closes.
				case 2267:
					Intent itIntent = new Intent();
					itIntent.putExtra("index", index);
					itIntent.putExtra("type", 1);
					setResult(1314, itIntent);
					finish();
					break;
				// A comment was deleted: count and the shown comment total both drop by one, and
				// the row at msg.arg2 is removed.
				case 2269:
					count--;
					commentList.remove(msg.arg2);
					commentAdapter.setCommentList(commentList);
					commentAdapter.notifyDataSetChanged();
					if (marryDiaryInfo != null) {
						marryDiaryInfo.setCommentCount(marryDiaryInfo
								.getCommentCount() - 1);
						comment_tv.setText(marryDiaryInfo.getCommentCount()
								+ "条评论");
					}
					setEmpty();
					break;
				// Every error is shown as a toast; only the one fixed text checked below also
				// closes the screen.
				case 100000:
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					if ("日记已删除".equals(String.valueOf(msg.obj))) {
						// Coming from a message with a stored "marryUid" that is valid and not
						// "0", the list for that id opens in place of this screen; otherwise the
						// screen just closes.
						if (from_message
								&& Commtool.stringValid(userconfigShareprefence
										.getConfig("marryUid", "0"))
								&& !userconfigShareprefence.getConfig(
										"marryUid", "0").equals("0")) {
							Intent it = new Intent(
									MarryDiaryDetailActivity.this,
									MarryDiaryListActivity.class);
							it.putExtra(
									"tid",
									userconfigShareprefence.getConfig(
											"marryUid", "0"));
							startActivity(it);
							finish();
						} else {
							finish();
						}
					}
					break;
				case 121:
					scrollView1.fullScroll(ScrollToBottomScrollView.FOCUS_DOWN);
					break;
				// The face panel is built on first use with the screen width, then shown.
				case 1:
					if (!scrollface_operation.isInit()) {
						scrollface_operation.init(
								MarryDiaryDetailActivity.this, screenWidth);
					}
					scrollface_operation.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * One-entry menu, used for both comment and diary deletion; the item position is never read.
	 */
	private String[] operationStrings = { "删除" };

	/**
	 * Confirm button of the diary-delete dialog; the reply arrives as code 2267.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			if (!loading) {
				setLoading(R.string.loading_data, "正在操作,请稍后...");
				MarryOperation marryOperation = new MarryOperation(
						getApplicationContext(),
						MarryDiaryDetailActivity.this,
						2267);
				marryOperation.diaryDelete(8, getLoginKey(), getMyUid(), id,
						-1, 0);
			}
		}
	};

	/**
	 * Picking the menu item from the title button asks for confirmation before anything is
	 * deleted.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			commListviewDialog.dismiss();
			if (commDialog == null) {
				commDialog = new CommDialog(MarryDiaryDetailActivity.this);
			}
			commDialog.showDialogComm(onClickListener,
					52, null, null);
		}
	};

	/**
	 * Footer tap loads the next page under the same conditions as scrolling to the bottom.
	 */
	View.OnClickListener moreDataClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!loading && hasMore && commentList.size() > 0) {
				my_listview.setFootLoading();
				getCommList(pageNum + 1, false);
			}
		}
	};

	private List<UserPhotoReply> commentList = new ArrayList<UserPhotoReply>();
	private CommentAdapter commentAdapter;

	/**
	 * Turns an operation result into a Message; for comment lists, a non-null info also replaces
	 * the diary shown in the header.
	 */
	@Override
	public void despatch(Object result, Object info, Object extra, int what,
			int arg1, int arg2) {
		Message message = new Message();
		if (what == 2239 && info != null) {
			marryDiaryInfo = (MarryDiaryInfo) info;
		}
		message.obj = result;
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		handler.sendMessage(message);
	}

	/**
	 * Every failure becomes code 100000, carrying only the text; the request code and error code
	 * are not passed on.
	 */
	@Override
	public void handleErrorInfo(String errorInfo, int what, int code) {
		Message message = new Message();
		message.what = 100000;
		message.obj = errorInfo;
		handler.sendMessage(message);
	}

	/**
	 * Net number of comments added minus deleted on this screen; for example one add and one
	 * delete leave 0, and then no result is returned.
	 */
	int count = 0;

	/**
	 * Empty or whitespace-only input and taps made while a request is running are ignored. The new
	 * reply is filled locally with the current time and the stored name and head, and it is added
	 * to the list only when the 2268 reply arrives.
	 */
	@Override
	public void sendOperation() {
		if (message_et.getText().toString().trim().equals("")) {

		} else {
			if (loading) {

			} else {
				loading = true;
				UserPhotoReply userPhotoReply = new UserPhotoReply();
				userPhotoReply.setContent(message_et.getText().toString());
				userPhotoReply.setTime(Commtool.getCurrentdate());
				userPhotoReply.setUid(getMyUid());
				userPhotoReply.setName(SharedPreEditor.getUserInfo(
						getApplicationContext(), "username"));
				userPhotoReply.setHead(SharedPreEditor.getUserInfo(
						getApplicationContext(), "Head"));
				MarryOperation marryOperation = new MarryOperation(
						getApplicationContext(), this,
						2268);
				marryOperation
						.diaryCommentAdd(userPhotoReply, getLoginKey(), id);
			}
		}
	}

	/**
	 * Result type 2 tells the caller the comments changed; with count 0 the screen closes without
	 * setting a result.
	 */
	private void backAction() {
		if (count != 0) {
			Intent itIntent = new Intent();
			itIntent.putExtra("index", index);
			itIntent.putExtra("type", 2);
			setResult(1314, itIntent);
		}
		finish();
	}

	/**
	 * Back on key-down first closes an open face panel; only a second back leaves the screen
	 * through backAction, so the comment result is set.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (scrollface_operation.getVisibility() == View.VISIBLE) {
				scrollface_operation.setVisibility(View.GONE);
			} else {
				backAction();
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * Deletes one character before the cursor by sending a delete key press to the input box.
	 */
	@Override
	public void deleteFaceImage() {
		super.deleteFaceImage();
		message_et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void setFace(int position, int showType) {
		super.setFace(position, showType);
		setFaceContent(faceUtil.getFaceText(position, showType));
	}

	/**
	 * Adds a face text at the cursor and re-applies face spans to the whole text, so earlier faces
	 * keep their pictures.
	 */
	@Override
	public void setFaceContent(String result) {
		if (message_et.getText().toString().trim().equals("")) {
			message_et.setText(faceUtil.addSmileySpans(result));
			Editable ea = message_et.getText();
			Selection.setSelection(ea, ea.length());
		} else {
			int index = message_et.getSelectionStart();
			Editable edit = message_et.getEditableText();// 获取EditText的文字
			// A cursor at or past the end counts as appending, so the text is rebuilt and the
			// cursor moved to the end.
			if (index < 0 || index >= edit.length()) {
				message_et.setText(faceUtil.addSmileySpans(message_et.getText()
						.toString() + result));
				Editable ea = message_et.getText();
				Selection.setSelection(ea, ea.length());
			} else {
				// For example, with text "ab", the cursor at 1 and a face text of length 3, the
				// face goes between the two letters and the cursor ends at 4, just after it.
				edit.insert(index, result);
				message_et.setText(faceUtil.addSmileySpans(message_et.getText()));
				Editable ea = message_et.getText();
				Selection.setSelection(ea, index + result.length());
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_tv:
			backAction();
			break;
		case R.id.title_right_imagebutton:
			if (commListviewDialog == null) {
				commListviewDialog = new CommListviewDialog(
						MarryDiaryDetailActivity.this);
			}
			commListviewDialog.showDialogList(operationStrings,
					R.string.operation);
			commListviewDialog.setOnitemClick(onItemClickListener);
			break;
		// The keyboard is closed first, and the panel appears 200 ms later through message 1;
		// tapping again while it is open hides it.
		case R.id.img_chat_face:
			if (scrollface_operation.getVisibility() == View.GONE) {
				Commtool.closeKeybord(MarryDiaryDetailActivity.this,
						message_et);
				handler.sendEmptyMessageDelayed(1, 200);
			} else {
				scrollface_operation.setVisibility(View.GONE);
			}
			break;

		case R.id.btn_send_msg:
			// Accounts that need binding get the bind dialog in place of sending.
			if (checkNeedBind()) {
				showBindDialog();
				return;
			} else {
				sendOperation();
			}
			break;
		// Tapping the diary body closes the face panel and the keyboard.
		case R.id.diary_ll:
			scrollface_operation.setVisibility(View.GONE);
			Commtool.closeKeybord(MarryDiaryDetailActivity.this, message_et);
		default:
			break;
		}

	}

	/**
	 * Redraws the header from marryDiaryInfo; it may run several times, so each image slot is
	 * hidden and the slot lists are rebuilt before images are placed.
	 */
	private void setContent() {
		if (marryDiaryInfo != null) {
			imageLoader.download(marryDiaryInfo.getHead(), head_img,
					R.drawable.commhead);
			name_tv.setText(marryDiaryInfo.getName());
			time_tv.setText(Commtool.getDaysBetween3(marryDiaryInfo.getTime()));
			content_tv.setText(faceUtil
					.addSmileySpans(marryDiaryInfo.getContent()));
			comment_tv.setText(marryDiaryInfo.getCommentCount() + "条评论");

			frameLayouts.clear();
			content_fl1.setVisibility(View.GONE);
			content_fl2.setVisibility(View.GONE);
			content_fl3.setVisibility(View.GONE);
			content_fl4.setVisibility(View.GONE);
			content_fl5.setVisibility(View.GONE);
			content_fl6.setVisibility(View.GONE);
			frameLayouts.add(content_fl1);
			frameLayouts.add(content_fl2);
			frameLayouts.add(content_fl3);
			frameLayouts.add(content_fl4);
			frameLayouts.add(content_fl5);
			frameLayouts.add(content_fl6);

			imageViews.clear();
			imageViews.add(content_img1);
			imageViews.add(content_img2);
			imageViews.add(content_img3);
			imageViews.add(content_img4);
			imageViews.add(content_img5);
			imageViews.add(content_img6);

			setImageContent(marryDiaryInfo.getImagesSmall(),
					marryDiaryInfo.getImagesBig());
			// The title delete button is shown only when the diary's uid matches the stored "Uid",
			// and this code never hides it again.
			if (marryDiaryInfo.getUid().equals(
					SharedPreEditor
							.getUserInfo(getApplicationContext(), "Uid"))) {
				title_right_imagebutton.setVisibility(View.VISIBLE);
			}

			Commtool.setGenderAge(marryDiaryInfo.getAge(),
					marryDiaryInfo.getGender(), age_tv);

			// Tapping the author's head opens the user's own profile, or for another author opens
			// a profile given that author's uid, name and head.
			head_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (marryDiaryInfo.getUid().equals(getMyUid())) {
						Intent itIntent = new Intent(
								MarryDiaryDetailActivity.this,
								UserInfoSelfActivity.class);
						startActivity(itIntent);
					} else {
						Intent itIntent = new Intent(
								MarryDiaryDetailActivity.this,
								UserInfoOtherActivity.class);
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(marryDiaryInfo.getUid());
						userInfo.setName(marryDiaryInfo.getName());
						userInfo.setHead(marryDiaryInfo.getHead());
						itIntent.putExtra("userInfo", userInfo);
						startActivity(itIntent);
					}
				}
			});
		}
	}

	/**
	 * Both image strings must be valid. The small-image string is split on ';', and entry i fills
	 * slot i, so two entries show slots 1 and 2.
	 */
	private void setImageContent(String imageSmalls, String imageBigs) {
		if (Commtool.stringValid(imageSmalls)
				&& Commtool.stringValid(imageBigs)) {
			String[] imageStrings = imageSmalls.split(";");
			for (int i = 0; i < imageStrings.length; i++) {
				frameLayouts.get(i).setVisibility(View.VISIBLE);
				imageLoader.download(imageStrings[i], imageViews.get(i),
						R.drawable.img_default);
				imageViews.get(i).setOnClickListener(
						getImageClickListener(imageBigs, imageSmalls, i));
			}
		}
	}

	/**
	 * The viewer gets both full strings plus the tapped position, so it can page through all the
	 * images starting from that one.
	 */
	private View.OnClickListener getImageClickListener(final String imageBig,
			final String imageSmall, final int index) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MarryDiaryDetailActivity.this,
						MarryDiaryImageActivity.class);
				it.putExtra("imageBig", imageBig);
				it.putExtra("imageSmall", imageSmall);
				it.putExtra("index", index);
				startActivity(it);
			}
		};
	}

}
