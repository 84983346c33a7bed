/*
 * Shows one switch for the channel's live-talk state and keeps it in step with the stored config
 * key "channel_live_state" and the server. onCreate reads the stored status, which defaults to 0,
 * and draws the switch. Each toggle remembers the previous status, saves the new one at once and
 * sends a request flagged 6059 with uid, loginKey and status. Both despatch overloads and both
 * handleErrorInfo overloads post Messages to one Handler. That Handler re-saves the status on a
 * 6059 reply, and on an error (what 100000) it shows the text, rolls back to the last status and
 * redraws.
 */
package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.widget.SlideSwitch;

public class SettingTalkLiveActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg, com.cn.nortenex.andengine.factory.HttpMsg {

	private SlideSwitch slideSwitch1;
	/**
	 * Both start at -1; mLastStatus stays -1 until the first toggle, and the error branch checks
	 * for that before rolling back.
	 */
	private int mStatus=-1;
	private int mLastStatus=-1;
	private UserconfigShareprefence userconfigShareprefence;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_talk_live);
		userconfigShareprefence=new UserconfigShareprefence(this);
		findWidget();
		initWidget();
		// The stored status is 0 when the key is absent, and 0 is drawn as the switch's true
		// state.
		mStatus=userconfigShareprefence.getIntConfig("channel_live_state", 0);
		showState();
	}

	private void showState(){
		// Status 0 maps to true and any other value to false, so a rolled-back 1 shows as false.
		slideSwitch1.setStatusUnListener(mStatus==0);
	}
	
	private void findWidget() {
		findTitleView();

		slideSwitch1 = (SlideSwitch) this.findViewById(R.id.slideSwitch1);
	}

	private void initWidget() {
		title_left_tv.setOnClickListener(this);
		title_tv.setText(R.string.me_channel_talk);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setText(R.string.back);
		slideSwitch1.setOnSwitchChangedListener2(new SlideSwitch.OnSwitchChangedListener2() {
			@Override
			public void onSwitchChanged(SlideSwitch obj, int status) {
				// mStatus and the stored config change before the server answers; an error reply
				// restores both from mLastStatus and redraws the switch.
				SettingTalkLiveActivity.this.mLastStatus=SettingTalkLiveActivity.this.mStatus;
				SettingTalkLiveActivity.this.mStatus=status;
				userconfigShareprefence.setIntConfig("channel_live_state", status);
				changeData(status);
			}
		});
	}
	

	private void changeData(int status){
		
		// The 6059 given here is the same flag the handler's success branch compares msg.what
		// against.
		ChannelRequest channelRequest = new ChannelRequest(this, this,
				6059);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		
		// The server gets status as text, so status 1 is sent as "1".
		map.put("status", status+"");

		channelRequest.sendRequest(map, 0, null);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void despatch(Object adapter, Object adapter2, Object type2,
			Object mapObject, int uniqueFlag, int page, int position, int type) {

		// Results are only forwarded here, so the config and view changes happen in handleMessage
		// on the handler's thread.
		Message message = new Message();
		message.what = uniqueFlag;
		message.arg1 = page;
		message.arg2 = position;
		message.obj = adapter;
		
		handler.sendMessage(message);

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Replies that arrive after finish() has started change neither config nor view.
			if (!isFinishing()) {
				

				if (msg.what == 6059){
					
					// The listener already stored this value, so a success reply only writes the
					// same status again.
					userconfigShareprefence.setIntConfig("channel_live_state", mStatus);
				}else if(msg.what == 100000){
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					// Without this check, an error before any toggle would set mStatus to -1 and
					// store it.
					if (mLastStatus != -1) {
						mStatus = mLastStatus;
						userconfigShareprefence.setIntConfig("channel_live_state", mStatus);
					}
					// The switch is redrawn even without a rollback, so it always shows mStatus
					// after an error.
					showState();
				}

			}
		}
	};

	@Override
	public void handleErrorInfo(String error_info, String error_code,
			int httpinfo, int type, int version, int position) {
		Message message = new Message();
		// 100000 is the error flag shared by both handleErrorInfo overloads and matched in
		// handleMessage.
		message.what = 100000;
		message.obj = error_info;
		handler.sendMessage(message);
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int uniqueFlag,
			int page, int position) {
		Message msg = Message.obtain();
		msg.what = uniqueFlag;
		msg.obj = object;
		msg.arg1 = page;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String errorInfo, int errorCode, int type) {
		Message message = new Message();
		message.what = 100000;
		message.obj = errorInfo;
		handler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
