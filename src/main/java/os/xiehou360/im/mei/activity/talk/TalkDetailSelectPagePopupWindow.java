/*
 * Shows a full-screen, translucent popup for picking a page. A grid lists the pages built from the
 * total and the selected index, and first-page and last-page buttons sit beside it. The caller
 * supplies the grid's item listener and a single click listener shared by both buttons. A touch
 * released above the popup's pop_layout area dismisses it.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class TalkDetailSelectPagePopupWindow extends PopupWindow{

	private View mMenuView;
	private GridView mGvTag;
	private TalkPageAdapter mAdapter;
	private TextView mBtnFrist,mBtnEnd;
	

	public TalkDetailSelectPagePopupWindow(Context context, int pageTotal,
			AdapterView.OnItemClickListener itemsOnClick,
			View.OnClickListener diss,
			int selected,int scWindth) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.include_talk_select_page_pop, null);
		mGvTag = (GridView) mMenuView.findViewById(R.id.gv_select_page);
		
		//动态添加Item
		mAdapter = new TalkPageAdapter(context, pageTotal, selected);
		mGvTag.setAdapter(mAdapter);
		//设置按钮监听
		mGvTag.setOnItemClickListener(itemsOnClick);
		mBtnFrist = (TextView) mMenuView.findViewById(R.id.tv_first_page);
		mBtnFrist.setOnClickListener(diss);
		mBtnEnd = (TextView) mMenuView.findViewById(R.id.tv_end_page);
		mBtnEnd.setOnClickListener(diss);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout is the boundary: releasing a touch above it dismisses the
				// popup. Returning true consumes every touch on the backdrop.
				int height = mMenuView.findViewById(R.id.pop_layout)
				.getTop();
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
