/*
 * Claims today's sign-in award as soon as the screen opens, using request code 1205 with the
 * stored uid and login code. On success, despatch gets today's and tomorrow's awards. On the UI
 * thread it records today's date and, if checkInfo came in, the streak; it then broadcasts the
 * data-change action, opens SignAwardResultActivity with both texts and closes. An error only
 * replaces the status text.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.CheckinInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 签到奖励：SignInBroadcast 打开，带签到的奖励列表("loginAward")与签到信息("checkInfo"，连续签到天数)。
 * 打开即领取今天的奖励（task.doCheckinReward，1205）：领到后记下今天已签到，通知"我"页刷新，在
 * SignAwardResultActivity 显示今天和明天的奖励；被拒（如701今天已签到）时显示服务器的话。
 * 与 SignAwardResultActivity 同一布局，关闭时同样以结果码15000返回。
 */
public class SignAwardActivity extends BaseActivity implements HttpMsg {

	private TextView today_tv;
	private CheckinInfo checkInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_result);

		Button btn = (Button) findViewById(R.id.close_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(15000);
				finish();
			}
		});

		today_tv = (TextView) findViewById(R.id.today_tv);
		// The layout's second line is hidden; only the status line shows while claiming.
		findViewById(R.id.nextday_tv).setVisibility(View.GONE);
		checkInfo = (CheckinInfo) getIntent().getSerializableExtra("checkInfo");
		today_tv.setText("正在签到...");
		new MainPageOperation(this, this, 1205).LoginAwardOperation(SharedPreEditor.getUserInfo(this, "Uid"),
				SharedPreEditor.getUserInfo(this, "loginCode"));
	}

	@Override
	public void despatch(final Object today, final Object tomorrow, Object extra, int type, int arg1, int arg2) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserconfigShareprefence prefs = new UserconfigShareprefence(SignAwardActivity.this);
				prefs.setConfig("sign_date", Commtool.getCurrentdate());
				if (checkInfo != null) {
					// For example, checkInfo days of 4 stores a sign count of 5, counting today.
					prefs.setIntConfig("sign_count", checkInfo.getDays() + 1);
				}
				sendBroadcast(new Intent("com.xiehou.action.me.change_data_total"));
				Intent intent = new Intent(SignAwardActivity.this, SignAwardResultActivity.class);
				intent.putExtra("today_award", "签到成功，今天获得" + today);
				intent.putExtra("nextDay_award", "明天签到可获得" + tomorrow);
				startActivity(intent);
				// Closing after starting the result screen means back from it does not return
				// here.
				finish();
			}
		});
	}

	@Override
	public void handleErrorInfo(final String error, int code, int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				today_tv.setText(error);
			}
		});
	}
}
