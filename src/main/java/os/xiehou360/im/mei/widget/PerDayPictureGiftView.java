/*
 * Gift variant of the per-day picture card: it inflates its own layout, sizes the head frame from
 * a given height and shows the entry's user name.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.PerdayPictureInfo;

import os.xiehou360.im.mei.R;

public class PerDayPictureGiftView extends LinearLayout {

	TextView username_tv;
	public ImageView head_image;
	FrameLayout head_frame;
	LinearLayout.LayoutParams layoutParams ;
	
	public PerDayPictureGiftView(Context context) {
		super(context);
		init();
	}

	public PerDayPictureGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_perdaypicture_gift, this);
		username_tv = (TextView)findViewById(R.id.username_tv);
		
		head_image = (ImageView)findViewById(R.id.head_image);
		
		head_frame = (FrameLayout) findViewById(R.id.head_frame);
	}
	
	public void setContent(int height,PerdayPictureInfo perdayPictureInfo){
		// The width follows a 168:160 ratio with integer division; for example, height 80 gives
		// 13440/160 = 84.
		int width = height * 168 / 160;
		// Only the first call sets the frame size; heights passed in later calls are ignored.
		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(width, height);
			head_frame.setLayoutParams(layoutParams);
		}
		username_tv.setText(perdayPictureInfo.getUserName());
	}

}
