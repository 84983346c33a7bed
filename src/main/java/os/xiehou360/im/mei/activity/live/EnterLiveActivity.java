/*
 * Entry point for a live notification. It hands the LiveInfo extra to EnterLive and finishes once
 * stopped, so it does not stay behind the screen it opened; a missing extra closes it at once.
 */
package os.xiehou360.im.mei.activity.live;

import android.os.Bundle;

import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.domain.live.LiveInfo;

/**
 * 点直播推送进入：extra "liveInfo"（只有直播 id）交给 EnterLive，
 * 打开播放或结束界面后自己关掉
 */
public class EnterLiveActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveInfo liveInfo = (LiveInfo) getIntent().getSerializableExtra("liveInfo");
		if (liveInfo == null) {
			finish();
			return;
		}
		new EnterLive(this).Enter(liveInfo);
	}

	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
}
