/*
 * Shows a popup of five color images near the bottom-left of a parent view, each image wired to a
 * click listener from the caller. The popup and its views are inflated on the first showPopWindow
 * call and reused afterwards. Each later call only switches the day or night background, rebinds
 * the listeners and shows the popup again. setPopDissmiss hides it but keeps it for reuse.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import os.xiehou360.im.mei.R;

public class SelectColorPopwidow {

	private Context context;
	private PopupWindow popWindow;
	
	private LinearLayout select_color_ll;
	private ImageView img_broadcast_fronts1,img_broadcast_fronts2,img_broadcast_fronts3,img_broadcast_fronts4,img_broadcast_fronts5;
	
	public SelectColorPopwidow(Context context) {
		this.context = context;
	}
	
	public void showPopWindow(OnClickListener listener1,OnClickListener listener2,
			OnClickListener listener3,OnClickListener listener4,
			OnClickListener listener5, View parent,int y, boolean isDayStyle) {

		// Later calls reuse the same image views, so each call's listeners replace the ones set by
		// the previous call.
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.include_select_color_view, null);

			img_broadcast_fronts1 = (ImageView) v.findViewById(R.id.img_broadcast_fronts1);
			img_broadcast_fronts2 = (ImageView) v.findViewById(R.id.img_broadcast_fronts2);
			img_broadcast_fronts3 = (ImageView) v.findViewById(R.id.img_broadcast_fronts3);
			img_broadcast_fronts4 = (ImageView) v.findViewById(R.id.img_broadcast_fronts4);
			img_broadcast_fronts5 = (ImageView) v.findViewById(R.id.img_broadcast_fronts5);
			select_color_ll = (LinearLayout) v.findViewById(R.id.select_color_ll);
			
			// The last argument makes the window focusable, so it takes key events such as Back.
			popWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		}

		if(isDayStyle){
			select_color_ll.setBackgroundResource(R.drawable.bg_select_color);
		}else{
			select_color_ll.setBackgroundResource(R.drawable.bg_select_color_night);
		}
		
		img_broadcast_fronts1.setOnClickListener(listener1);
		img_broadcast_fronts2.setOnClickListener(listener2);
		img_broadcast_fronts3.setOnClickListener(listener3);
		img_broadcast_fronts4.setOnClickListener(listener4);
		img_broadcast_fronts5.setOnClickListener(listener5);
		
		// On older Android versions a PopupWindow only closes on an outside touch when it has a
		// background drawable, so a transparent one is set here alongside
		// setOutsideTouchable(true).
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		popWindow.setFocusable(true); 
		popWindow.setOutsideTouchable(true); 
		popWindow.update();
		
		// With BOTTOM gravity, y is measured upward from the bottom edge, so y = 120 puts the
		// popup's bottom 120 px above the bottom of the window; x stays 0 at the left edge.
		popWindow.showAtLocation(parent, Gravity.BOTTOM|Gravity.LEFT, 0, y);
	}
	
	public void setPopDissmiss(){
		// Calling this before the first showPopWindow does nothing.
		if(popWindow != null){
			popWindow.dismiss();
		}
	}
}
