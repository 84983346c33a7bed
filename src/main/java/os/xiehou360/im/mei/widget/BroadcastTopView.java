/*
 * Shows up to two pinned broadcast rows above a square feed, and lets the user collapse or expand
 * them by tapping, dragging or flinging a handle button. setBroadcastInfo fills the rows and
 * computes broadcastHeight from their measured heights. The handler re-reads those heights 500 ms
 * later, since they can still be 0 right after setContent. Collapsing gives the container a top
 * margin of minus that height. The gesture callbacks share the show flag, fromY and a single
 * layoutParams object, and store the expanded state in user config under broadcast_top_show. A
 * gift star view can take the rows' place, and the star view's showStar callback brings them back.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.FriendDinamic;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.SquareActivity;
import os.xiehou360.im.mei.activity.channel.ChannelGiftStarView;
import os.xiehou360.im.mei.activity.channel.ChannelLightAnimationView;
import os.xiehou360.im.mei.activity.channel.ChannelStarImpl;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

public class BroadcastTopView extends LinearLayout implements View.OnTouchListener,GestureDetector.OnGestureListener,ChannelStarImpl{
	/**
	 * These hold the last items passed to setBroadcastInfo or updatePersonalView. A null
	 * system_top_dinamicInfo also tells the handler that the personal item sits in row 1.
	 */
	public FriendDinamicInfo personal_top_dinamicInfo,system_top_dinamicInfo;
	private BroadcastItemView top_broadcast1,top_broadcast2;
	private GestureDetector mGestureDetector;
	private Button btn_sliding;
	private UserconfigShareprefence userconfigShareprefence;
	private LinearLayout broadcast_top_ll;
	private FrameLayout.LayoutParams layoutParams;
	/**
	 * Combined measured height of the visible rows, in pixels, which is the distance the container
	 * slides up when collapsed. A value of 0 counts as not yet measured, and hideView,
	 * getBroadHeight and onDown then re-read it.
	 */
	private int broadcastHeight;
	private SquareActivity squareActivity;
	/**
	 * show is true while the rows are collapsed and false while they are expanded. mode_day picks
	 * the day or night drawable and colour in changeMode.
	 */
	private boolean show=false,mode_day=true;
	private Resources resources;
	/**
	 * fromY holds the finger Y of a gesture's first scroll event; 0 means it is not yet recorded,
	 * and onDown resets it to 0.
	 */
	private int screen_width,fromY;
	private ChannelGiftStarView giftStarView;
	private RelativeLayout broadcast_top_rl;
	boolean showHead;
	private ChannelLightAnimationView light_anim_view;
	
	/**
	 * Passes the activity on to both rows, which exist once the constructor's init has inflated
	 * the layout.
	 */
	public void setSquareActivity(SquareActivity squareActivity) {
		this.squareActivity = squareActivity;
		top_broadcast1.setSquareActivity(this.squareActivity);
		top_broadcast2.setSquareActivity(this.squareActivity);
	}

	public boolean isMode_day() {
		return mode_day;
	}
	
	/**
	 * Re-themes the handle and the container background at once; rows filled later read mode_day
	 * in setContent.
	 */
	public void setMode_day(boolean mode_day) {
		this.mode_day = mode_day;
		changeMode();
	}
	
	private void changeMode()
	{
		btn_sliding.setBackgroundResource(mode_day?R.drawable.btn_square_sliding:R.drawable.btn_square_sliding_night);
		broadcast_top_ll.setBackgroundColor(mode_day?resources.getColor(R.color.white):resources.getColor(R.color.square_night_bg_top_color));
	}
	
	public BroadcastTopView(Context context) {
		super(context);
		init(context);
		resources=context.getResources();
	}
	
	public BroadcastTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);	
		resources=context.getResources();
	}

	/**
	 * Inflates the layout into this view and routes the handle button's touches to the gesture
	 * detector, which calls back into this class's OnGestureListener methods.
	 */
	private void init(Context context) {  
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.include_broadcast_top_view, this);
        top_broadcast1=(BroadcastItemView)findViewById(R.id.top_broadcast1);
        top_broadcast2=(BroadcastItemView)findViewById(R.id.top_broadcast2);
        btn_sliding=(Button)findViewById(R.id.btn_sliding);
        broadcast_top_rl=(RelativeLayout)findViewById(R.id.broadcast_top_rl);
        broadcast_top_ll=(LinearLayout)findViewById(R.id.broadcast_top_ll);
        light_anim_view=(ChannelLightAnimationView)findViewById(R.id.light_animview);
        btn_sliding.setOnTouchListener(this);
        mGestureDetector = new GestureDetector(this);//创建手势识别器
        userconfigShareprefence = new UserconfigShareprefence(context);
	}
	
	public void setBroadcastInfo(FriendDinamicInfo personal_top_dinamicInfo,FriendDinamicInfo system_top_dinamicInfo,SquareActivity squareActivity, boolean showHead,int screen_width){
		this.squareActivity=squareActivity;
		this.showHead=showHead;
		this.screen_width=screen_width;
		this.personal_top_dinamicInfo=personal_top_dinamicInfo;
		this.system_top_dinamicInfo=system_top_dinamicInfo;
		top_broadcast1.setSquareActivity(this.squareActivity);
		top_broadcast2.setSquareActivity(this.squareActivity);
				
		// Row 1 is set up once and reused on later calls; row 2 is set up only when both items are
		// present.
		if(!top_broadcast1.isInit())
		{
			top_broadcast1.init();
			top_broadcast1.setLayoutPay();
		}
		
			// The height is reset before re-measuring; getMeasuredHeight can still return 0 here,
			// and the delayed message below corrects that.
			broadcastHeight=0;
			top_broadcast1.setVisibility(View.VISIBLE);
			// With both items, the system item goes in row 1, the personal item in row 2, and the
			// height is their sum. With only the personal item, it goes in row 1 and row 2 is
			// hidden.
			if(system_top_dinamicInfo!=null)
			{
				top_broadcast1.setContent(0, true, system_top_dinamicInfo,showHead,mode_day, screen_width);
				if(personal_top_dinamicInfo!=null)
				{
					top_broadcast2.setVisibility(View.VISIBLE);
					
					if(!top_broadcast2.isInit())
					{
						top_broadcast2.init();
						top_broadcast2.setLayoutPay();
					}
					
					top_broadcast2.setContent(0, true, personal_top_dinamicInfo,showHead,mode_day, screen_width);
					broadcastHeight=top_broadcast1.getMeasuredHeight()+top_broadcast2.getMeasuredHeight();
				}
				else {
					top_broadcast2.setVisibility(View.GONE);
					broadcastHeight=top_broadcast1.getMeasuredHeight();
				}
			}
			else {
				top_broadcast2.setVisibility(View.GONE);
				top_broadcast1.setContent(0, true, personal_top_dinamicInfo,showHead,mode_day, screen_width);
				broadcastHeight=top_broadcast1.getMeasuredHeight();
			}
			
			// Every later margin change reuses this params object, so hideView and the gesture
			// callbacks need this method to have run first.
			if(layoutParams==null)
				layoutParams=new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			broadcast_top_ll.setLayoutParams(layoutParams);
			// Any what other than 100 makes the handler re-read the row heights, here after 500
			// ms.
			handler.sendEmptyMessageDelayed(1, 500);
	}
	
	public void updatePersonalView(FriendDinamicInfo personal_dinamicInfo)
	{
		// Only acts while row 2 is showing, which means both a system and a personal item were
		// set; otherwise the new item is ignored.
		if(top_broadcast2.getVisibility()==View.VISIBLE)
		{
			this.personal_top_dinamicInfo=personal_dinamicInfo;
			top_broadcast2.setContent(0, true, personal_top_dinamicInfo,showHead,mode_day, screen_width);
			handler.sendEmptyMessageDelayed(1, 500);
		}
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 100 comes from startLightAnimation, with an Integer in obj. The height passed
			// is that of the row holding the personal item: row 1 when there is no system item,
			// otherwise row 2.
			if(msg.what==100)
			{
				int widths=0;
				if(system_top_dinamicInfo==null)
					widths=top_broadcast1.getMeasuredHeight();
				else
					widths=top_broadcast2.getMeasuredHeight();
				
				light_anim_view.startLightAnimation((Integer)msg.obj, widths);
			}
			else {
				getBroadcastHeight();
			}
		}
		
	};
	
	/**
	 * Sums the measured heights of the visible rows. When row 1 is visible, its height overwrites
	 * the old value first.
	 */
	private void getBroadcastHeight()
	{
		if(top_broadcast1.getVisibility()==View.VISIBLE)
			broadcastHeight=top_broadcast1.getMeasuredHeight();
		if(top_broadcast2.getVisibility()==View.VISIBLE)
			broadcastHeight+=top_broadcast2.getMeasuredHeight();
	}
	
	
	/**
	 * Collapses the rows without animation: for example, rows 180 px tall get a margin of -180 and
	 * sit fully above the view. It leaves show and the stored preference unchanged.
	 */
	public void hideView()
	{
		if(broadcastHeight==0)
		{
			getBroadcastHeight();
		}
		layoutParams.setMargins(0, -broadcastHeight, 0, 0);
		broadcast_top_ll.setLayoutParams(layoutParams);
	}
	
	/**
	 * Replaces the rows and the handle with the gift star view, which is created and added to
	 * broadcast_top_rl on first use. The star view reports back through showStar.
	 */
	public void showStarGift(FriendDinamicInfo startGiftInfo)
	{
		broadcast_top_ll.setVisibility(View.GONE);
		btn_sliding.setVisibility(View.GONE);
		
		if(giftStarView==null)
		{
			giftStarView=new ChannelGiftStarView(getContext());
			broadcast_top_rl.addView(giftStarView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			giftStarView.setImpl(BroadcastTopView.this,screen_width);
		}
		
		if(!giftStarView.isInit())
		{
			giftStarView.init(false);
		}
		
		giftStarView.setGiftValue(startGiftInfo);
	}
	
	@Override
	public void showStar(boolean init,int type,FriendDinamicInfo tempStartInfo)
	{
		// Only an init callback of type 1 restores the rows and the handle; any other call changes
		// nothing.
		if(init&&type==1)
		{
			broadcast_top_ll.setVisibility(View.VISIBLE);
			btn_sliding.setVisibility(View.VISIBLE);
		}
	}
	
	public void startLightAnimation(int userLevelMax)
	{
		// userLevelMax is boxed into msg.obj as an Integer, which the handler unboxes after 520
		// ms.
		Message msg=Message.obtain();
		msg.what=100;
		msg.obj=userLevelMax;
		handler.sendMessageDelayed(msg, 520);
	}
	
	public int getBroadHeight()
	{
		if(broadcastHeight==0)
		{
			getBroadcastHeight();
		}
		return broadcastHeight;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Starts each gesture by making sure a height is known, and clears fromY so that onScroll
	 * records the new start point.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if(broadcastHeight==0)
		{
			getBroadcastHeight();
		}
		fromY=0;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap toggles the state; the stored broadcast_top_show value is true when the rows are
		// expanded.
		if(show)
		{
			show=false;
			layoutParams.setMargins(0, 0, 0, 0);
			broadcast_top_ll.setLayoutParams(layoutParams);
			userconfigShareprefence.setBooleanConfig("broadcast_top_show", true);
		}
		else {
			show=true;
			layoutParams.setMargins(0, -broadcastHeight, 0, 0);
			broadcast_top_ll.setLayoutParams(layoutParams);
			userconfigShareprefence.setBooleanConfig("broadcast_top_show", false);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		// The first scroll event only records its Y; later events move the container relative to
		// it.
		if(fromY==0)
			fromY=(int) e2.getY();
		else {
			if(e2.getY()<fromY)
			{
				// Dragging up while expanded pulls the container up by the drag distance, up to
				// broadcastHeight; for example, fromY 300 and y 220 give a margin of -80.
				if(!show&&Math.abs(e2.getY()-fromY)<=broadcastHeight)
				{
					layoutParams.setMargins(0, -Math.abs((int)e2.getY()-fromY), 0, 0);
					broadcast_top_ll.setLayoutParams(layoutParams);
				}
			}
			else {      
				// Dragging down while collapsed lowers it from -broadcastHeight: height 200, fromY
				// 300 and y 350 give -(200+300-350) = -150. The margin stops updating once the
				// drag reaches the height, and the drag never changes show.
				if(broadcastHeight+fromY-e2.getY()>0&&show)
				{
					layoutParams.setMargins(0, -(int)(broadcastHeight+fromY-e2.getY()), 0, 0);
					broadcast_top_ll.setLayoutParams(layoutParams);
				}
			}
		}
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Direction alone decides, whatever the speed: a downward fling expands the rows and any
		// other fling collapses them.
		if(e2.getY()>e1.getY())
		{
			show=false;
			layoutParams.setMargins(0, 0, 0, 0);
			broadcast_top_ll.setLayoutParams(layoutParams);
			userconfigShareprefence.setBooleanConfig("broadcast_top_show", true);
		}
		else {
			show=true;
			layoutParams.setMargins(0, -broadcastHeight, 0, 0);
			broadcast_top_ll.setLayoutParams(layoutParams);
			userconfigShareprefence.setBooleanConfig("broadcast_top_show", false);
		}
		return false;
	}
	// 广场标签页（SquareFragment）的置顶：secondBroadcast 为用户的置顶（personal），firstBroadcast 为系统的（system）
	public FriendDinamic firstBroadcast;
	public FriendDinamic secondBroadcast;
	private Fragment squareFragment;

	/**
	 * secondBroadcast becomes the personal item and firstBroadcast the system item, and the rows
	 * receive a null SquareActivity.
	 */
	public void setData(FriendDinamic secondBroadcast, FriendDinamic firstBroadcast, Context context, ImageLoader imageLoader, int screen_width) {
		this.secondBroadcast = secondBroadcast;
		this.firstBroadcast = firstBroadcast;
		setBroadcastInfo(secondBroadcast, firstBroadcast, null, showHead, screen_width);
	}

	public void setSquareFragment(Fragment squareFragment) {
		this.squareFragment = squareFragment;
	}

	/**
	 * Keeps secondBroadcast in step with the rows, although a row only changes if
	 * updatePersonalView finds row 2 visible.
	 */
	public void refreshBroadcast(FriendDinamic broadcast) {
		this.secondBroadcast = broadcast;
		updatePersonalView(broadcast);
	}
}
