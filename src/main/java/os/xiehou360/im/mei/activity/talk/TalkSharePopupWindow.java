/*
 * Presents a share menu popup at full width and content height, with a translucent dark
 * background, a notice text and four share entries that all report to one caller listener. Cancel,
 * or a release above the pop_layout area, dismisses it.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

@SuppressWarnings("deprecation")
public class TalkSharePopupWindow extends PopupWindow {
	private TextView mBtnWechat, mBtnPyq, mBtnWeibo, mBtnQZone, mBtnCancel;
	private View mMenuView;
	private Context mContext;

	public TalkSharePopupWindow(Context context, View.OnClickListener itemsOnClick, String txt) {
		super(context);
		mContext = context;
		// The no-argument initUI must run first, because it inflates mMenuView and finds the
		// buttons that the second overload binds.
		initUI();
		initUI(itemsOnClick, txt);
	}

	private void initUI(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_talk_share_dialog, null);
		mBtnWechat = (TextView) mMenuView.findViewById(R.id.tv_ll_wechat);
		mBtnPyq = (TextView) mMenuView.findViewById(R.id.tv_ll_pyq);
		mBtnWeibo = (TextView) mMenuView.findViewById(R.id.tv_ll_weibo);
		mBtnQZone = (TextView) mMenuView.findViewById(R.id.tv_ll_qq);
		mBtnCancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
	}

	private void initUI(View.OnClickListener itemsOnClick, String txt) {
		TextView mTv = (TextView) mMenuView.findViewById(R.id.tv_notice);
		mTv.setText(txt);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// One listener serves all four share entries, so it has to branch on the clicked view.
		mBtnPyq.setOnClickListener(itemsOnClick);
		mBtnWechat.setOnClickListener(itemsOnClick);
		mBtnWeibo.setOnClickListener(itemsOnClick);
		mBtnQZone.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					// Only the top edge is checked: with pop_layout's top at 300, a release at y
					// 100 dismisses, while releases inside or below the area do not.
					if(y<height){
						dismiss();
					}
				}				
				// Every touch on the content view is consumed.
				return true;
			}
		});
	} 
}
