/*
 * Full-screen activity that plays one animation from the notification in its extras and closes
 * itself when that animation ends. onCreate reads the NotificationIQ under "notificationEntity"
 * and the int "type". Type 0 plays the gift view built from the body's icon and fromName; any
 * other value plays the god view built from fromHead, fromName and price. onDestroy clears the
 * application's showGiftAnimation flag.
 */
package os.xiehou360.im.mei.activity;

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

/**
 * 礼物动画界面
 */
public class AnimationActivity extends BaseActivity{
	private FrameLayout frame_parent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animation);
		frame_parent = (FrameLayout)findViewById(R.id.frame_parent);
		// Without the notification extra, no view is added and the frame stays empty.
		if(getIntent().getExtras() != null && getIntent().getExtras().get("notificationEntity")!=null){
			NotificationIQ notificationIQ = (NotificationIQ) getIntent().getExtras().get("notificationEntity");
			int type = getIntent().getIntExtra("type", 0);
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
			// The inner try lets a body that is not JSON leave imgLink null while keeping any
			// fields already set. The view is added only when Commtool.stringValid accepts the
			// link.
			try{
				JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
				imgLink = jsonObject.optString("icon", "");
				friendDinamicInfo.setFromHead(notificationIQ.getHead());
				friendDinamicInfo.setName(jsonObject.optString("fromName", ""));
				friendDinamicInfo.setFromName(notificationIQ.getFromUsername());
			}catch(Exception e){
				
			}
			if(Commtool.stringValid(imgLink)){
				AnimationGiftView2 animationGiftView2 = new AnimationGiftView2(AnimationActivity.this, screenWidth, screenHeight);
				animationGiftView2.reSetView(friendDinamicInfo, imgLink);
				frame_parent.addView(animationGiftView2);
				// Ending the animation finishes the activity, and onDestroy then clears
				// showGiftAnimation.
				animationGiftView2.setEndListerner(new AnimationGiftView2.EndListerner() {
					
					@Override
					public void end() {
						AnimationActivity.this.finish();
					}
				});
			}
		}catch(Exception e){
			
		}
		
	}
	
	private void addGodview(NotificationIQ notificationIQ){
		try{
			String head = "";
			String name = "";
			int count = 0;
			try{
				JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
				head = jsonObject.optString("fromHead", "");
				name = jsonObject.optString("fromName", "");
				// price reads 0 when missing. The god view is built only when fromHead passes
				// stringValid.
				count = jsonObject.optInt("price", 0);
			}catch(Exception e){
				
			}
			if(Commtool.stringValid(head)){
				AnimationGodView animationGodView = new AnimationGodView(AnimationActivity.this, screenWidth, screenHeight);
				animationGodView.setEndListerner(new AnimationGodView.EndListerner() {
					
					@Override
					public void end() {
						AnimationActivity.this.finish();
					}
				});
				// Here the end listener is set before the view is added, and reSetView runs after
				// addView.
				frame_parent.addView(animationGodView);
				animationGodView.reSetView(head, name, count);
			}
		}catch(Exception e){
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XiehouApplication.getInstance().showGiftAnimation = false;
	}
	

}
