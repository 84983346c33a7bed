/*
 * Full-screen activity that plays a gift or god animation from the notification in its extras and
 * finishes when the animation ends. It keeps the type, price and fromHead image in fields so that
 * onDestroy can report them. For type 1, destroying the activity broadcasts the confirm-message
 * action with type 7, fromHead and price; for every type it clears showGiftAnimation.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.AnimationGiftView2;
import os.xiehou360.im.mei.widget.AnimationGodView;

public class AnimationGodActivity extends BaseActivity{
	private FrameLayout frame_parent;
	/**
	 * type, count and image are fields so that values read in onCreate and addGodview are still
	 * there in onDestroy; they stay 0, 0 and empty when reading fails.
	 */
	private int type = 0;
	private int count = 0;
	private String image = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animation);
		frame_parent = (FrameLayout)findViewById(R.id.frame_parent);
		if(getIntent().getExtras() != null && getIntent().getExtras().get("notificationEntity")!=null){
			NotificationIQ notificationIQ = (NotificationIQ) getIntent().getExtras().get("notificationEntity");
			type = getIntent().getIntExtra("type", 0);
			if(type == 0)
				addGift(notificationIQ);
			else
				addGodview(notificationIQ);
		}
	}
	
	private void addGift(NotificationIQ notificationIQ){
		try{
			FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
			String imgLink = null;
			try{
				JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
				imgLink = jsonObject.optString("icon", "");
				friendDinamicInfo.setFromHead(notificationIQ.getHead());
				friendDinamicInfo.setName(jsonObject.optString("fromName", ""));
				friendDinamicInfo.setFromName(notificationIQ.getFromUsername());
			}catch(Exception e){
				
			}
			// The gift view is added only when stringValid accepts the icon link; otherwise the
			// activity stays open with an empty frame.
			if(Commtool.stringValid(imgLink)){
				AnimationGiftView2 animationGiftView2 = new AnimationGiftView2(AnimationGodActivity.this, screenWidth, screenHeight);
				animationGiftView2.reSetView(friendDinamicInfo, imgLink);
				frame_parent.addView(animationGiftView2);
				animationGiftView2.setEndListerner(new AnimationGiftView2.EndListerner() {
					
					@Override
					public void end() {
						AnimationGodActivity.this.finish();
					}
				});
			}
		}catch(Exception e){
			
		}
		
	}
	
	private void addGodview(NotificationIQ notificationIQ){
		try{
			String name = "";
			try{
				JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
				// Kept in the field rather than a local because onDestroy sends it as fromHead.
				image = jsonObject.optString("fromHead", "");
				name = jsonObject.optString("fromName", "");
				count = jsonObject.optInt("price", 0);
			}catch(Exception e){
				
			}
			if(Commtool.stringValid(image)){
				AnimationGodView animationGodView = new AnimationGodView(AnimationGodActivity.this, screenWidth, screenHeight);
				animationGodView.setEndListerner(new AnimationGodView.EndListerner() {
					
					@Override
					public void end() {
						AnimationGodActivity.this.finish();
					}
				});
				frame_parent.addView(animationGodView);
				animationGodView.reSetView(image, name, count);
			}
		}catch(Exception e){
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XiehouApplication.getInstance().showGiftAnimation = false;
		// 动画结束后广播打赏信息
		if(type == 1){
			Intent intent = new Intent("com.xiehou.channel.confirm.messsage");
			intent.putExtra("type", 7);
			intent.putExtra("fromHead", image);
			intent.putExtra("price", count);
			sendBroadcast(intent);
		}
	}

}
