/*
 * A list item view that inflates list_item_image into itself and lays a fixed shadow drawable over
 * the head image. Every constructor goes through init, so the child views exist before setContent
 * is called. setContent then sizes the frame with layout params from the caller and loads the
 * photo's small image through the given ImageLoader.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.model.UserPhoto;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;

public class ImageItemView extends LinearLayout {

	ImageView head_shadow_img;
	ImageView head_img;
	FrameLayout framelayout;
	UserPhoto userPhoto;

	public ImageItemView(Context context) {
		super(context);
		init();
	}

	public ImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the layout's children directly under this
		// LinearLayout, which is why the findViewById calls below can find them.
		layoutInflater.inflate(R.layout.list_item_image, this);
		head_img = (ImageView) findViewById(R.id.head_img);
		head_shadow_img = (ImageView) findViewById(R.id.head_shadow_img);
		framelayout = (FrameLayout) findViewById(R.id.framelayout);
		head_shadow_img.setImageResource(R.drawable.bg_useritem_head_shadow);
	}

	/**
	 * 设置显示的照片
	 * 
	 * @param userPhoto
	 */
	public void setContent(UserPhoto userPhoto, ImageLoader imageLoader,
			LayoutParams p) {
		this.userPhoto = userPhoto;
		framelayout.setLayoutParams(p);
		imageLoader.download(userPhoto.getImageSmall(), head_img,
				R.drawable.commhead);
	}
}
