/*
 * Holds the registration avatar preview and shows a given bitmap rounded through BitmapUtils with
 * a radius argument of 10.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import os.xiehou360.im.mei.util.BitmapUtils;

/**
 * 提交图片
 *
 */
public class RegistView2 extends LinearLayout{
	
	private Context context;
	private ImageView avatarView;
	
	public RegistView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}
	
	public void setImage(Bitmap bitmap) {
		// A null bitmap leaves the current image unchanged.
		if (bitmap != null)
			avatarView.setImageBitmap(BitmapUtils.toRoundedBitmap(bitmap, 10));
	}
	
}
