/*
 * A Glide transformation that paints the whole source through a BitmapShader as a same-size
 * rounded rectangle, on a pooled or newly created ARGB_8888 bitmap. The corner radius is fixed at
 * construction, converted from dp using the system display density.
 */
package os.xiehou360.im.mei.utils.live;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 变换：圆角（半径单位 dp）
 */
public class RoundTransform extends BitmapTransformation {

	private final float radius;

	public RoundTransform(Context context, int dp) {
		super(context);
		// Uses the system Resources' density, not the passed context's. For example, 8 dp at
		// density 2.0 gives 16 px.
		this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		if (source == null) {
			return null;
		}
		Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0f, 0f, source.getWidth(), source.getHeight()), radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// The rounded radius is part of the Glide cache key, so instances with different radii are
		// cached apart. For example, 16 px gives the class name followed by 16.
		return getClass().getName() + Math.round(radius);
	}
}
