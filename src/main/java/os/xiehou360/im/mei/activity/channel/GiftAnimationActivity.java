/*
 * Shows one full-screen gift animation built from a pushed notification and closes when it ends.
 * onCreate turns the notification's JSON body into a FriendDinamicInfo, then adds a
 * ChannelSuperGiftView that reports back through showEnd. onDestroy clears the application's
 * showGiftAnimation flag on every exit, including the early finishes.
 */
package os.xiehou360.im.mei.activity.channel;

import android.os.Bundle;
import android.widget.FrameLayout;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 频道大礼物动画界面（AnimationBroadcast type 2，extra "info" 为推送的 NotificationIQ）：
 * 动画播完（GiftShowEnd）即关闭
 */
public class GiftAnimationActivity extends BaseActivity implements GiftShowEnd {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animation);
		FrameLayout frame_parent = (FrameLayout) findViewById(R.id.frame_parent);
		NotificationIQ notificationIQ = (NotificationIQ) getIntent().getSerializableExtra("info");
		if (notificationIQ == null) {
			finish();
			return;
		}
		FriendDinamicInfo info = new FriendDinamicInfo();
		try {
			JSONObject json = new JSONObject(notificationIQ.getBody());
			// The sender fields fall back to the notification's own head and sender name. The
			// other strings fall back to empty, and giftNum falls back to 1.
			info.setFromHead(json.optString("fromHead", notificationIQ.getHead()));
			info.setFromName(json.optString("fromName", notificationIQ.getFromUsername()));
			info.setToHead(json.optString("toHead", ""));
			info.setToName(json.optString("toName", ""));
			info.setGiftIcon(json.optString("icon", ""));
			info.setGifName(json.optString("giftName", ""));
			info.setGiftNum(json.optInt("giftNum", 1));
		} catch (Exception e) {
			finish();
			return;
		}
		ChannelSuperGiftView superGiftView = new ChannelSuperGiftView(this);
		frame_parent.addView(superGiftView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// screenWidth comes from BaseActivity.
		superGiftView.init(screenWidth);
		superGiftView.setEndImpl(this);
		superGiftView.setGiftValue(info);
	}

	@Override
	public void showEnd(int giftType) {
		// giftType is ignored, so every gift type closes the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XiehouApplication.getInstance().showGiftAnimation = false;
	}
}
