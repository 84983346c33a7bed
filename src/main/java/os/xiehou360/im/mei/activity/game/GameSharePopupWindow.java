/*
 * Bottom popup offering share targets. The five target buttons all report to the caller's
 * listener, which can tell them apart by view id, while the cancel button, or a touch released
 * above the panel, closes the popup.
 */
package os.xiehou360.im.mei.activity.game;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class GameSharePopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView mBtnFriend, mBtnWechat, mBtnPyq, mBtnWeibo,
			mBtnCancel, mBtnQZone;
	private Context mContext = null;
	/**
	 * The two init steps must run in this order: the first inflates the layout and finds the
	 * buttons that the second wires up.
	 */
	public GameSharePopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		mContext = context;
		initUI();
		initUI(itemsOnClick);
	}
	
	private void initUI(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_game_share_dialog, null);
		mBtnFriend = (TextView) mMenuView.findViewById(R.id.tv_ll_friend);
		mBtnWechat = (TextView) mMenuView.findViewById(R.id.tv_ll_wechat);
		mBtnPyq = (TextView) mMenuView.findViewById(R.id.tv_ll_pyq);
		mBtnWeibo = (TextView) mMenuView.findViewById(R.id.tv_ll_weibo);
		mBtnQZone = (TextView) mMenuView.findViewById(R.id.tv_ll_qq);
		mBtnCancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
	}
	
	private void initUI(View.OnClickListener itemsOnClick){
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mBtnFriend.setOnClickListener(itemsOnClick);
		mBtnPyq.setOnClickListener(itemsOnClick);
		mBtnWechat.setOnClickListener(itemsOnClick);
		mBtnWeibo.setOnClickListener(itemsOnClick);
		mBtnQZone.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// Fills the area around the panel with black at about 69 percent opacity.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		
		// 点击弹出区域以外时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Uses the root view's coordinates: a release above the top of pop_layout closes
				// the popup, and every touch reaching the root is consumed.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		
	}
}
