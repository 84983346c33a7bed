/*
 * Holds one ClipSquareImageView that fills the layout; bitmaps go in and the clipped result comes
 * out through that view.
 */
package os.xiehou360.im.mei.activity.lovelove.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import os.xiehou360.im.mei.activity.pk.img.ClipSquareImageView;

/**
 * 裁剪图片的布局：里面是可拖动缩放的图片和正方形裁剪框，clip()返回框内的图。
 */
public class ClipImageLayout extends RelativeLayout {

	private ClipSquareImageView clipImageView;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		// initView runs from this constructor, which the one-argument constructor also reaches, so
		// the clip view exists before any setter is called.
		super(context, attrs);
		initView();
	}

	/** 建裁剪视图（只建一次） */
	public void initView() {
		// The null check keeps a second initView call from adding another clip view.
		if (clipImageView == null) {
			clipImageView = new ClipSquareImageView(getContext());
			addView(clipImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setImageBitMap(Bitmap bitmap) {
		// Both setters forward to setImageBitmap, so setImageBitMap and refreshBitmap behave the
		// same here.
		clipImageView.setImageBitmap(bitmap);
	}

	/** 换一张图（如旋转后），重新铺满裁剪框 */
	public void refreshBitmap(Bitmap bitmap) {
		clipImageView.setImageBitmap(bitmap);
	}

	public Bitmap clip() {
		return clipImageView.clip();
	}
}
