/*
 * Square image view with a layer of tag labels on top: it inflates a background image and a tag
 * container and forces itself square in onMeasure. It places one left-side tag per item at a
 * position scaled to its measured size. Tags can be placed only once the view has a size, so
 * setTagInfoModels either places them at once or registers a global layout listener when nothing
 * has been measured yet.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.img.model.TagAnchor;
import os.xiehou360.im.mei.activity.talk.img.model.TagData;
import os.xiehou360.im.mei.activity.talk.img.model.TagItem;
import os.xiehou360.im.mei.activity.talk.img.model.TagSide;

public class TagsViewGroup extends FrameLayout {

	/**
	 * 图片
	 */
	public ImageView backImage;
	/**
	 * 标签数据
	 */
	private List tagInfoModels;
	/**
	 * tagLayout
	 */
	private FrameLayout tagsContainer;
	/**
	 * Cached from onMeasure and used as the scale for tag positions; zero means not yet measured.
	 */
	int measuredWidth;
	int measuredHeight;

	public TagsViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public TagsViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	final void addTagViews() {		
		for (int i = 0; i < tagInfoModels.size(); i++) {
			TagItem tagItems = (TagItem) tagInfoModels.get(i);
			TagData tagData = new TagData();
			tagData.type = 2L;
			tagData.text = tagItems.text;
			tagData.side = TagSide.Left;
			tagData.pointX = 50D;
			tagData.pointY = 50D;
			tagData.anchor = TagAnchor.CustomPoint;
			// Falls back to the framework's measured size while the cached values are still zero.
			if (measuredWidth == 0 || measuredHeight == 0) {
				measuredWidth = getMeasuredWidth();
				measuredHeight = getMeasuredHeight();
			}
			// Values above 1 are read as positions on a 640-unit reference, otherwise as
			// fractions. Example: on a 480-pixel view, x 320 gives 320 / 640 * 480 = 240, and x
			// 0.5 also gives 240. Only x chooses the branch; y is scaled the same way.
			if (tagItems.x > 1) {
				tagData.x = (int) (tagItems.x / 640 * measuredWidth);
				tagData.y = (int) (tagItems.y / 640 * measuredHeight);
			}else {
				tagData.x = (int) (tagItems.x * measuredWidth);
				tagData.y = (int) (tagItems.y * measuredHeight);
			}			
		
			TagView view1 = new TagViewLeft(getContext(), null);
			view1.setData(tagData);
			android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
					-2, -2);
			lp.leftMargin = tagData.x;
			lp.topMargin = tagData.y;
			tagsContainer.addView(view1, lp);
		}
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_talk_tags, this,
				true);
		backImage = (ImageView) findViewById(R.id.backImage);
		tagsContainer = (FrameLayout) findViewById(R.id.tagsContainer);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);

		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = 0;
		int height = 0;

		// Takes the larger exact dimension for both sides; when neither is exact, width and height
		// stay 0.
		if (wMode == MeasureSpec.EXACTLY || hMode == MeasureSpec.EXACTLY) {
			// Example: exact 720 by 600 gives a 720 by 720 square.
			if (wMode == MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY) {
				if (wSize > hSize) {
					width = height = wSize;
				} else {
					width = height = hSize;
				}
			} else if (wMode == MeasureSpec.EXACTLY) {
				width = height = wSize;
			} else {
				width = height = hSize;
			}
		}

		setMeasuredDimension(width, height);
		measuredWidth = width;
		measuredHeight = height;

		// Children are measured to the same square so the image and the tag container fill it.
		measureChildren(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * 设置Image
	 */
	public void setImage(Bitmap bitmap) {
		backImage.setImageBitmap(bitmap);
	}

	/**
	 * 加载新增数据
	 */
	public void setTagInfoModels(List info) {
		// Passing the same list again does nothing, so tags are not rebuilt for a list changed in
		// place.
		if (tagInfoModels == info) {
			return;
		}
		// Null or empty clears the visible tags but keeps the previous list stored, so a later
		// call with that list returns early without redrawing.
		if (info == null) {
			tagsContainer.removeAllViews();
			return;
		} else if (info.size() == 0) {
			tagsContainer.removeAllViews();
			return;
		}

		tagInfoModels = info;
			tagsContainer.removeAllViews();
			if (measuredWidth != 0 && measuredHeight != 0) {
				addTagViews();
			} else {
				this.getViewTreeObserver().addOnGlobalLayoutListener(
						new LayoutReadyListener(this));
			}		
	}

}
