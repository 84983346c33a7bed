/*
 * Manages the crop step for a CropImageView. crop sets the bitmap and replaces the view's boxes
 * with one centered square, and the user drags it there. cropAndSave cuts that box out of the
 * bitmap and clears the boxes, with mSaving set during the cut.
 */
package os.xiehou360.im.mei.image.filter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 裁图：crop 在图上放一个居中的正方形裁剪框，cropAndSave 按框裁出新图
 */
public class EditImage {

	/** 正在保存时不画裁剪框、不响应拖动 */
	public boolean mSaving;

	private final Context mContext;
	private final CropImageView mImageView;
	private Bitmap mBitmap;

	public EditImage(Context context, CropImageView imageView, Bitmap bitmap) {
		mContext = context;
		mImageView = imageView;
		mBitmap = bitmap;
	}

	/** 放裁剪框：边长为图片短边的五分之四，居中 */
	public void crop(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		mBitmap = bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// For 1000x800, size is 800*4/5 = 640, so left = 180 and top = 80.
		int size = Math.min(width, height) * 4 / 5;
		float left = (width - size) / 2f;
		float top = (height - size) / 2f;
		HighlightView highlightView = new HighlightView(new RectF(0, 0, width, height),
				new RectF(left, top, left + size, top + size));
		mImageView.mHighlightViews.clear();
		mImageView.mHighlightViews.add(highlightView);
		mImageView.invalidate();
	}

	/** 按裁剪框裁图，没有框时原样返回 */
	public Bitmap cropAndSave(Bitmap bitmap) {
		// A bitmap passed in is used before the stored one.
		Bitmap source = bitmap != null ? bitmap : mBitmap;
		if (source == null || mImageView.mHighlightViews.isEmpty()) {
			return source;
		}
		mSaving = true;
		Rect r = mImageView.mHighlightViews.get(0).getCropRect();
		// Clamps the box to the bitmap, in case it reaches past the edge.
		r.intersect(0, 0, source.getWidth(), source.getHeight());
		// Math.max(1, ...) keeps createBitmap from getting a zero width or height.
		Bitmap cropped = Bitmap.createBitmap(source, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
		// Clearing the boxes means a second call returns the bitmap unchanged.
		mImageView.mHighlightViews.clear();
		mSaving = false;
		return cropped;
	}
}
