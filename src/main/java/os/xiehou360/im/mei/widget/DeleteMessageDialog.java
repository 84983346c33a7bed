/*
 * Shows small popup menus next to a message view: one offers copy and delete, the other offers
 * delete only. Each popup is inflated on first use and then reused, and every show call rebinds
 * the caller's click listeners. Both popups are placed 50 px above the anchor's on-screen
 * position. Each has its own dismiss method.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class DeleteMessageDialog {
	
	private Context context;
	
	private PopupWindow popWindow,popWindow_one;
	
	private TextView copy_tv,delete_tv,delete_one_tv;//复制,删除
	
	View parent;
	
	public DeleteMessageDialog(Context context) {
		this.context = context;
	}
	
	public void showCopyDeletePopwindow(View parent,View.OnClickListener deletecClickListener,View.OnClickListener copyClickListener) {
		// The view is inflated only on the first call; later calls reuse it and just swap in the
		// new listeners.
		if (popWindow == null) {
			View v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.delete_message_dialog, null);
			copy_tv = (TextView)v.findViewById(R.id.copy_tv);
			delete_tv = (TextView)v.findViewById(R.id.delete_tv);
			popWindow = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		copy_tv.setOnClickListener(copyClickListener);
		
		delete_tv.setOnClickListener(deletecClickListener);
		
		// The transparent background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// NO_GRAVITY measures from the screen's top-left, so an anchor at (0, 300) puts the popup
		// at (0, 250).
		popWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]-50);
	}
	
	/**
	 * Closes only the copy/delete popup; the delete-only popup is closed through
	 * setDoalogDissmiss.
	 */
	public void setPopDissmiss() {
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}
	
	public void showDeletePopwindow(View parent,android.view.View.OnClickListener onClickListener) {
		if (popWindow_one == null) {
			View v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.delete_message_dialog_one, null);
			delete_one_tv = (TextView)v.findViewById(R.id.delete_one_tv);
			popWindow_one = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		delete_one_tv.setOnClickListener(onClickListener);
		
		popWindow_one.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popWindow_one.setFocusable(true);
		popWindow_one.setOutsideTouchable(true);
		popWindow_one.update();
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		popWindow_one.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]-50);
	}
	
	/**
	 * Closes only the delete-only popup, and does nothing if it was never shown.
	 */
	public void setDoalogDissmiss() {
		if (popWindow_one != null) {
			popWindow_one.dismiss();
		}
	}
	
}
