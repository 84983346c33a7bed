/*
 * Base filter for bitmaps passed as Object: it rotates them, scales them to a fixed width, resizes
 * them to a fixed frame, and routes special effects by SpecialImgType to hook methods. The hooks
 * return their input here, so only subclasses that override them change the picture. A filter made
 * without a type returns its input from SpecialImg.
 */
package os.xiehou360.im.mei.image.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class ImageFilterBase implements IImageFilter {

	SpecialImgType type;

	public Bitmap TurnAngleImg(Object obj, int angle) {
		if (null == obj) {
			return null;
		}
		// Negative angles become 0, and the remainder modulo 360 is used, so 450 turns by 90 while
		// -90 does not turn at all.
		if (angle < 0) {
			angle = 0;
		}
		angle = angle % 360;
		// 按指定角度旋转图片
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap tmp = (Bitmap) obj;
		Bitmap image2 = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(),
				tmp.getHeight(), matrix, true);
		// The input bitmap is recycled unless it is itself returned, so callers must not use it after this call.
		if (image2 != tmp) {
			tmp.recycle();
		}
		return image2;
	}

	protected Bitmap SpecialImg(Object obj, Object overlap_obj,
			SpecialImgType type) {
		if (null == obj) {
			return null;
		}
		Bitmap tmp = (Bitmap) obj;
		// type must not be null here, because switching on a null enum throws; the public overload
		// checks it first.
		switch (type) {
		case Sharpen:// 锐化
			tmp = sharpenBitmap(tmp);
			break;
		case Vague:// 模糊
			tmp = vagueBitmap(tmp);
			break;
		case Overlap:// 覆盖
			// An Overlap with no overlay bitmap returns the input unchanged.
			if (null == overlap_obj) {
				break;
			}
			Bitmap bapBitmap = (Bitmap) overlap_obj;
			tmp = overlapBitmap(tmp, bapBitmap);
			break;
		default:
			break;
		}
		return tmp;
	}

	protected Bitmap sharpenBitmap(Bitmap tmp) {
		return tmp;
	}

	protected Bitmap vagueBitmap(Bitmap tmp) {
		return tmp;
	}

	protected Bitmap overlapBitmap(Bitmap tmp, Bitmap baseBitmap) {
		return tmp;
	}

	public Bitmap SpecialImg(Object obj, Object overlap_obj) {

		// type stays null when the no-argument constructor is used; such a filter has no special
		// type, so the input comes back unchanged.
		if (null == type) {
			return (Bitmap) obj;
		}
		return SpecialImg(obj, overlap_obj, type);
	}

	protected void setType(SpecialImgType type) {
		this.type = type;
	}

	protected ImageFilterBase(SpecialImgType type) {
		setType(type);
	}

	protected ImageFilterBase() {
	}

	@Override
	public Bitmap Compress(Object obj) {
		if (null == obj) {
			return null;
		}
		Bitmap tmp = (Bitmap) obj;
		if (tmp.isRecycled()) {
			return null;
		}
		int width = tmp.getWidth();
		int height = tmp.getHeight();

		if (width == 0) {
			width = ImageData.minWidth;
		}
		if (height == 0) {
			height = ImageData.minHeight;
		}
		// Width is fixed at minWidth and height keeps the ratio: 1280x960 gives scale 0.5 and
		// 640x480, while 320x240 is enlarged to 640x480; the input is not recycled.
		float scalew = (ImageData.minWidth + 0.f) / width;
		height = (int) (height * scalew);

		return Bitmap.createScaledBitmap(tmp, ImageData.minWidth, height, true);
	}

	@Override
	public Bitmap ZoomOutPic(Object obj) {
		if (null == obj) {
			return null;
		}
		Bitmap tmp = (Bitmap) obj;
		if (tmp.isRecycled()) {
			return null;
		}
		// The ratio is not kept: the result is always 640 high and 640 wide, or 361 wide when
		// ImageData.uniquePic is set.
		int width = 640;
		if (ImageData.uniquePic) {
			width = 361;
		}
		return Bitmap.createScaledBitmap(tmp, width, 640, true);
	}

}
