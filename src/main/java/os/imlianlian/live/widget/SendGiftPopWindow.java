/*
 * Wraps a ScrollSendGiftView in a full-screen focusable PopupWindow: the constructor fills the
 * view with the gift list, balance, lid and target uid, and showPopwindow refreshes only the
 * balance before showing the window at the bottom of the given parent. A click that reaches the
 * gift view itself dismisses the window.
 */
package os.imlianlian.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import java.util.List;

import os.xiehou360.im.mei.R;
import com.cn.nortenex.andengine.model.GiftInfo;

public class SendGiftPopWindow  {

	Context context;
	public PopupWindow popWindow;
	private ScrollSendGiftView scrollSendGiftView;

	@SuppressLint("InflateParams")
	public SendGiftPopWindow(Context context, List<GiftInfo> giftInfos, int balance, int lid, String toUid) {
		this.context = context;
		scrollSendGiftView = new ScrollSendGiftView(context);
		// Starts with the passed balance and the fixed extra arguments 0 and -1; later shows
		// replace only the balance, through setBalance.
		scrollSendGiftView.setContent(giftInfos, balance, 0, -1);
		scrollSendGiftView.setLid(lid);
		scrollSendGiftView.setToUid(toUid);
		popWindow = new PopupWindow(scrollSendGiftView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		scrollSendGiftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPopDissmiss();
			}
		});
	
	}
	
	public void showPopwindow(View parent, int balance) {
		scrollSendGiftView.setBalance(balance);
		popWindow.setAnimationStyle(R.style.AnimationBottom);
		// A transparent background drawable, set before update() and showAtLocation, is what
		// PopupWindow relies on for the outside-touchable flag to dismiss it.
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void setPopDissmiss() {
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}
	
	
}
