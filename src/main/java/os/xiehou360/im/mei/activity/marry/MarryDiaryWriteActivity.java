/*
 * A diary-writing screen lets the user compose text of up to 500 characters with inline smileys
 * and attach up to six uploaded images before posting the entry. Uploads, deletions and the final
 * post all report back through despatch or handleErrorInfo, which turn each result into a Message
 * for the handler; the handler's switch on msg.what then updates the lists and views. Two image
 * lists stay index-aligned, so one position names both the thumbnail and the full image. A shared
 * panel is toggled between a smiley grid and a photo-source menu, and the soft keyboard is closed
 * first.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.entity.UserPhotoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.branevia.imageview.loader.ImageLoader;
import com.qiniu.auth.JSONObjectRet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.SquareImageActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.QiniuUploadTool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;

// 婚礼日记--写日记
public class MarryDiaryWriteActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg {
	private EditText name_et;// 日记内容 edittext

	private ImageView img_chat_face;// 表情按钮
	// 表情和图片轮播
	private RelativeLayout face_image_rl;
	/**
	 * Holds the photo-source buttons; shown in face_image_rl in place of the smiley grid.
	 */
	private LinearLayout add_image_ll;
	private TextView talk_img_pic, talk_img_photo, talk_img_empty;
	private ImageView ic_photo_bottom;
	private ScrollFaceOperation scrollface_operation;// 实现表情表格的控件
	private FaceUtil faceUtil;
	private ImageButton img_add_photo; // 添加图片

	// 选取图片或拍照
	public ImgHandler mImgHandler;

	private Handler handler;// 页面发送信息控件
	private TextView photo_count_tv, limit_count_tv; // 现在图片数量 ，提示输入多少字
	/**
	 * Thumbnail URLs, index-aligned with imageLargeList: entries are appended together after an
	 * upload and removed together on delete, and the grid shows this list.
	 */
	private List<String> imageSmallList = new ArrayList<String>();// 小图地址
	/**
	 * Full-size URLs, joined into the post's image field and opened when a thumbnail is tapped.
	 */
	private List<String> imageLargeList = new ArrayList<String>();// 大图地址

	private GridView gridview; // 图片列表
	private ImageAdapter imageAdapter;

	@Override
	protected void onDestroy() {
		// Drops pending work such as the 200 ms delayed panel messages, so none of it touches
		// views after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		// Hands the full-size URL list to the application's temp-file cleanup.
		XiehouApplication.getInstance().deleteTempFile(imageLargeList, null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marry_write_diary);
		faceUtil = new FaceUtil(getApplicationContext());
		// 图片上传设置
		mImgHandler = new ImgHandler(this, MutilMediaType.lovediary);
		mImgHandler.setCompressAndRandom(true, false);
		mImgHandler.setNeedUpload(true);
		// The handler must exist before initWidget registers click listeners that post to it.
		initHandler();
		initWidget();
	}

	// 初始化view
	private void initWidget() {
		findTitleView();
		name_et = (EditText) findViewById(R.id.name_et);
		img_chat_face = (ImageView) findViewById(R.id.img_chat_face);
		gridview = (GridView) findViewById(R.id.gridview);
		limit_count_tv = (TextView) findViewById(R.id.limit_count_tv);
		scrollface_operation = (ScrollFaceOperation) findViewById(R.id.scrollface_operation);
		img_add_photo = (ImageButton) findViewById(R.id.img_add_photo);
		photo_count_tv = (TextView) findViewById(R.id.photo_count_tv);
		face_image_rl = (RelativeLayout) findViewById(R.id.face_image_rl);
		add_image_ll = (LinearLayout) findViewById(R.id.add_image_ll);
		talk_img_pic = (TextView) findViewById(R.id.talk_img_pic);
		talk_img_photo = (TextView) findViewById(R.id.talk_img_photo);
		talk_img_empty = (TextView) findViewById(R.id.talk_img_empty);
		ic_photo_bottom = (ImageView)findViewById(R.id.ic_photo_bottom);
		img_add_photo.setOnClickListener(this);
		talk_img_photo.setOnClickListener(this);
		talk_img_pic.setOnClickListener(this);
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.write_love_diary);
		title_right_tv.setText(R.string.commit);
		title_right_tv.setEnabled(false); // 初始化时不可点击
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		img_chat_face.setOnClickListener(this);

		// 图片
		imageAdapter = new ImageAdapter();
		gridview.setAdapter(imageAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (id < 0) {
					return;// 无效项不作响应
				}
				// getItemId returns the position, so id indexes both URL lists directly.
				int index = (int) id;
				Intent it = new Intent(MarryDiaryWriteActivity.this,
						SquareImageActivity.class);
				it.putExtra("url", imageLargeList.get(index));
				it.putExtra("small_url", imageSmallList.get(index));
				startActivity(it);
			}
		});

		// 日记内容
		name_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Posting stays disabled while the text is blank after trimming, so input of only
				// spaces leaves the commit button off.
				title_right_tv.setEnabled(!name_et.getText().toString().trim()
						.equals(""));
				// Shows characters left from 500 using the raw length, smiley codes included; 480
				// typed characters show "20字".
				limit_count_tv.setText(500 - name_et.getText().toString().length()+"字");
			}
		});
		name_et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the text hides both panels and brings up the keyboard; returning false
				// lets the EditText still place the cursor.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					face_image_rl.setVisibility(View.GONE);
					ic_photo_bottom.setVisibility(View.GONE);
					Commtool.openKeybord(getApplicationContext(), name_et);
				}
				return false;
			}
		});
		Commtool.openKeybord(getApplicationContext(), name_et);
	}

	// 图片
	private void setEmptyView() {
		if (imageSmallList.size() > 0) {
			talk_img_empty.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			photo_count_tv.setVisibility(View.VISIBLE);
			photo_count_tv.setText(imageSmallList.size() + "");
		} else {
			talk_img_empty.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
			photo_count_tv.setVisibility(View.GONE);
		}
	}

	// 初始化handle
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 表情
				case 1:
					// The smiley grid is built lazily, once, sized to the screen width.
					if (!scrollface_operation.isInit()) {
						scrollface_operation.init(MarryDiaryWriteActivity.this,
								screenWidth);
					}
					face_image_rl.setVisibility(View.VISIBLE);
					add_image_ll.setVisibility(View.GONE);
					scrollface_operation.setVisibility(View.VISIBLE);
					break;
				// 图片
				case 2:
					face_image_rl.setVisibility(View.VISIBLE);
					add_image_ll.setVisibility(View.VISIBLE);
					scrollface_operation.setVisibility(View.GONE);
					ic_photo_bottom.setVisibility(View.VISIBLE);
					break;
				// 加入图片
				case 102:
					// Posted after a successful upload has already appended to both lists, so only
					// the views need refreshing.
					setUnloading();
					imageAdapter.notifyDataSetChanged();
					setEmptyView();
					break;
				// 删除照片
				case 1334:
					setUnloading();
					// arg1 is the position captured when the row was drawn; the bounds check skips
					// the removal if that index no longer exists.
					if (msg.arg1 > -1 && msg.arg1 < imageSmallList.size()) {
						imageSmallList.remove(msg.arg1);
						imageLargeList.remove(msg.arg1);
						imageAdapter.notifyDataSetChanged();
					}
					setEmptyView();
					break;
				// 发布日记
				case 2266:
					setUnloading();
					XiehouApplication.getInstance().showToast("发布成功");
					Intent itIntent = new Intent();
					itIntent.putExtra("type", 2);
					// Returns result code 1314 with type 2 to the launching screen before closing.
					setResult(1314, itIntent);
					finish();
					break;
				// 100000 错误
				case 100000:
					// Shared error path for handleErrorInfo and failed uploads; msg.obj carries
					// the text to show.
					setUnloading();
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					break;
				default:
					break;
				}
			}
		};
	}

	// 发布日记
	@Override
	public void sendOperation() {
		// Skips sending while a request is in progress, which prevents a double post, or when the
		// text is blank.
		if (!name_et.getText().toString().trim().equals("") && !loading) {
			String image = null;
			if (imageLargeList.size() > 0) {
				StringBuffer stringBuffer = new StringBuffer();
				// Joins all URLs but the last with ";" and then appends the last, so there is no
				// trailing separator: [a, b, c] gives "a;b;c", a single image gives "a", and no
				// images leave image null.
				for (int i = 0; i < imageLargeList.size() - 1; i++) {
					stringBuffer.append(imageLargeList.get(i));
					stringBuffer.append(";");
				}
				stringBuffer.append(imageLargeList
						.get(imageLargeList.size() - 1));
				image = stringBuffer.toString();
			}
			setLoading(R.string.loading_data, "正在加载数据，请稍后...");
			MarryOperation marryOperation = new MarryOperation(
					getApplicationContext(), this, 2266);
			marryOperation.diaryAdd(7, this.getLoginKey(), this.getMyUid(),
					name_et.getText().toString(), image);
		}
	}

	// 点击删除表情
	@Override
	public void deleteFaceImage() {
		super.deleteFaceImage();
		// Sends a backspace key event so one character or smiley code before the cursor is
		// removed.
		name_et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL));
	}

	// 选择表情后，将表情设置到edittext中
	@Override
	public void setFace(int faceTitle, int type) {
		super.setFace(faceTitle, type);
		String face = faceUtil.getFaceText(faceTitle, type);
		// Rejects a smiley that would push the text past 500; 495 characters plus a 6-character
		// code is 501 and is refused.
		if (name_et.getText().length() + face.length() > 500) {
			XiehouApplication.getInstance().showToast("已超出字数");
			return;
		}
		setFaceContent(face);
	}

	// 将表情内容插入到输入框
	@Override
	public void setFaceContent(String content) {
		// Blank or whitespace-only text is replaced outright by the smiley, then the cursor moves
		// to the end.
		if (name_et.getText().toString().trim().equals("")) {
			name_et.setText(faceUtil.addSmileySpans(content));
			Editable ea = name_et.getText();
			Selection.setSelection(ea, ea.length());
		} else {
			int index = name_et.getSelectionStart();
			Editable edit = name_et.getEditableText();
			// With no valid cursor, or the cursor at the end, the smiley is appended and the whole
			// text is re-parsed into spans.
			if (index < 0 || index >= edit.length()) {
				name_et.setText(faceUtil.addSmileySpans(name_et.getText()
						.toString()
						+ content));
				Editable ea = name_et.getText();
				Selection.setSelection(ea, ea.length());
			} else {
				edit.insert(index, content);
				// setText resets the selection, so the cursor is placed after the inserted code;
				// index 3 with a 4-character code puts it at 7.
				name_et.setText(faceUtil.addSmileySpans(name_et.getText()));
				Editable ea = name_et.getText();
				Selection.setSelection(ea, content.length() + index);
			}
		}
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int actionID,
			int arg1, int arg2) {
		// Every network result is sent to the UI thread. actionID becomes msg.what, and arg1 becomes
		// msg.arg1, which is the position for a delete.
		Message message = new Message();
		message.obj = object;
		message.what = actionID;
		message.arg1 = arg1;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String info, int actionID, int requestTime) {
		// actionID is ignored, so a failed post, upload or delete all arrive as message 100000.
		Message message = new Message();
		message.obj = info;
		message.what = 100000;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.title_left_tv:
			backaction();
			break;
		// 确认发布
		case R.id.title_right_tv:
			// Users who still need binding get the bind dialog instead of a post.
			if (checkNeedBind()) {
				showBindDialog();
				return;
			}
			sendOperation();
			break;
		// 表情
		case R.id.img_chat_face:
			ic_photo_bottom.setVisibility(View.GONE);
			// When the panel is already open, it switches straight to smileys; otherwise the
			// keyboard is closed and message 1 opens the panel 200 ms later.
			if (face_image_rl.getVisibility() == View.VISIBLE) {
				add_image_ll.setVisibility(View.GONE);
				if (!scrollface_operation.isInit()) {
					scrollface_operation.init(this, screenWidth);
				}
				scrollface_operation.setVisibility(View.VISIBLE);
				break;
			} else {
				Commtool.closeKeybord(this, name_et);
				handler.sendEmptyMessageDelayed(1, 200);
			}
			break;
		case R.id.img_add_photo:
			// Same pattern as the smiley button, but message 2 shows the photo-source menu.
			if (face_image_rl.getVisibility() == View.VISIBLE) {
				add_image_ll.setVisibility(View.VISIBLE);
				scrollface_operation.setVisibility(View.GONE);
				ic_photo_bottom.setVisibility(View.VISIBLE);
			} else {
				Commtool.closeKeybord(this, name_et);
				handler.sendEmptyMessageDelayed(2, 200);
			}
			break;

		// 添加图片
		case R.id.talk_img_pic:
			// The six-image limit is checked against the thumbnail count before opening the
			// picker.
			if (imageSmallList.size() >= 6) {
				XiehouApplication.getInstance().showToast("最多只能添加6张图片");
				return;
			}
			mImgHandler.chooseFromPic();
			break;
		case R.id.talk_img_photo:
			if (imageSmallList.size() >= 6) {
				XiehouApplication.getInstance().showToast("最多只能添加6张图片");
				return;
			}
			mImgHandler.chooseFromPhoto();
			break;

		default:
			break;
		}
	}

	// 返回
	private void backaction() {
		// With no text and no images there is nothing to lose, so the screen closes without
		// asking.
		if (name_et.getText().toString().trim().equals("")
				&& imageSmallList.size() <= 0) {
			finish();
			return;
		}
		// The dialog is created on first use and reused afterwards.
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		commDialog.showDialogComm(finishClickListener, -4, "日记未保存，是否放弃？",
				null);
	}

	View.OnClickListener finishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			finish();
		}
	};

	CommDialog commDialog;

	// 返回键操作
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The first back press only closes the open panel; returning without calling super
			// stops the default back handling from finishing the screen.
			if (face_image_rl.getVisibility() == View.VISIBLE) {
				face_image_rl.setVisibility(View.GONE);
				return false;
			}
			backaction();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ImgHandler turns the picker result into a status code; only 2, 10 and 11 are acted on
		// here.
		int rt = mImgHandler.activityResult(requestCode, resultCode, data);
		switch (rt) {
		case 2:
			XiehouApplication.getInstance().showToast("图片太小，无法上传");
			break;
		case 10:
			XiehouApplication.getInstance().showToast("上传失败");
			break;
		// 压缩成功
		case 11:
			// 获取压缩图路径
			String inName = mImgHandler.getUploadCompressImgPath();
			setLoading(R.string.loading_data, "正在上传图片，请稍后...");
			mImgHandler.uploadCompressImg(MarryDiaryWriteActivity.this, inName,
					new JSONObjectRet() {
						@Override
						public void onSuccess(JSONObject response) {
							// A result counts as success only when "state" is true; "url" goes to
							// the full-size list and "url1" to the thumbnails, in the same step to
							// keep indexes aligned.
							boolean state = response.optBoolean("state");
							if (state) {
								imageLargeList.add(Commtool.urlFormat(response
										.optString("url", "")));
								imageSmallList.add(Commtool.urlFormat(response
										.optString("url1", "")));
								handler.sendEmptyMessage(102);
							} else {
								Message msg = new Message();
								msg.what = 100000;
								// Prefers the server's "msg" text when it is valid, otherwise uses
								// a generic upload-failure message.
								msg.obj = Commtool.stringValid(response
										.optString("msg")) ? response
										.optString("msg") : "上传图片失败";
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(Exception ex) {
							Message msg = new Message();
							msg.what = 100000;
							msg.obj = "上传图片失败";
							handler.sendMessage(msg);
							// 上传失败时，通过七牛工具发送错误信息
							if (Commtool.stringValid(ex.getMessage())
									&& mImgHandler.getUploadMultiMedia() != null
									&& Commtool.stringValid(mImgHandler
											.getUploadMultiMedia().getType())
									&& Commtool.stringValid(mImgHandler
											.getUploadMultiMedia().getUptoken())) {
								QiniuUploadTool qiniuUploadTool = new QiniuUploadTool(
										MarryDiaryWriteActivity.this,
										mImgHandler.getUploadMultiMedia()
												.getUptoken(), mImgHandler
												.getUploadMultiMedia()
												.getType(), ex.getMessage());
								qiniuUploadTool.sendData();
							}
						}
					});
			break;
		default:
			break;
		}
	}

	// 相册适配器
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;// xml-view
		private ImageLoader imageLoader;

		public ImageAdapter() {
			layoutInflater = LayoutInflater
					.from(MarryDiaryWriteActivity.this
							.getApplicationContext());
			imageLoader = ImageLoader
					.getInstance(MarryDiaryWriteActivity.this
							.getApplicationContext());
		}

		@Override
		public int getCount() {
			return imageSmallList.size();
		}

		@Override
		public Object getItem(int position) {
			// Both item and id are the position, which the grid's click listener uses as the list
			// index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new cell is inflated on every call; convertView is not reused.
			View view = layoutInflater.inflate(
					R.layout.list_item_marry_diary_image, null);
			ImageView head_img = (ImageView) view.findViewById(R.id.head_img);
			ImageView delete_img = (ImageView) view
					.findViewById(R.id.delete_img);
			delete_img.setVisibility(View.VISIBLE);
			imageLoader.download(imageSmallList.get(position), head_img,
					R.drawable.img_default);
			delete_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion is requested through UserPhotoOperation with action 1334 and this
					// position, and the lists change only when message 1334 comes back through
					// despatch.
					if (!loading) {
						setLoading(R.string.loading_data, "正在操作,请稍后...");
						UserPhotoOperation userPhotoOperation = new UserPhotoOperation(
								getApplicationContext(),
								MarryDiaryWriteActivity.this, 1334);
						userPhotoOperation.deletePhotoComm(getMyUid(),
								position, getLoginKey(),
								imageLargeList.get(position));
					}
				}
			});
			return view;
		}
	}
}
