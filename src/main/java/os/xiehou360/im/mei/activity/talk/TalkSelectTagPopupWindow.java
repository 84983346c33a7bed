/*
 * Shows a full-screen, focusable popup with a translucent dark backdrop that holds a grid of tag
 * items, built from the given TalkLabelInfo list through TalkUsrTagAdapter. Grid item clicks go to
 * the caller's item listener and the tv_user_config text goes to the caller's click listener, so
 * the popup itself only handles dismissal. A release outside the pop_layout area first spins the
 * caller's image button from 135 back to 0 degrees over 400 ms, then dismisses the popup.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.TalkLabelInfo;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.animation.BroadcastAnimation;

@SuppressWarnings("deprecation")
public class TalkSelectTagPopupWindow extends PopupWindow {
	private GridView mGvTag;
	private TalkUsrTagAdapter mAdapter;
	private TextView mBtnConfig;
	private View mMenuView;
	private ImageButton mIbButton;
	public TalkSelectTagPopupWindow(Context context, List<TalkLabelInfo> infos, AdapterView.OnItemClickListener itemsOnClick, View.OnClickListener diss, ImageButton ib) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.include_talk_select_tag, null);
		mGvTag = (GridView) mMenuView.findViewById(R.id.gv_talk_select_tag);
		mAdapter = new TalkUsrTagAdapter(context, infos);
		mGvTag.setAdapter(mAdapter);
		mGvTag.setOnItemClickListener(itemsOnClick);
		// Kept so the outside-release handler can animate it back; the popup changes this button
		// in no other way.
		mIbButton = ib;
		mBtnConfig = (TextView) mMenuView.findViewById(R.id.tv_user_config);
		mBtnConfig.setOnClickListener(diss);
		this.setContentView(mMenuView);
		this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		this.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x55000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(false);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int height1= mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					// Only ACTION_UP and its y are checked. A release above pop_layout's top or
					// below its bottom counts as outside: with top 200 and bottom 900, y 950
					// dismisses and y 500 does not.
					if(y<height||y>height1){
						AnimationSet animationSet = new AnimationSet(true);
						animationSet.addAnimation(BroadcastAnimation.getRotateAnimation(135, 0, 400));
						animationSet.setFillAfter(true);
						animationSet.setDuration(400);
						mIbButton.startAnimation(animationSet);
						dismiss();
					}
				}				
				// Returns true for every event, so all touches on the content view are consumed
				// here.
				return true;
			}
		});
	}
}
