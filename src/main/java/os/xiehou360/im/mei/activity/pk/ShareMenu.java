/*
 * Bottom share popup built from popup_pk_share with a title. All of its item views share one click
 * listener set from outside, which tells them apart by view id.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 底部的分享菜单：标题、新浪微博、微信好友、朋友圈、QQ 空间、QQ 好友、取消；点哪一项交给页面的监听。
 */
public class ShareMenu extends PopupWindow {
	private View root;
	/**
	 * Views that setOnItemClickListener wires; each of them must exist in popup_pk_share,
	 * otherwise findViewById returns null.
	 */
	private static final int[] ITEMS = { R.id.tv_sina, R.id.tv_chat, R.id.tv_friends, R.id.tv_qqzone,
			R.id.tv_qq_friend, R.id.tv_cancel };

	public ShareMenu(Activity activity, String title) {
		super(activity);
		root = activity.getLayoutInflater().inflate(R.layout.popup_pk_share, null);
		((TextView) root.findViewById(R.id.tv_title)).setText(title);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable makes the popup take key input, so Back dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is needed for a PopupWindow to be dismissed by touches outside it;
		// a transparent one leaves the layout's own look unchanged.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Set this after construction; until then a tap on an item does nothing.
	 */
	public void setOnItemClickListener(View.OnClickListener listener) {
		for (int id : ITEMS) {
			root.findViewById(id).setOnClickListener(listener);
		}
	}
}
