/*
 * Shows a top broadcast bar for a big gift and a star-gift area, both hidden at start.
 * setBigGiftView shows the bar and schedules handler message 6, which hides it after timeToGone
 * milliseconds; each new call cancels any pending hide first. The height getters report 40dp or
 * 140dp depending on which child is visible, converted with the activity given to
 * setChannelActivity, which must be called first.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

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
import os.xiehou360.im.mei.activity.channel.ChannelGiftStarView;
import os.xiehou360.im.mei.activity.channel.ChannelGiftTopView;
import os.xiehou360.im.mei.activity.channel.ChannelStarImpl;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class ChannelNewTopView extends LinearLayout implements ChannelStarImpl{
	private boolean mode_day = true;
	private ChannelGiftTopView top_gift_view;
	private ChannelGiftStarView giftStarView;
	private FriendDinamicInfo big_gift_dinamicInfo;
	private NewChannelActivity channelActivity;
	private int screenWidth;
	boolean showHead;
	/**
	 * The activity is used for dp-to-px conversion in the height getters; the width is passed to
	 * the star view in showStarGift.
	 */
	public void setChannelActivity(NewChannelActivity channelActivity,int width) {
		this.channelActivity = channelActivity;
		this.screenWidth = width;
	}
	public ChannelNewTopView(Context context) {
		super(context);
		init(context);
	}
	public ChannelNewTopView(Context context, AttributeSet attrs) {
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
	private void changeMode(){
	}
	private void init(Context context){
		((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.include_channel_top_view, this);
		top_gift_view = (ChannelGiftTopView)findViewById(R.id.top_gift_view);
		giftStarView = (ChannelGiftStarView)findViewById(R.id.gift_star_view);
		top_gift_view.setVisibility(View.GONE);
		giftStarView.setVisibility(View.GONE);
	}
	/***
	 * 获取广播布局高度
	 */
	public int getBroadHeight(){
		if(top_gift_view.getVisibility() == View.VISIBLE){
			return Commtool.dip2px(channelActivity, 40);
		}
		return 0;
	}
	/***
	 * 获取普通礼物的高度
	 */
	public int getNormalGiftTopHeight(){
		// The star area takes precedence: when it is visible, 140dp is reported even if the bar is
		// also showing.
		if(giftStarView.getVisibility() == View.VISIBLE){
			return Commtool.dip2px(channelActivity, 140);
		}
		else if(top_gift_view.getVisibility() == View.VISIBLE){
			return Commtool.dip2px(channelActivity, 40);
		}
		return 0;
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 6:
				//倒计时，显示大礼物显示隐藏
				setBigGiftView(null, 0);
				break;
			default:
				break;
			}
		}
	};
	/***
	 * 显示大礼物view
	 * @param bigGiftInfo
	 * @param timeToGone
	 */
	public void setBigGiftView(FriendDinamicInfo bigGiftInfo,int timeToGone){
		this.big_gift_dinamicInfo = bigGiftInfo;
		// Cancelling first means only the latest call's timer can hide the bar. A null gift hides
		// it at once, and the delayed message reaches this method with null.
		handler.removeMessages(6);
		if(big_gift_dinamicInfo != null){
			top_gift_view.setVisibility(VISIBLE);
			top_gift_view.setGiftValue(big_gift_dinamicInfo);
			handler.sendEmptyMessageDelayed(6, timeToGone);
		}
		else{
			top_gift_view.setVisibility(GONE);
		}
	}
	/***
	 * 显示星星礼物
	 * @param startGiftInfo
	 */
	public void showStarGift(FriendDinamicInfo startGiftInfo){
		// Re-shows the bar if a big gift is still held. The star view is initialised only once and
		// is given this view as its ChannelStarImpl callback.
		if(big_gift_dinamicInfo != null){
			top_gift_view.setVisibility(VISIBLE);
		}
		if(!giftStarView.isInit()){
			giftStarView.init(true);
		}
		giftStarView.setImpl(this,screenWidth);
		giftStarView.setGiftValue(startGiftInfo);
	}
	@Override
	public void showStar(boolean show, int type,FriendDinamicInfo giftInfo) {
		// Only a show call syncs the bar with whether a big gift is still held; show false changes
		// nothing.
		if(show){
			if(big_gift_dinamicInfo != null){
				top_gift_view.setVisibility(VISIBLE);
			}
			else{
				top_gift_view.setVisibility(GONE);
			}
		}
	}
	
}
