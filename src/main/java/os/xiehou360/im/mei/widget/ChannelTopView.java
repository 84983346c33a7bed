/*
 * Runs a channel's top area, made of a big-gift banner and a gift star view that are both hidden
 * after inflation. setBigGiftView shows the banner and schedules message 6. After timeToGone ms
 * the handler clears the banner and tells ChannelActivity to hide its big-gift view. The height
 * getters return fixed dp sizes based on which children are visible, so setChannelActivity must
 * run before them to give dip2px a context. The star view calls back through showStar to match the
 * banner to whether a big gift is still set.
 */
package os.xiehou360.im.mei.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChannelActivity;
import os.xiehou360.im.mei.activity.channel.ChannelGiftStarView;
import os.xiehou360.im.mei.activity.channel.ChannelGiftTopView;
import os.xiehou360.im.mei.activity.channel.ChannelStarImpl;
import os.xiehou360.im.mei.utils.Commtool;

public class ChannelTopView extends LinearLayout implements ChannelStarImpl{
	private ChannelGiftTopView top_gift_view;
	private ChannelGiftStarView giftStarView;
	private ChannelActivity channelActivity;
	private boolean mode_day=true;
	private FriendDinamicInfo big_gift_dinamicInfo;
	private int screenWidth;
	boolean showHead;
	
	public void setChannelActivity(ChannelActivity channelActivity,int screenWidth) {
		this.channelActivity = channelActivity;
		this.screenWidth=screenWidth;
		top_gift_view.setChannelActivity(channelActivity);
	}

	public ChannelTopView(Context context) {
		super(context);
		init(context);
	}
	
	public ChannelTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);	
	}

	public boolean isMode_day() {
		return mode_day;
	}
	
	public void setMode_day(boolean mode_day) {
		this.mode_day = mode_day;
		changeMode();
	}
	
	private void changeMode()
	{
		
	}

	private void init(Context context) {  
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.include_channel_top_view, this);
        top_gift_view=(ChannelGiftTopView)findViewById(R.id.top_gift_view);
        giftStarView=(ChannelGiftStarView)findViewById(R.id.gift_star_view);
        
        top_gift_view.setVisibility(View.GONE);
        giftStarView.setVisibility(View.GONE);
	}
	
	public int getBroadHeight()
	{
		return top_gift_view.getVisibility()==View.VISIBLE?Commtool.dip2px(channelActivity, 40):0;
	}
	
	/**
	 * The star view takes precedence: 140 dp when it is visible, otherwise 40 dp for a visible
	 * banner, otherwise 0.
	 */
	public int getNormalGiftTopHeight()
	{
		return giftStarView.getVisibility()==View.VISIBLE?Commtool.dip2px(channelActivity, 140):
			top_gift_view.getVisibility()==View.VISIBLE?Commtool.dip2px(channelActivity, 40):0;
	}
	
	public void setBigGiftView(FriendDinamicInfo big_gift_dinamicInfo,int timeToGone)
	{
		this.big_gift_dinamicInfo=big_gift_dinamicInfo;
		// Dropping any pending message 6 means a new gift restarts the timeout rather than being
		// hidden by the previous gift's timer.
		handler.removeMessages(6);
		if(big_gift_dinamicInfo!=null)
		{
			top_gift_view.setVisibility(View.VISIBLE);
			top_gift_view.setGiftValue(this.big_gift_dinamicInfo);
			
			handler.sendEmptyMessageDelayed(6, timeToGone);
		}
		else {
			top_gift_view.setVisibility(View.GONE);
		}
	}
	
	
	public void showStarGift(FriendDinamicInfo startGiftInfo)
	{
		// The banner is shown again only while a big gift is still set.
		if(big_gift_dinamicInfo!=null)
			top_gift_view.setVisibility(View.VISIBLE);
		
		if(!giftStarView.isInit())
		{
			giftStarView.init(true);
		}
		
		// setImpl runs on every call, not just the first init, so the star view always gets this
		// view and the current screen width.
		giftStarView.setImpl(this, screenWidth);
		
		giftStarView.setGiftValue(startGiftInfo);
	}
	
	@Override
	public void showStar(boolean init,int type,FriendDinamicInfo tempStartInfo)
	{
		if(init)
		{
			if(big_gift_dinamicInfo!=null)
				top_gift_view.setVisibility(View.VISIBLE);
			else {
				top_gift_view.setVisibility(View.GONE);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 6:	
				// Clears the banner through setBigGiftView(null, 0), which also cancels any
				// further message 6, and then notifies the activity.
				setBigGiftView(null,0); 
				channelActivity.hideBigGiftView();
				break;
			default:
				break;
			}
		}
	};
}
