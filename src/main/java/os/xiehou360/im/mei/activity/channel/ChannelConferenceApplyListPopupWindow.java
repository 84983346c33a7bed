/*
 * Wraps a ChannelConferenceApplyView in a full-screen, focusable PopupWindow that slides in at the
 * bottom. Tapping the view itself, tapping outside it, or calling dismiss closes it. showPopup
 * registers a dismiss listener that forwards every dismissal to the OnDismissCallback if one was
 * given. isShown reports whether showPopup has been called, since nothing here resets the flag.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import os.xiehou360.im.mei.R;

/*
 * 连麦列表弹窗
 */
public class ChannelConferenceApplyListPopupWindow {

	private Context mContext;
	private ChannelConferenceApplyView mView;
	private PopupWindow mPopWindow;
	private OnDismissCallback mCallback;
	private boolean shown;

	public ChannelConferenceApplyListPopupWindow(Context context, OnDismissCallback callback) {
		mContext = context;
		mView = new ChannelConferenceApplyView(context);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap anywhere on the content view closes the popup.
				mPopWindow.dismiss();
			}
		});
		mCallback = callback;
		mPopWindow = new PopupWindow(mView,  ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, //设置popupWindow的宽高
				true);
	}

	public ChannelConferenceApplyView getChannelConferenceApplyView() {
		return mView;
	}

	public void showPopup(View parent) {
		// The flag is only ever set true, so it means the popup was opened at least once, not that
		// it is open now.
		shown = true;
		mPopWindow.setAnimationStyle(R.style.AnimationBottom);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopWindow.setFocusable(true);
		// A background drawable is set just above, which outside touches need in order to dismiss
		// the window.
		mPopWindow.setOutsideTouchable(true);  //设置点击弹窗外部关闭弹窗
		mPopWindow.update();
		mPopWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The listener is attached after the window is shown and replaced on each showPopup call.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mCallback != null) {
					mCallback.onDismiss();
				}
			}
		});
	}

	public void dismiss() {
		mPopWindow.dismiss();
	}

	public boolean isShown() {
		return shown;
	}

	public interface OnDismissCallback {
		void onDismiss();
	}
}
