/*
 * Builds and shows tip popups: two with an optional icon and text, and one with a fixed chat
 * layout. Each call inflates a fresh layout and opens a focusable, outside-touchable PopupWindow
 * at a corner of the parent's window. Only showPopChat keeps its popup in the field; the other two
 * hold theirs in a local variable.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class GuidePopwindow {
	PopupWindow popWindow;

	/**
	 * Anchors at the bottom-right: margin is the distance from the right edge and offset the
	 * distance from the bottom.
	 */
	public static void showPopAtTopRight(final Context context, View parent,
			int screenHeight, String tip, int res, int margin, int offset) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.include_tip_xiehou, null);
		ImageView icon_img = (ImageView) view.findViewById(R.id.icon_img);
		TextView title_tip_tv = (TextView) view.findViewById(R.id.title_tip_tv);
		// A res of 0 means no icon, so the image view is removed from the layout.
		if (res == 0) {
			icon_img.setVisibility(View.GONE);
		} else {
			icon_img.setVisibility(View.VISIBLE);
			icon_img.setImageResource(res);
		}
		title_tip_tv.setText(tip);

		PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background, together with outside-touchable, lets a tap outside the popup
		// dismiss it.
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow
				.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, margin,
						offset);
	}

	/**
	 * Same as the static method but uses the left-aligned layout and anchors at the bottom-left.
	 * In this method, margin is measured from the left edge.
	 */
	public void showPopAtTopLeft(Context context, View parent, String tip,
			int res, int margin, int offset) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.include_tip_left, null);
		ImageView icon_img = (ImageView) view.findViewById(R.id.icon_img);
		TextView title_tip_tv = (TextView) view.findViewById(R.id.title_tip_tv);
		if (res == 0) {
			icon_img.setVisibility(View.GONE);
		} else {
			icon_img.setVisibility(View.VISIBLE);
			icon_img.setImageResource(res);
		}
		title_tip_tv.setText(tip);

		PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow
				.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, margin,
						offset);
	}

	public void showPopChat(Context context, View parent, int margin,
			int offset) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.include_tip_chat, null);
		// Stored in the field, so a later call overwrites the reference to the previous popup.
		popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow
				.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, margin,
						offset);
	}
}
