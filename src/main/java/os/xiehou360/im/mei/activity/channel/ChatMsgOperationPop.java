/*
 * A full-screen dimmed popup that offers actions on a chat message: delete, copy, resend and
 * cancel. It is built the same way as the alert popup, with inflation, view binding and dismissal
 * when a finger is lifted outside the content box. Each of the three show methods picks which
 * action buttons are visible and attaches their listeners, and every one of them wires cancel to
 * dismiss. Visibility persists on the instance between calls, so each method sets the state of
 * every button it depends on.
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

import os.xiehou360.im.mei.R;

public class ChatMsgOperationPop extends PopupWindow{

	private	View mMenuView;
	
	private Button btn_delete;
	private Button btn_cancel;
	private Button btn_copy;
	private Button btn_resend;
	/**
	 * The divider is visible only when delete is shown together with copy or resend.
	 */
	private View line_div;
	
	public ChatMsgOperationPop(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.include_channel_msg_operation, null);
		
		initUI();
		
		setContentView(mMenuView);

		//设置弹出窗体的宽和高  
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0x55000000);
		setBackgroundDrawable(dw);
		
		setOutsideTouchable(false);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height0 = mMenuView.findViewById(R.id.ll_content).getTop();
				int height1 = mMenuView.findViewById(R.id.ll_content).getBottom();
				int height2 = mMenuView.findViewById(R.id.ll_content).getLeft();
				int height3 = mMenuView.findViewById(R.id.ll_content).getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Dismisses on a release above, below, or beside the content box, with the
					// same rule as the alert popup.
					if (y < height0 || y > height1 || (y < height1 && y > height0 && (x < height2 || x > height3))) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	private void initUI() {
		btn_delete = (Button)mMenuView.findViewById(R.id.btn_delete);    
		btn_cancel = (Button)mMenuView.findViewById(R.id.btn_cancel);    
		btn_copy = (Button)mMenuView.findViewById(R.id.btn_copy);    
		btn_resend = (Button)mMenuView.findViewById(R.id.btn_resend);    
		line_div = mMenuView.findViewById(R.id.line_div);    
	}
	
	/**
	 * Delete and cancel only: copy, resend and the divider are hidden.
	 */
	public void showDelete( View.OnClickListener delete ){
		btn_copy.setVisibility(View.GONE);
		btn_resend.setVisibility(View.GONE);
		line_div.setVisibility(View.GONE);
		btn_delete.setVisibility(View.VISIBLE);
		
		btn_delete.setOnClickListener( delete );
		// A new cancel listener replaces the previous one on every call.
		btn_cancel.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
	
	
	public void showCopyDelete( View.OnClickListener copy,  View.OnClickListener delete ){
		btn_copy.setVisibility(View.VISIBLE);
		btn_resend.setVisibility(View.GONE);
		btn_delete.setVisibility(View.VISIBLE);
		line_div.setVisibility(View.VISIBLE);
		
		btn_copy.setOnClickListener( copy );
		btn_delete.setOnClickListener( delete );
		// A null delete listener leaves only copy and cancel. For example, showCopyDelete(copy,
		// null) hides both the delete button and the divider.
		if( delete == null){
			line_div.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
		}
		
		btn_cancel.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
	
	/**
	 * Same layout as the copy variant, but with resend in place of copy, including the hiding of
	 * delete when its listener is null.
	 */
	public void showResendDelete( View.OnClickListener resend,  View.OnClickListener delete ){
		btn_copy.setVisibility(View.GONE);
		btn_resend.setVisibility(View.VISIBLE);
		btn_delete.setVisibility(View.VISIBLE);
		line_div.setVisibility(View.VISIBLE);
		
		btn_resend.setOnClickListener( resend );
		btn_delete.setOnClickListener( delete );
		if( delete == null){
			line_div.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
		}
		
		btn_cancel.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

}
