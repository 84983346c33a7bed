/*
 * Two-person per-day picture card with two head frames and two name labels. setContent gives both
 * frames the same size and splits one combined name string into the two labels.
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

public class PerDayPictureLoveView extends LinearLayout {
	
	TextView username_tv,username_tv2;
	public ImageView head_image,head_image2;
	FrameLayout head_frame,head_frame2;
	LinearLayout.LayoutParams layoutParams ;
	public PerDayPictureLoveView(Context context) {
		super(context);
		init();
	}

	public PerDayPictureLoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init(){
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_perdaypicture_love, this);
		username_tv = (TextView)findViewById(R.id.username_tv);
		head_image = (ImageView)findViewById(R.id.head_image);
		head_frame = (FrameLayout) findViewById(R.id.head_frame);
		username_tv2 = (TextView)findViewById(R.id.username2_tv);
		head_image2 = (ImageView)findViewById(R.id.head_image2);
		head_frame2 = (FrameLayout) findViewById(R.id.head_frame2);
	}
	
	public void setContent(int height,PerdayPictureInfo perdayPictureInfo){
		// The width is 160/200 of the height, so height 200 gives 160 and height 150 gives
		// 24000/200 = 120.
		int width = height * 160 / 200;
		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(width, height);
			head_frame.setLayoutParams(layoutParams);
			// Both frames share a single params object, and it is created only once, so both keep
			// the first call's size.
			head_frame2.setLayoutParams(layoutParams);
		}
		// The regex "@\\^" matches the literal two characters @^; names are filled only when at
		// least two parts result, otherwise both labels keep their previous text.
		String[] sp = perdayPictureInfo.getUserName().split("@\\^");
		if(sp != null && sp.length > 1){
			username_tv.setText(sp[0]);
			username_tv2.setText(sp[1]);
		}
	}
}
