/*
 * Lets the user place text tags on a picked image and rotate it before it is sent. The image is
 * decoded at half resolution, and each tag is a TagItem in tags paired with a left- or
 * right-pointing view at the same index in tagsContainer. Touches on imageView go to a
 * GestureDetector: onDown hit-tests the tags, onScroll drags the grabbed tag within the image
 * area, a single tap flips its side, and a long press offers deletion. A tap on empty space opens
 * TagMenuPopup, and the name returned to onActivityResult becomes a new tag at the touch point.
 * Sending snapshots contentLayout, scales it to FilterSize.width, saves it on background threads,
 * and upload results are posted to AddTagHandler as messages.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.cn.nortenex.andengine.entity.UploadListener;
import com.cn.nortenex.andengine.model.UploadType;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.talk.img.model.TagAnchor;
import os.xiehou360.im.mei.activity.talk.img.model.TagData;
import os.xiehou360.im.mei.activity.talk.img.model.TagItem;
import os.xiehou360.im.mei.activity.talk.img.model.TagManager;
import os.xiehou360.im.mei.activity.talk.img.model.TagSide;
import os.xiehou360.im.mei.activity.talk.img.utils.TagViewLeft;
import os.xiehou360.im.mei.activity.talk.img.utils.TagViewRight;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.image.ImageUploader;
import os.xiehou360.im.mei.image.filter.FilterSize;
import os.xiehou360.im.mei.util.DialogUtils;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;

public class SelectImageAddTagActivity extends BaseActivity implements
		OnGestureListener, OnClickListener, OnTouchListener, UploadListener {

	/**
	 * Read from the "select_img_from_create" intent extra in onCreate and checked when send is
	 * pressed.
	 */
	boolean fromCreate = false;
	TagMenuPopup tagMenu = null;
	/**
	 * Built in initViews with this activity as its listener; onTouch feeds it every touch on
	 * imageView.
	 */
	private GestureDetector gestureDetector;
	/** 用户填写的标签名字 */
	private String tagName = "tag";
	/** 图片当前旋转角度值 */
	private int rotation = 0;
	
	private int titleHeight =0;

	/** 图像资源 */
	Bitmap sourceBitmap;

	/** 标签管理器 */
	TagManager tagManager;

	/** 实际显示图片的像素宽 */
	private int drawableWidth = 0;

	/** 实际显示图片的像素高 */
	private int drawableHeight = 0;

	/** 缩放后的宽 */
	private int scaledWidth = 0;

	/** 缩放后的高 */
	private int scaledHeight = 0;

	/** 图像控件宽度 */
	private int viewWidth = 0;

	/** 图像控件高度 */
	private int viewHeight = 0;

	/** 图片的top坐标 */
	private int imageTop = 0;

	/** 当前标签数量 */
	private int tagCount = 0;

	/** 标签列表 */
	List<TagItem> tags;

	private FrameLayout contentLayout;

	/** 图像显示控件 */
	private ImageView imageView;

	/** 图像路径 */
	private String imagePath;

	/** 存放标签控件 */
	private FrameLayout tagsContainer;

	/** 存放标签控件的Views */
	private List<View> tagViews = new ArrayList<View>();

	/** 是否点击到空白处 */
	private boolean tapOnEmpty = false;

	/** 是否点击到标签 */
	private boolean tagHit = true;

	/**
	 * Horizontal distance from the finger to the grabbed tag's left edge, set in onDown so a drag
	 * keeps the tag at the same place under the finger.
	 */
	private float offsetX;

	/**
	 * Vertical counterpart of offsetX, also used by onScroll to lower the bottom limit of a drag.
	 */
	private float offsetY;

	/** 被点击的标签的下标 */
	private int selectedIndex = -1;

	/** 手指点住的地方的坐标 */
	private float touchX;

	/**
	 * Together with touchX, the last onDown point; it starts at the screen centre and is where a
	 * newly named tag is placed.
	 */
	private float touchY;

	private ImageUploader imageUploader;

	/**
	 * An AddTagHandler created in onCreate; the upload callbacks below post their results to it.
	 */
	Handler handler;

	/** 压缩后的保存图片路径 */
	String outputPath;

	/** 保存未压缩的图片 */
	String cachePath;

	/** 是否没有标签 */
	boolean noTagsSaved;

	/**
	 * Set true when send is pressed with no tags, just after the source-image save thread has been
	 * started.
	 */
	boolean finishWithoutTags;

	/**
	 * 根据触摸的坐标找到某个标签
	 */
	private int findTagIndex(float x, float y) {
		if (tagsContainer.getChildCount() == 0) {
			return -1;
		}
		// Children are scanned in insertion order, so where padded hit boxes overlap the earlier
		// tag wins; the index returned also addresses the same TagItem in tags.
		for (int i = 0; i < tagsContainer.getChildCount(); i++) {
			View v = tagsContainer.getChildAt(i);
			if (isPointOnView(x, y, v)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rotates about the centre, then shifts so the result fits a canvas with width and height
	 * swapped. For 90 degrees the final translation is (h, 0), mapping (x, y) to (h − y, x); for a
	 * 400×300 bitmap the corner (400, 300) lands on (0, 400) inside the 300×400 output. Any other
	 * angle gets translation (h, w).
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int angle) {
		Matrix matrix = new Matrix();
		matrix.setRotate(angle, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
		float a = 0;
		float b = 0;
		if (angle == 90) {
			a = bitmap.getHeight();
			b = 0;
		} else {
			a = bitmap.getHeight();
			b = bitmap.getWidth();
		}
		// Adjust the rotation point to center the entire image
		float[] values = new float[9];
		matrix.getValues(values);
		float x = values[Matrix.MTRANS_X];
		float y = values[Matrix.MTRANS_Y];
		matrix.postTranslate(a - x, b - y);
		Bitmap srotatedImage = Bitmap.createBitmap(bitmap.getHeight(),
				bitmap.getWidth(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(srotatedImage);
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, matrix, paint);
		return srotatedImage;
	}

	/** 图像的实际宽和高 */
	final void measureImage() {
		// Needs imageView laid out, which is why callers run it through imageView.post.
		viewWidth = imageView.getWidth();
		viewHeight = imageView.getHeight();
		drawableWidth = imageView.getDrawable().getBounds().width();
		drawableHeight = imageView.getDrawable().getBounds().height();

		// Only the x and y scale entries of the fit matrix are read. imageTop assumes the scaled
		// image is centred vertically: a 1000-high view showing an image scaled to 600 high gives
		// imageTop 200.
		Matrix m = imageView.getImageMatrix();
		float[] values = new float[10];
		m.getValues(values);
		float sx = values[0];
		float sy = values[Matrix.MSCALE_Y];
		scaledWidth = (int) (sx * drawableWidth);
		scaledHeight = (int) (sy * drawableHeight);
		imageTop = (int) (viewHeight / 2.0 - scaledHeight / 2.0);
	}

	/**
	 * 从左切换数据到右
	 */
	private void switchToRight(int tagIndex) {
		// The cast requires the child to be a TagViewLeft; onSingleTapUp checks this before
		// calling.
		TagViewLeft tagView = (TagViewLeft) tagsContainer
				.getChildAt(tagIndex);
		// 标签数据
		TagData data = new TagData();
		data.type = 2;
		data.text = tags.get(tagIndex).name;
		data.side = TagSide.Right;
		data.xPercent = 50;
		data.yPercent = 50;
		data.anchor = TagAnchor.CustomPoint;
		// The new left edge is the old one minus the tag's measured width, clamped at 0: a tag at
		// x 300 and 200 wide moves to 100, so it now extends left from about where it started.
		int _x = (int) tagView.getX() - tagView.getMeasuredWidth();
		data.x = _x;
		int _y = (int) tagView.getY();
		data.y = _y;
		if (data.x <= 0) {
			data.x = 0;
		}
		// The old view's layout params are changed in place and reused for the replacement view.
		FrameLayout.LayoutParams lp = (LayoutParams) tagsContainer
				.getChildAt(tagIndex).getLayoutParams();
		lp.leftMargin = data.x;
		lp.topMargin = data.y;
		TagItem item = tags.get(tagIndex);
		item.x = data.x;
		item.y = data.y;
		item.isRight = true;

		TagViewRight newTagView = new TagViewRight(this, null);
		newTagView.setData(data);

		// The caller passes selectedIndex, so removal and insertion hit the same slot and tags
		// stays index-aligned with the children.
		tagsContainer.removeViewAt(selectedIndex);
		tagsContainer.addView(newTagView, tagIndex, lp);

		newTagView.setTxt(data.text);
	}

	/**
	 * 增加向右的标签
	 */
	private void addLeftTag(String tagName) {
		// tagCount is incremented first so that tagCount − 1 is the index of the TagItem
		// onActivityResult has just appended; this needs tagCount to equal tags.size().
		tagCount++;
		// 标签数据
		TagData data = new TagData();
		data.type = 2;
		data.text = tagName;
		data.side = TagSide.Left;
		data.xPercent = 50;
		data.yPercent = 50;
		data.anchor = TagAnchor.CustomPoint;
		data.x = (int) touchX;
		data.y = (int) touchY;

		TagViewLeft tagViewLeft = new TagViewLeft(this, null);
		tagViewLeft.setData(data);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = data.x;
		lp.topMargin = data.y;
		// Only x is overwritten here; y keeps the touchY value set by onActivityResult.
		tags.get(tagCount - 1).x = lp.leftMargin;
		tagViews.add(tagViewLeft);
		tagsContainer.addView(tagViewLeft, lp);
	}

	void uploadImage(String path, boolean tagged) {
		Log.i("---", System.currentTimeMillis() + "uploadImg start");
		// A new uploader is made on each call, and the tagged flag travels with the
		// ImageUploadCallback.
		imageUploader = new ImageUploader(this, UploadType.talkPic);
		imageUploader.setOptions(true, false);
		imageUploader.setEnabled(true);
		imageUploader.upload(this, path, new ImageUploadCallback(this, tagged));
	}

	/** 显示菜单 */
	private void showTagMenu() {
		LinearLayout top = (LinearLayout) findViewById(R.id.ll_talk_add_tag);
		// A fresh popup is made on every call and centred against the add-tag bar.
		tagMenu = new TagMenuPopup(this, new AddTagMenuListener(this));

		tagMenu.showAtLocation(top, Gravity.CENTER_VERTICAL, 0, 0);

	}

	private void addRightTag(String tagName) {
		tagCount++;
		// 标签数据
		TagData data = new TagData();
		data.type = 2;
		data.text = tagName;
		data.side = TagSide.Right;
		data.xPercent = 50;
		data.yPercent = 50;
		data.anchor = TagAnchor.CustomPoint;
		data.x = (int) touchX;
		data.y = (int) touchY;

		TagViewRight tagViewRight = new TagViewRight(this, null);
		tagViewRight.setData(data);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A right tag is shifted left of the touch point by an estimated width of 10 px per
		// character plus 150: a 4-character name touched at x 600 starts at 410.
		lp.leftMargin = data.x - (tagName.length() * 10 + 150);
		lp.topMargin = data.y;
		tags.get(tagCount - 1).x = lp.leftMargin;
		tagViews.add(tagViewRight);
		tagsContainer.addView(tagViewRight, lp);

		tagViewRight.setTxt(tagName);
	}

	/** 添加新的标签 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求吗来区别
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			tagName = data.getStringExtra("talk_add_tag_name");
			if (!StringUtils.isEmpty(tagName)) {
				TagItem tagItem = new TagItem();
				tagItem.name = tagName;
				tagItem.x = touchX;
				tagItem.y = touchY;
				tags.add(tagItem);
				if (touchX > screenWidth / 2) {
					tagItem.isRight = true;
					addRightTag(tagName);
				} else {
					tagItem.isRight = false;
					addLeftTag(tagName);
				}
			}
		}
		// 根据上面发送过去的请求吗来区别
		if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			tagName = data.getStringExtra("talk_add_tag_name");
			if (!StringUtils.isEmpty(tagName)) {
				TagItem tagItem = new TagItem();
				tagItem.name = tagName;
				tagItem.x = touchX;
				tagItem.y = touchY;
				tags.add(tagItem);
				if (touchX > screenWidth / 2) {
					tagItem.isRight = true;
					addRightTag(tagName);
				} else {
					tagItem.isRight = false;
					addLeftTag(tagName);
				}
			}
		}
	}

	private boolean isPointOnView(float x, float y, View v) {
		Log.i("pointOnView", "x=" + x + "  : y=" + y + " :v.getx=" + v.getX()
				+ "  :v.gety=" + v.getY());
		Log.i("pointOnView1", "x=" + x + "  : y=" + y + " :v.getWidth="
				+ v.getWidth() + "  :v.getHeight=" + v.getHeight());
		// The hit box is the view's bounds grown by 20 px on every side: a view at (100, 100) of
		// size 50×30 accepts x in (80, 170) and y in (80, 150).
		if (x > (v.getX() - 20) && y > (v.getY() - 20)
				&& x < (v.getX() + v.getWidth() + 20)
				&& y < (v.getY() + v.getHeight() + 20)) {
			return true;
		} else {
			return false;
		}
	}

	private void showToast(String content) {
		DialogUtils.show(this, content, Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		// 发送
		case R.id.title_right_tv:
			if (fromCreate == true) {
				showToast("图片处理中，请稍后...");
			} else {
				showToast("图片处理中，请稍后...");
			}
			// The output file is named by the current millisecond under xiehou/image_cache on
			// external storage.
			outputPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "xiehou" + File.separator
					+ "image_cache" + File.separator
					+ System.currentTimeMillis() + ".jpg";

			// With no tags only the source image is saved; otherwise the tagged snapshot is
			// started first and then the source save.
			if (tags.size() == 0) {
				startSaveThread();
				finishWithoutTags = true;
				return;
			}
			saveTaggedImage();
			startSaveThread();
			break;
		case R.id.image:
			// The limit of 8 here counts tagCount, while onDown counts the container's children.
			if (tagCount >= 8) {
				showMaxTagsDialog();
			} else {
				showTagMenu();
			}

			break;
		case R.id.ll_talk_xuanzhuan:
			// rotation steps 90, 180, 270, 360 and then wraps to 90, while the bitmap itself is
			// turned by a further 90 degrees on every press.
			rotation += 90;
			if (rotation > 360) {
				rotation = 90;
			}
			rotateImage(90);
			break;
		case R.id.ll_talk_add_tag:
			if (tagCount >= 8) {
				showMaxTagsDialog();
			} else {
				showTagMenu();
			}

			break;
		default:
			break;
		}
	}


	private void initViews() {

		initTitleViews();
		// 标题岚
		titleText.setText("   ");
		titleRightText.setText(R.string.talk_edit_image);
		rightButton.setText(R.string.next_step);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		titleText.setOnClickListener(this);
		findViewById(R.id.include_title).setBackgroundResource(
				R.drawable.bg_tabbar);

		imageView = (ImageView) findViewById(R.id.image);
		tagsContainer = (FrameLayout) findViewById(R.id.tagsContainer);
		// Touches go to onTouch, which passes them to the gesture detector.
		imageView.setOnTouchListener(this);
		imageView.setOnClickListener(this);
		contentLayout = (FrameLayout) findViewById(R.id.frameLayout);
		gestureDetector = new GestureDetector(this, this);
		findViewById(R.id.ll_talk_xuanzhuan).setOnClickListener(this);
		findViewById(R.id.ll_talk_add_tag).setOnClickListener(this);
		titleHeight = findViewById(R.id.include_title).getMeasuredHeight();
		Log.d("---lxy", "titleHeight = "+ titleHeight);
		
		

	}

	private void rotateImage(int rotateDegree) {
		// sourceBitmap is replaced by the rotated copy and then measured again after layout, since
		// the swapped size changes scale and imageTop; tags already placed keep their margins.
		sourceBitmap = rotateBitmap(sourceBitmap, rotateDegree);
		imageView.setImageBitmap(sourceBitmap);
		imageView.post(new Runnable() {
			@Override
			public void run() {
				measureImage();
			}
		});

	}

	void saveImagePath(String path) {
		// Records the path in the application-wide list kept by XiehouApplication.
		XiehouApplication.getInstance().addImagePath(path);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_add_tag);
		imagePath = getIntent().getStringExtra("image_path");

		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decodes at half width and height, a quarter of the pixels: a 4000×3000 file gives a
		// 2000×1500 bitmap.
		o.inSampleSize = 2;
		sourceBitmap = BitmapFactory.decodeFile(imagePath, o);
		tagManager = new TagManager();
		tags = new ArrayList<TagItem>();
		tagManager.setTags(tags);

		fromCreate = getIntent().getBooleanExtra("select_img_from_create",
				false);

		initHandler();
		initViews();

		// Defaults the touch point to the screen centre so a tag added from the bar before any
		// touch lands mid-screen.
		touchX = screenWidth / 2.0F;
		touchY = screenHeight / 2.0F;

		imageView.setImageBitmap(sourceBitmap);
		Drawable drawable = imageView.getDrawable();
		Rect imageBounds = drawable.getBounds();
		int drwableheight = drawable.getIntrinsicHeight();
		int drwablewidth = drawable.getIntrinsicWidth();
		Log.i("---", drwableheight + ":" + drwablewidth + "drawable");
		// Measured with unspecified sizes; the results here are only logged.
		contentLayout.measure(0, 0);
		int allViewheight = contentLayout.getMeasuredHeight();
		int allViewWidth = contentLayout.getMeasuredWidth();
		Log.i("---", allViewheight + ":" + allViewWidth + "allview");
		int imageboundsheight = imageBounds.height();
		int imageBoundsWidth = imageBounds.width();
		Log.i("---", imageboundsheight + ":" + imageBoundsWidth
				+ "imageBounds");
		int imageboundstop = imageBounds.top;
		int imageboundsleft = imageBounds.left;
		Log.i("---", imageboundstop + ":" + imageboundsleft + "imageBounds");
		// Scale and imageTop are known only after imageView is laid out, so measurement is
		// deferred to its message queue.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				measureImage();
			}
		});

	}

	private void initHandler() {
		handler = new AddTagHandler(this);
	}

	/** 从右切换到左 */
	private void switchToLeft(int tagIndex) {

		// Mirror of switchToRight. The new left edge is the old one plus the tag width, kept 10 px
		// inside the right screen edge: on a 1080-wide screen a 200-wide tag at x 800 would start
		// at 1000, ends past 1080, so it moves to 870.
		TagViewRight tagView = (TagViewRight) tagsContainer
				.getChildAt(tagIndex);
		// 标签数据
		TagData data = new TagData();
		data.type = 2;
		data.text = tags.get(tagIndex).name;
		data.side = TagSide.Left;
		data.xPercent = 50;
		data.yPercent = 50;
		data.anchor = TagAnchor.CustomPoint;

		FrameLayout.LayoutParams lp = (LayoutParams) tagView.getLayoutParams();
		lp.leftMargin = (int) tagView.getX() + tagView.getMeasuredWidth();
		lp.topMargin = (int) tagView.getY();
		if (lp.leftMargin + tagView.getMeasuredWidth() >= screenWidth) {
			lp.leftMargin = screenWidth - tagView.getMeasuredWidth() - 10;
		}
		TagItem tagItem = tags.get(tagIndex);
		tagItem.x = lp.leftMargin;
		tagItem.y = lp.topMargin;
		tagItem.isRight = false;

		TagViewLeft newTagView = new TagViewLeft(this, null);
		newTagView.setData(data);
		tagsContainer.removeViewAt(selectedIndex);
		tagsContainer.addView(newTagView, tagIndex, lp);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Stored for every touch, so a tag named later through the menu is placed where the finger
		// last went down.
		touchX = e.getX();
		touchY = e.getY();
		/** 如果之前点到标签 */
		int tagIndex = findTagIndex(e.getX(), e.getY());
		// Empty space opens the tag menu right on finger down, or the limit dialog once 8 views
		// exist.
		if (tagIndex == -1) {
			if (tagsContainer.getChildCount() >= 8) {
				showMaxTagsDialog();
			}else {
				showTagMenu();
			}
			tapOnEmpty = true;
			tagHit = false;
		} else {
			tapOnEmpty = false;
			tagHit = true;
			selectedIndex = tagIndex;
			// The grab offset is measured from the view's current position, which includes any
			// earlier drags.
			offsetX = e.getX() - tagsContainer.getChildAt(tagIndex).getX();
			offsetY = e.getY() - tagsContainer.getChildAt(tagIndex).getY();
			Log.i("---", offsetX + "offsetX");
			Log.i("---", offsetY + "offsetY");
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// tagHit comes from the onDown of this gesture, so only a press that started on a tag
		// offers deletion.
		if (tagHit) {
			showDeleteDialog();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e, float distanceX,
			float distanceY) {
		if (tagHit) {
			// The new top-left is the finger minus the grab offset, first clamped to 0 on both
			// axes.
			float i = e.getX() - offsetX;
			float j = e.getY() - offsetY;
			if (i < 0) {
				i = 0;
			}
			if (j < 0) {
				j = 0;
			}
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins((int) i, (int) j, 0, 0);
			int smallTagw = tagsContainer.getChildAt(selectedIndex)
					.getMeasuredWidth();
			int smallTagH = tagsContainer.getChildAt(selectedIndex)
					.getMeasuredHeight();
			// The top limit is the image's top edge; the bottom limit also subtracts the grab
			// offset and a sixth of the tag height. With view height 1000, scaled height 600,
			// offsetY 10 and a 60-high tag, the top may range from 200 to 780.
			int imageboundstop = (int) (viewHeight / 2.0 - scaledHeight / 2.0);
			int imageboundsbottom = (int) (scaledHeight + imageboundstop
					- offsetY - smallTagH / 6.0);
			int tagMarginLeft = (int) (i);
			int tagMarginTop = (int) (j);
			if ((int) (j) > imageboundstop) {
				tagMarginTop = (int) (j)
						;
			} else {
				tagMarginTop = imageboundstop;
			}
			// The bottom clamp is applied after the top one, so it wins when the image is too
			// short for both.
			if (j >= imageboundsbottom) {
				tagMarginTop = imageboundsbottom;
			}
			// The right edge is kept on screen: a 200-wide tag dragged to x 950 on a 1080-wide
			// screen stops at 880.
			if ((int) (i) + smallTagw > screenWidth) {
				tagMarginLeft = screenWidth - smallTagw;
			}
			// The stored position is updated with the view, so tags always holds where each tag
			// was last dropped.
			tags.get(selectedIndex).x = tagMarginLeft;
			tags.get(selectedIndex).y = tagMarginTop;
			layoutParams.setMargins(tagMarginLeft, tagMarginTop, 0, 0);
			tagsContainer.getChildAt(selectedIndex).setLayoutParams(
					layoutParams);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {


	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (tagHit) {
			// The side is read from the view's class, not from TagItem.isRight.
			if (tagsContainer.getChildAt(selectedIndex) instanceof TagViewLeft) {
				switchToRight(selectedIndex);
			} else {
				switchToLeft(selectedIndex);
			}
		}

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returning true keeps this view receiving the rest of the gesture, so scroll, tap and
		// long press can be detected.
		return true;
	}

	private void showMaxTagsDialog() {
		CommDialog commDialog = new CommDialog(this);
		commDialog.showTipDialog("最多可设置8个标签", getString(R.string.confirm),
				"长按标签可删除", new MaxTagsDialogListener(this, commDialog));
	}

	private void showDeleteDialog() {
		CommDialog cmDialog = new CommDialog(this);
		cmDialog.showConfirmDialog(new DeleteTagDialogListener(this, cmDialog),
				null, "确定要删除？", getString(R.string.confirm),
				new DeleteTagButtonListener(this, cmDialog),
				getString(R.string.cancel));
	}

	final void removeSelectedTag() {
		// The view and the item are removed at the same index so the two lists stay aligned, and
		// tagCount follows.
		tagsContainer.removeViewAt(selectedIndex);
		tags.remove(selectedIndex);
		tagCount--;
	}

	/** 保存图像开始 */
	private void startSaveThread() {
		// Because this runs after outputPath is set in onClick, adding 3 to the millisecond stamp
		// keeps the two file names apart.
		cachePath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "xiehou" + File.separator
				+ "image_cache" + File.separator
				+ (System.currentTimeMillis() + 3) + ".jpg";
		new SaveSourceImageThread(this).start();
	}

	public Bitmap compressBitmap(Bitmap srcob) {
		Bitmap destBitmap = null;
		Log.i("---", System.currentTimeMillis() + "comoress start");
		// A null or recycled source gives null. A zero width or height is replaced by the
		// FilterSize value before the scale is computed.
		if (srcob != null && !srcob.isRecycled()) {
			int w = srcob.getWidth();
			int h = srcob.getHeight();
			if (w == 0)
				w = FilterSize.width;
			if (h == 0)
				h = FilterSize.height;
			// The output width is always FilterSize.width and the height keeps the aspect ratio:
			// if the target width is half the source width, a 1440-high snapshot comes out 720
			// high.
			float scale = (FilterSize.width + 0f) / w;

			try {
				destBitmap = Bitmap.createScaledBitmap(srcob, FilterSize.width, (int) (h * scale), true);
			} catch (Exception e) {
				// A failed scale yields null, so the save thread can receive a null bitmap.
				destBitmap = null;
				System.gc();
			}
		}
		return destBitmap;
	}

	private void saveTaggedImage() {
		Log.i("---", System.currentTimeMillis() + "save tag start");
		// The drawing cache holds the whole content frame, so the saved picture contains the image
		// together with every tag view drawn over it.
		contentLayout.setDrawingCacheEnabled(true);
		contentLayout.buildDrawingCache();
		Bitmap originBitmap = contentLayout.getDrawingCache();

		Bitmap compressedBitmap = compressBitmap(originBitmap);
		/** 需要异步保存的了 */
		new SaveTaggedImageThread(this, compressedBitmap).start();
	}

	final void dismissProgress() {
		DialogUtils.dismiss();
	}


	@Override
	public void onUploadSuccess(Object info, Object originalFile, Object thumbFile, int targetWidth, int targetHeight, int request) {
		// Both objects must be Serializable or the casts throw. The result is sent as message
		// 52101, with the target size in arg1 and arg2 and the two objects in the bundle, to the
		// handler created in onCreate.
		Message message = new Message();
		Bundle b = new Bundle();
		b.putSerializable("info", (Serializable) info);
		b.putSerializable("other_msg", (Serializable) originalFile);
		message.what = 52101;
		message.arg1 = targetWidth;
		message.arg2 = targetHeight;
		message.setData(b);
		handler.sendMessage(message);
	}

	@Override
	public void onUploadError(String info, int targetWidth, int targetHeight) {
		// Sent as message 52102; the text is carried both in the bundle and in obj, and
		// targetWidth also goes into the bundle as error_code.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("error_msg", info);
		b.putInt("error_code", targetWidth);
		msg.what = 52102;
		msg.setData(b);
		msg.obj = info;
		msg.arg1 = targetWidth;
		msg.arg2 = targetHeight;
		handler.sendMessage(msg);
	}
}
