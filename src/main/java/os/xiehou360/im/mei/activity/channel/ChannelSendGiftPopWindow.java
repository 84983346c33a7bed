/*
 * Wraps a full-screen, focusable PopupWindow around a ChannelScrollSendGiftView so the user can
 * send gifts in a channel. The constructor fills the view with the gift list and lid once. Each
 * showPopwindow call then picks the recipient from pos, gathers the occupied mic seats, pushes
 * both balances and shows the window at the bottom. On dismissal, a non-empty loop id on the view
 * is broken and reset. When beginner gifts exist, the hosting ChannelActivity is asked to show its
 * gift hint.
 */
package os.xiehou360.im.mei.activity.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.cn.nortenex.andengine.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.CommonUserEntity;
import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;
import os.xiehou360.im.mei.newincrease.entity.UserGuestLiveEntity;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * 弹出礼物弹出框
 */
public class ChannelSendGiftPopWindow{
	private Context mContext;
	public PopupWindow popWindow;
	private ChannelScrollSendGiftView scrollSendGiftView;
	/**
	 * 初始化视图
	 */
	@SuppressLint("InflateParams")
	public ChannelSendGiftPopWindow(Context context,
			List<GiftInfo> giftInfos,String lid) {
		mContext = context;
		scrollSendGiftView = new ChannelScrollSendGiftView(context);
		
		scrollSendGiftView.setContent(giftInfos, 0,-1);
		scrollSendGiftView.setLid(lid);
		popWindow = new PopupWindow(scrollSendGiftView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		// Tapping the content view closes the window through setPopDissmiss, so the broadcast goes
		// out as well.
		scrollSendGiftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPopDissmiss();
			}
		});
	}
	
	public ChannelScrollSendGiftView getChannelScrollSendGiftView(){
		return scrollSendGiftView;
	}
	
	

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopwindow(View parent, int balance, int beanBalance,int pos,
			CommonUserEntity liveUser,
			List<GuestLiveSeatEntity> mConferenceSeq) {
		List<GuestLiveSeatEntity> acceptGiftList=new ArrayList<GuestLiveSeatEntity>();
		// pos 0 means the host, and a seat whose seq matches pos overrides this below. If pos is
		// nonzero and no seat matches, the text and user set by an earlier call stay in place.
		if(pos==0){
			scrollSendGiftView.setChooseMicroText("给主持人");
			scrollSendGiftView.setToUserInfo(liveUser);
		}
		for(int i=0;i<mConferenceSeq.size();i++){
			GuestLiveSeatEntity guestLiveSeatEntity = mConferenceSeq.get(i);
			UserGuestLiveEntity userGuestLiveEntity = guestLiveSeatEntity
					.getUserGuestLive();
			
			// Example: with pos 3 and seat 3 empty, the target falls back to the host text and
			// liveUser. With seat 3 occupied, the text is "给3号麦" and the target is that seat's
			// user.
			if(pos==guestLiveSeatEntity.getSeq()){
				if(userGuestLiveEntity!=null){
					scrollSendGiftView.setChooseMicroText("给"+pos+"号麦");
					scrollSendGiftView.setToUserInfo(userGuestLiveEntity.getUser());
				}else{
					scrollSendGiftView.setChooseMicroText("给主持人");
					scrollSendGiftView.setToUserInfo(liveUser);
				}
			}
			
			// Every occupied seat goes into the recipient list, not only the one chosen by pos.
			if (userGuestLiveEntity != null) {
				acceptGiftList.add(guestLiveSeatEntity);
			}
		}
		
		scrollSendGiftView.setAcceptGiftData(liveUser,acceptGiftList);
		scrollSendGiftView.setBalance(balance, beanBalance);
		scrollSendGiftView.setPop(this);
		popWindow.setAnimationStyle(R.style.AnimationBottom);
		// A transparent background together with outside touchable lets touches outside the
		// content dismiss the window.
		popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popWindow.setFocusable(true);
		
		// The listener is set again on every show, so each dismissal runs the latest one.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(!StringUtils.isEmpty(scrollSendGiftView.getLoopId())){
		    		scrollSendGiftView.sendLoopBreak(scrollSendGiftView.getLoopId());
		    		scrollSendGiftView.setLoopId("0");
				}
				if(scrollSendGiftView.hasBeginnerGift()&&mContext instanceof ChannelActivity){//有新手礼物时显示礼物提示
			    	ChannelActivity activity=(ChannelActivity)mContext;
			    	activity.showGiftMsgLabel();
			   }
			}
		});
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 删除popupWindow
	 */
	public void setPopDissmiss() {
		// The broadcast is sent even when popWindow is null. Dismissals that bypass this method,
		// such as an outside touch, reach onDismiss without it.
		Intent it = new Intent("com.xiehou.action.message_list");
		mContext.sendBroadcast(it);
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}
}
