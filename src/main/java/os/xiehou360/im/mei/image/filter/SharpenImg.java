/*
 * Filter whose sharpen hook calls the base hook and then always returns null.
 */
package os.xiehou360.im.mei.image.filter;

import android.graphics.Bitmap;

class SharpenImg extends ImageFilterBase {

	@Override
	protected Bitmap sharpenBitmap(Bitmap tmp) {
		super.sharpenBitmap(tmp);
		return null;
	}

}
