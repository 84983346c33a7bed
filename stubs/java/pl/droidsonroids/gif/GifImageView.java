package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for android-gif-drawable's GifImageView (pl.droidsonroids.gif; the published library
 * needs its own native code): an ImageView that shows a GifDrawable; setImageResource plays a GIF
 * resource as a GifDrawable and shows any other image as ImageView does.
 */
public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageResource(int resId) {
		GifDrawable gif = null;
		try {
			InputStream in = getResources().openRawResource(resId);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				byte[] bytes = out.toByteArray();
				if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
					gif = new GifDrawable(bytes);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			gif = null;
		}
		if (gif != null) {
			setImageDrawable(gif);
		} else {
			super.setImageResource(resId);
		}
	}
}
