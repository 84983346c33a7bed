/*
 * A full-screen popup that dims the screen and shows a title, a message and two buttons. The
 * constructor inflates the layout, binds the four views through initUI and installs a touch
 * listener that dismisses the popup when a finger is lifted outside the content box. Callers then
 * fill in the texts and click handlers with setShowContext before showing it.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class ChatMsgAlertPop extends PopupWindow{

	private	View mMenuView;

	private TextView dialog_text;
	private TextView content_text;
	
	private Button btn_dialog1;
	private Button btn_dialog2;
	
	public ChatMsgAlertPop(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.include_channel_msg_alert, null);
		
		// initUI looks views up inside mMenuView, so it has to run after the inflate above.
		initUI();
		
		setContentView(mMenuView);

		//设置弹出窗体的宽和高  
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);

		// Alpha 0x55 over black gives a partly transparent dim layer behind the dialog.
		ColorDrawable dw = new ColorDrawable(0x55000000);
		setBackgroundDrawable(dw);
		
		setOutsideTouchable(false);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The box edges are read again on every touch, in mMenuView's own coordinates,
				// which are the same coordinates as event.getX and getY here.
				int height0 = mMenuView.findViewById(R.id.ll_content).getTop();
				int height1 = mMenuView.findViewById(R.id.ll_content).getBottom();
				int height2 = mMenuView.findViewById(R.id.ll_content).getLeft();
				int height3 = mMenuView.findViewById(R.id.ll_content).getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release dismisses if it is above or below the box, or beside it within its
					// height. For example, with top 400, bottom 800, left 40 and right 680, a
					// release at (20,600) dismisses and one at (300,600) does not.
					if (y < height0 || y > height1 || (y < height1 && y > height0 && (x < height2 || x > height3))) {
						dismiss();
					}
				}
				// Every event is consumed, so touches on the dim area never reach the views
				// beneath it.
				return true;
			}
		});
	}

	private void initUI() {
		dialog_text = (TextView)mMenuView.findViewById(R.id.dialog_text);    
		content_text = (TextView)mMenuView.findViewById(R.id.content_text);    
		btn_dialog1 = (Button)mMenuView.findViewById(R.id.btn_dialog1);
		btn_dialog2 = (Button)mMenuView.findViewById(R.id.btn_dialog2);
	}
	
	/**
	 * The context parameter is the message text, not an Android Context. The buttons do not
	 * dismiss the popup themselves, so the passed listeners must call dismiss if needed.
	 */
	public void setShowContext(View.OnClickListener dis, View.OnClickListener confirm, String title, String context, String disText, String confirmTxt){
		
		dialog_text.setText(title); 
		content_text.setText(context); 
		btn_dialog1.setText(disText);
		btn_dialog2.setText(confirmTxt);
		
		btn_dialog1.setOnClickListener( dis );
		btn_dialog2.setOnClickListener( confirm );

	}

}
