/*
 * Builds a full-screen, transparent popup holding an action bar with praise, reply, delete and
 * report buttons for one comment. The bar is placed at the touched row's height. isUp picks the
 * arrow background and whether the bar sits below the row or straddles it. type 1 shows delete, 0
 * shows report, and any other value shows all four, with gaps computed from the screen width.
 * Every button shares the caller's click listener, and lifting a finger above or below the bar
 * dismisses the popup.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class TalkCommentSelectPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView mTvPraise;
	private TextView mTvReply;
	private TextView mTvDelete;
	private TextView mTvReport;
	private RelativeLayout rLayout;
	private LinearLayout.LayoutParams mLlParams;
	private android.widget.RelativeLayout.LayoutParams layoutParams0;
	private android.widget.RelativeLayout.LayoutParams layoutParams1;
	private android.widget.RelativeLayout.LayoutParams layoutParams2;
	private android.widget.RelativeLayout.LayoutParams layoutParams3;

	public TalkCommentSelectPopupWindow(Context context, boolean isUp,int type,int sWindth,float currentY,int viewh,View.OnClickListener diss) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.include_talk_comment_pop, null);
		rLayout = (RelativeLayout) mMenuView.findViewById(R.id.rl_layout);
		mLlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mTvPraise = (TextView) mMenuView.findViewById(R.id.tv_comment_praise);// 赞
		mTvPraise.setOnClickListener(diss);
		mTvReply = (TextView) mMenuView.findViewById(R.id.tv_comment_reply);// 回复
		mTvReply.setOnClickListener(diss);
		mTvDelete = (TextView) mMenuView.findViewById(R.id.tv_comment_delete);// 删除
		mTvDelete.setOnClickListener(diss);
		mTvReport = (TextView) mMenuView.findViewById(R.id.tv_comment_report);// 举报
		mTvReport.setOnClickListener(diss);
		
		layoutParams0 = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1 = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2 = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3 = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// 12dp side margins keep the bar inset from both screen edges in either direction.
		int margin = Commtool.dip2px(context, 12);
		
		if (isUp) {
			// The bar starts just below the row, for example currentY 400 and viewh 120 give a top
			// margin of 520.
			mLlParams.topMargin = (int) currentY + viewh ;//以便底部根号尖头
			mLlParams.leftMargin = margin;
			mLlParams.rightMargin = margin;
			rLayout.setLayoutParams(mLlParams);
			rLayout.setBackgroundResource(R.drawable.bg_action_bottom);
		} else {
			// The bar is centred on half the row, for example 400 - 120 / 2 = 340.
			mLlParams.topMargin = (int) currentY - viewh / 2;//以便根号数够2
			mLlParams.leftMargin = margin;
			mLlParams.rightMargin = margin;
			rLayout.setLayoutParams(mLlParams);
			rLayout.setBackgroundResource(R.drawable.bg_action_top);
		}
		
		// Three-button layout: praise is 48dp from the left, reply is centred and delete is 48dp
		// from the right edge.
		if(type == 1){//自己的可删除，不能举报
			mTvDelete.setVisibility(View.VISIBLE);
			mTvReport.setVisibility(View.GONE);
			layoutParams0.leftMargin = Commtool.dip2px(context, 48);
			layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams2.rightMargin = Commtool.dip2px(context, 48);
			mTvPraise.setLayoutParams(layoutParams0);
			mTvReply.setLayoutParams(layoutParams1);
			mTvDelete.setLayoutParams(layoutParams2);
		}else if(type == 0){//他人的可举报，不能删除
			mTvDelete.setVisibility(View.GONE);
			mTvReport.setVisibility(View.VISIBLE);
			layoutParams0.leftMargin = Commtool.dip2px(context, 48);
			layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams2.rightMargin = Commtool.dip2px(context, 48);
			mTvPraise.setLayoutParams(layoutParams0);
			mTvReply.setLayoutParams(layoutParams1);
			mTvReport.setLayoutParams(layoutParams2);
		}else{
			// In the four-button layout, praise keeps its position from the layout file. Reply
			// sits right of praise, delete sits left of report, and report is pinned 20dp from the
			// right.
			mTvDelete.setVisibility(View.VISIBLE);
			mTvReport.setVisibility(View.VISIBLE);
			layoutParams0.leftMargin = Commtool.dip2px(context, 20);
			mTvReply.setLayoutParams(layoutParams0);
			layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.tv_comment_praise);
			
			layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams3.rightMargin = Commtool.dip2px(context, 20);
			mTvReport.setLayoutParams(layoutParams3);
			// measure(0, 0) measures with UNSPECIFIED specs, giving a width before layout. That
			// width stands in for all four buttons in the gap formula.
			mTvReport.measure(0, 0);
			// 四个按钮之间平分剩余宽度
			int w = (sWindth - (Commtool.dip2px(context, 65 )+ 4 * mTvReport.getMeasuredWidth())) / 3;
			
			// The gap is (sWindth - (65dp + 4 button widths)) / 3. For example, at density 3 with
			// 150px buttons, (1080 - (195 + 600)) / 3 = 95px.
			layoutParams1.leftMargin = w;
			layoutParams2.addRule(RelativeLayout.LEFT_OF, R.id.tv_comment_report);
			layoutParams2.leftMargin = w;
			layoutParams2.rightMargin = w;
			
			mTvReply.setLayoutParams(layoutParams1);
			mTvDelete.setLayoutParams(layoutParams2);
		}
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);

		// 设置弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// y is in popup coordinates, so only the bar's vertical span counts; a tap beside
				// the bar at the same height does not dismiss. The listener returns true, so it
				// consumes every touch that reaches it.
				int height = mMenuView.findViewById(R.id.rl_layout).getTop();
				int height2 = mMenuView.findViewById(R.id.rl_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height || y > height2) {
						dismiss();
					}
				}				
				return true;
			}
		});
	}

}
